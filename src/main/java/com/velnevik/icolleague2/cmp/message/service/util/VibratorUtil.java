/*
 * Vibrates the device once with a fixed off/on pattern in milliseconds; a repeat index of -1 means
 * no repetition.
 */
package com.velnevik.icolleague2.cmp.message.service.util;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
	public static void vibratorShark(Context context) {
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = { 100, 400, 100, 400 }; // 停止 开启 停止 开启
		vibrator.vibrate(pattern, -1);
	}
}
