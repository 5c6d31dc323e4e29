/*
 * Hides or shows the soft keyboard through the system InputMethodManager taken from the given
 * Context. Hiding uses the window token of the passed view with no flags; showing targets that
 * view itself and uses SHOW_FORCED.
 */
package com.velnevik.icolleague2.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软件盘工具类
 */
public class SoftInputUtil {
	@SuppressLint("NewApi")
	public static void hideSoftInputMode(Context context,View windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(windowToken.getWindowToken(), 0);
	}
	
	@SuppressLint("NewApi")
	public static void showSoftInputMode(Context context,View windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.showSoftInput(windowToken, InputMethodManager.SHOW_FORCED);
	}
}
