/*
 * Single-method callback that hands a path string back to its caller.
 */
package com.velnevik.icolleague2.browser.util;

public interface ICameraCallBack {
	 void onCameraCallBack(String path);
}
