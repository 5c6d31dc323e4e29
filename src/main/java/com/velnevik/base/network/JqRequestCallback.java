/*
 * Receives a request's events from JqRequestAgent: before it starts, then an error, a cancellation
 * or a success.
 */
package com.velnevik.base.network;

public interface JqRequestCallback {
	void onRequestTaskBefore(JqRequest requestData);
	void onRequestTaskError(JqRequest requestData, int errorCode, String errorMessage);
	void onRequestTaskCanceled(JqRequest requestData);
	void onRequestTaskSucceed(JqRequest requestData, JqResponse result);
}
