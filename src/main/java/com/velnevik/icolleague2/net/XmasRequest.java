/*
 * Wraps a BaseRequest and turns its URL, custom headers and custom entities into an OkHttp Request
 * through the shared JqOkHttpConnector.
 */
package com.velnevik.icolleague2.net;

import com.velnevik.base.network.JqOkHttpConnector;

import okhttp3.Request;

/**
 * 把Xmas请求转成OkHttp的POST请求（请求头与一级协议参数）
 */
public class XmasRequest {

    private final BaseRequest request;

    public XmasRequest(BaseRequest request) {
        this.request = request;
    }

    public Request getOkHttpRequest() {
        return JqOkHttpConnector.getInstance().getRequest(request.getRequestUrl(),
                request.getCustomsHeaders(), request.getCustomsEntities());
    }
}
