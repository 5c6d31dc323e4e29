/*
 * Formats the current time or an epoch-millisecond value with a caller-supplied SimpleDateFormat
 * pattern, building a new formatter on every call.
 */
package com.velnevik.icolleague2.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String getNowDate(String pattern) {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        String dateString = formatter.format(currentTime);
        return dateString;
    }


    public static String long2String(long mill, String pattern) {
        // No locale is passed, so the default locale and time zone apply.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date dt = new Date(mill);
        return sdf.format(dt);
    }

}
