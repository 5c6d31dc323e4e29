/*
 * Turns an OkHttp response into a JqResponse; JqRequestAgent calls it for every non-404 response.
 */
package com.velnevik.base.network;

import okhttp3.Response;

public interface JqResponseHandler {
	<T extends JqResponse> T handleResponse(Response response) throws Exception;
}
