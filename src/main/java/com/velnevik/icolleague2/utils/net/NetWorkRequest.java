/*
 * Contract each request class here implements: build an OkHttp Request, add headers.
 */
package com.velnevik.icolleague2.utils.net;

import okhttp3.Request;

public interface NetWorkRequest {
	public Request getRequest();

	public void addHeader(String key, String value);
}
