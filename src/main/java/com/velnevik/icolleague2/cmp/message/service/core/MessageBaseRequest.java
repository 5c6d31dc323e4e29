/*
 * Declares a source of one OkHttp Request for message calls.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import okhttp3.Request;

public interface MessageBaseRequest {
	
	public Request getRequest();

}
