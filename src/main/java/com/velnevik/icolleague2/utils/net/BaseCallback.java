/*
 * Callback pair: success gets body, response and args; fail gets nothing.
 */
package com.velnevik.icolleague2.utils.net;

import okhttp3.Response;

public interface BaseCallback {
	public void success(String result, Response request, Object... args);

	public void fail();
}
