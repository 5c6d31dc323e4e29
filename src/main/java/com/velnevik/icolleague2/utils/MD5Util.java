/*
 * Computes MD5 digests of file contents or UTF-8 strings and renders them as lowercase hex through
 * toHex. The file variant streams in 8 KB blocks and returns null on failure, while encryptMD5
 * leaves NoSuchAlgorithmException to its caller.
 */
package com.velnevik.icolleague2.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要（小写十六进制）
 */
public class MD5Util {

    public static String getFileMD5(String path) {
        return getFileMD5(new File(path));
    }

    /**
     * 文件内容的MD5，读不出时返回null
     */
    public static String getFileMD5(File file) {
        // try-with-resources closes the stream on every path after it opened. A missing file fails
        // in the constructor and also returns null.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String encryptMD5(String data) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        return toHex(digest.digest(data.getBytes(StandardCharsets.UTF_8)));
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff maps a negative byte into 0..255, so -1 becomes "ff". Two digits
            // per byte give 32 characters for the 16-byte digest.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
