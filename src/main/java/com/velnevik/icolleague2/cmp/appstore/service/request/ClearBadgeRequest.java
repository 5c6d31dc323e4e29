/*
 * Posts a username and an app code to ConfigUtil's clear-badge URL. Callers add headers, then call
 * getRequest, and can attach a callback object for their own use.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 *clearbadge
 */

public class ClearBadgeRequest implements NetWorkRequest{
    private Request.Builder rqtBuilder;
    private Object webCallBack;

    public ClearBadgeRequest(String username, String appcode) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("username", username);
        // The parameter appcode is sent under the camel-cased form key "appCode".
        builder.add("appCode", appcode);
        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getClearbadge()).post(builder.build());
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

    /**
     * The class never reads this value itself; it returns what setWebCallBack stored, or null if
     * it was never set.
     */
    public Object getWebCallBack() {
        return webCallBack;
    }
}
