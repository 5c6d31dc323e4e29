/*
 * Delegates to MD5Util.encryptMD5 and turns NoSuchAlgorithmException into a null return.
 */
package com.velnevik.icolleague2.utils;

import java.security.NoSuchAlgorithmException;

/**
 * 字符串的MD5摘要（小写十六进制）
 */
public class StringMd5Util {

    public static String md5(String s) {
        try {
            return MD5Util.encryptMD5(s);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
