/*
 * Two static helpers for number text. One keeps only the ASCII digits of a string; the other
 * splits a list on the first separator kind found, checking ASCII comma, then full-width comma,
 * then space.
 */
package com.velnevik.icolleague2.cmp.mycontacts.util;

import android.text.TextUtils;

public class DataUtil {

    public static String getNumFromString(String str) {

        StringBuffer sb = new StringBuffer();
        // Null or empty input skips the loop and yields an empty string.
        if (!TextUtils.isEmpty(str)) {
            for (int i = 0; i < str.length(); i++) {
                String s = String.valueOf(str.charAt(i));
                // Each character is tested alone against the ASCII digit class, so full-width or
                // other digits are dropped; for example, "a1-b23" gives "123".
                if (s.matches("[0-9]+")) {
                    sb.append(s);
                }
            }
        }
        return sb.toString();
    }

    public static String[] getNumArrFromString(String str) {
        String[] nums;
        // Only one separator kind is used, and an ASCII comma wins even if other separators are
        // present, so "1,2 3" gives ["1", "2 3"]. A null str throws NullPointerException.
        if (str.lastIndexOf(",")>-1){
            nums = str.split(",");
        }else if (str.lastIndexOf("，")>-1){
            nums = str.split("，");
        }else {
            // Splits on each single space, so "1  2" gives ["1", "", "2"], and text without spaces
            // comes back as a one-element array.
            nums = str.split(" ");
        }
        return nums;
    }
}
