/*
 * Two string helpers: one keeps only the ASCII digits of a string, the other splits a string on
 * the first separator it finds, checked in a fixed priority order.
 */
package com.velnevik.icolleague2.utils;

import android.text.TextUtils;

public class DataUtil {

    /**
     * 从字符串中截取数字
     *
     * @param str
     * @return
     */
    public static  String getNumFromString(String str) {
        StringBuffer sBuffer = new StringBuffer();
        if (!TextUtils.isEmpty(str)) {
            for (int i = 0; i < str.length(); i++) {
                String s = String.valueOf(str.charAt(i));
                // Each character is tested on its own, so "a1-2b3" gives "123"; null or empty
                // input gives "".
                if (s.matches("[0-9]+")) {
                    sBuffer.append(s);
                }
            }
        }
        return sBuffer.toString();
    }

    /**
     * 按分隔符（, ， | / 空格）将字符串拆分为数组
     *
     * @param str
     * @return
     */
    public static String[] getNumArrFromString(String str){
        String[] arr;
        // Priority is ASCII comma, full-width comma, pipe, slash, then space, and only the first
        // one present is used, so "1,2/3" gives ["1","2/3"]. A null str throws
        // NullPointerException.
        if(str.lastIndexOf(",")>-1){
            arr = str.split(",");
        }else if(str.lastIndexOf("，")>-1){
            arr = str.split("，");
        }else if(str.lastIndexOf("|")>-1){
            // The pipe is escaped because split takes a regular expression.
            arr = str.split("\\|");
        }else if(str.lastIndexOf("/")>-1){
            arr = str.split("/");
        }else{
            arr = str.split(" ");
        }
        return arr;
    }
}
