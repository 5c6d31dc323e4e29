/*
 * Builds a GET request to ConfigUtil's to-do list URL with no body or parameters. Headers must be
 * added through addHeader before getRequest to appear in the built Request.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.Request;

/**
 * todolist
 */

public class TodoListRequest implements NetWorkRequest{
    private Request.Builder rqtBuilder;
    private Object webCallBack;

    public TodoListRequest() {
        String todoUrl = ConfigUtil.getInst().getTodoList();
        // There is no post() call, so OkHttp's builder defaults to GET.
        rqtBuilder = new Request.Builder().url(todoUrl);
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        rqtBuilder.addHeader(key, value);
    }

    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }
}
