/*
 * Collects static, stateless file helpers: directory paths delegated to FilePathUtil, names and
 * extensions, a MIME lookup built on getExtentionName, recursive size and delete, size formatting
 * and JPEG saving. The size formatters take byte counts such as those returned by getFileSize.
 */
package com.velnevik.icolleague2.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.UUID;

/**
 * 文件工具：下载/临时目录、文件名、MIME类型、大小
 */
public class FileUtil {

    /**
     * 附件下载目录（与消息模块的FilePathUtil相同）
     */
    public static final String DIRPATH_FILE = com.velnevik.icolleague2.cmp.message.service.util.FilePathUtil.DIRPATH_FILE;

    /**
     * 拍照等临时图片目录，以"/"结尾
     */
    public static String getImageTempPath() {
        return FilePathUtil.getInstance().getImageTempPath();
    }

    /**
     * 应用安装包下载目录，以"/"结尾
     */
    public static String getApkDownloadPath() {
        return FilePathUtil.getInstance().getApplicationPath();
    }

    /**
     * 录音文件用的随机文件名（speex格式）
     */
    public static String getRandomFileName() {
        // A millisecond timestamp plus the first 8 hex characters of a random UUID, so names sort
        // by creation time and rarely collide within the same millisecond.
        return System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8) + ".spx";
    }

    public static String getFileName(String path) {
        return FilePathUtil.getInstance().getFileName(path);
    }

    /**
     * 扩展名（不含"."，小写），没有时返回""
     */
    public static String getExtentionName(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // A dot before the last slash belongs to a directory: "a.b/readme" gives "", while
        // "a/Photo.JPG" gives "jpg".
        if (dot < 0 || dot < fileName.lastIndexOf('/')) {
            return "";
        }
        return fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static String getMIMEType(File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtentionName(file.getName()));
        // Unknown or empty extensions fall back to the generic binary type.
        return TextUtils.isEmpty(type) ? "application/octet-stream" : type;
    }

    /**
     * 文件或目录（含子目录）的字节数
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the directory cannot be listed, and that case counts as 0
        // bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * 删除目录下的所有文件（保留目录本身）
     */
    public static void deleteFiles(String path) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A subdirectory's contents are removed first, because File.delete does not remove a
            // non-empty directory.
            if (child.isDirectory()) {
                deleteFiles(child.getPath());
            }
            child.delete();
        }
    }

    /**
     * 字节数显示为B/KB/MB/GB
     */
    public static String getFolderSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Bytes below 1024 are shown without decimals. Examples: 1023 gives "1023B" and 1536 gives
        // "1.50KB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * 字节数显示为KB，1MB以上显示为MB
     */
    public static String bytes2kb(long bytes) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Below 1 MB even tiny sizes are shown in KB: 100 gives 100/1024 ≈ 0.098, shown as
        // "0.10KB".
        if (bytes >= 1024 * 1024) {
            return df.format(bytes / (1024.0 * 1024)) + "MB";
        }
        return df.format(bytes / 1024.0) + "KB";
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Always writes JPEG at the highest quality, whatever extension the path has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
