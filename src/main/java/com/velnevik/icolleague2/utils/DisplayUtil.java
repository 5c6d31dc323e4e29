/*
 * Converts dp to pixels and reads screen size from the Context's display metrics.
 */
package com.velnevik.icolleague2.utils;

import android.content.Context;

/**
 * 屏幕尺寸与单位换算
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getWidthPixel(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightPixel(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
