/*
 * Listener called by NetWork and NetWorkObserver with results, or with a failure code and message.
 */
package com.velnevik.icolleague2.utils.net;

import okhttp3.Response;

public interface NetWorkCallback {
    public void success(String result, Response request, Object... args);

    public void fail(int errorCode, String errorMsg, Object... args);
}
