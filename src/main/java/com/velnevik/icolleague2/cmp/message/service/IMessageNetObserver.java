/*
 * Declares a callback receiving a URL with its OkHttp request.
 */
package com.velnevik.icolleague2.cmp.message.service;

import okhttp3.Request;

public interface IMessageNetObserver {

	public void receive(String url, Request request);

}
