/*
 * Downscales image files by power-of-two sampling, recompresses them as JPEG at quality 80 and can
 * write the result to the temp image folder; it also judges whether a color is light.
 * getSmallBitmapPath builds on getSmallBitmap, which in turn builds on decodeSmall.
 */
package com.velnevik.icolleague2.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩与颜色判断
 */
public class BitmapUtil {

    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    /**
     * 按不超过480x800的比例缩小图片
     */
    private static Bitmap decodeSmall(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while half the current size still reaches 480 wide or 800 high. For
        // example, 2000x3000 gives 2, then 4; at 4 the halves are 250x375 and fall below both
        // limits, so the image decodes at 500x750.
        while (options.outWidth / (sample * 2) >= MAX_WIDTH || options.outHeight / (sample * 2) >= MAX_HEIGHT) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 缩小并压缩为JPEG后的字节，读不出图片时返回null
     */
    public static byte[] getSmallBitmap(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Bitmap bitmap = decodeSmall(path);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /**
     * 缩小压缩后的图片存入临时图片目录，返回其路径；失败时返回""
     */
    public static String getSmallBitmapPath(String path) {
        byte[] bytes = getSmallBitmap(path);
        if (bytes == null) {
            return "";
        }
        // The output name is "small_" plus the source file name, so a second call for the same
        // file overwrites the earlier copy.
        File file = new File(FilePathUtil.getInstance().getImageTempPath(), "small_" + new File(path).getName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return file.getPath();
    }

    /**
     * 是否需要深色的状态栏图标和文字：颜色（"#RRGGBB"）较浅时返回true
     */
    public static boolean isShenRGB(String color) {
        int c = Color.parseColor(color);
        // Weighted luminance from 0 to 255. For example, #FFFFFF gives 255 and counts as light,
        // while #808080 gives about 128 and does not.
        double brightness = Color.red(c) * 0.299 + Color.green(c) * 0.587 + Color.blue(c) * 0.114;
        return brightness >= 192;
    }
}
