/*
 * Listener for sendSSORequest; fail receives no code or message.
 */
package com.velnevik.icolleague2.utils.net;

import okhttp3.Response;

public interface SsoCallback {
	public void success(String result, Response request, Object... args);

	public void fail();
}
