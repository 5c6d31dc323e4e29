package com.velnevik.base.util;

import java.io.File;
import java.io.IOException;

/**
 * File helpers of the library.
 */
public class FileUtils {

    /**
     * Returns the file name in dir, creating dir and an empty file when they are missing; an
     * existing file is returned as it is.
     */
    public static File createFile(String dir, String name) throws IOException {
        File folder = new File(dir);
        // A folder that already exists is used as it is. Only a failed mkdirs ends in an
        // exception.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("Can not create folder " + folder);
        }
        File file = new File(folder, name);
        if (!file.exists()) {
            // A file that already exists keeps its content.
            file.createNewFile();
        }
        return file;
    }
}
