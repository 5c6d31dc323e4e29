/*
 * Makes chat-image thumbnails in two steps. cropThumbBitmap trims an overly long or wide image
 * around its center, and loadThumbBitmap scales so the longer side equals 120 dp in pixels.
 */
package com.velnevik.icolleague2.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 聊天图片缩略图
 */
public class ImageUtil {

    private static final float MAX_RATIO = 2f;
    private static final int THUMB_DP = 120;

    /**
     * 过长或过宽的图片从中间裁到长宽比不超过2:1
     */
    public static Bitmap cropThumbBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w > h * MAX_RATIO) {
            // Example: 1000x200 gives nw = 400 and a crop starting at x = 300, keeping the central
            // 400x200.
            int nw = (int) (h * MAX_RATIO);
            return Bitmap.createBitmap(bitmap, (w - nw) / 2, 0, nw, h);
        }
        if (h > w * MAX_RATIO) {
            int nh = (int) (w * MAX_RATIO);
            return Bitmap.createBitmap(bitmap, 0, (h - nh) / 2, w, nh);
        }
        return bitmap;
    }

    /**
     * 缩放到长边为120dp的缩略图
     */
    public static Bitmap loadThumbBitmap(Context context, Bitmap bitmap) {
        int max = DisplayUtil.dip2px(context, THUMB_DP);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The scale can exceed 1, so small images are enlarged. Each side is kept at least 1 px
        // after rounding.
        float scale = (float) max / Math.max(w, h);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }
}
