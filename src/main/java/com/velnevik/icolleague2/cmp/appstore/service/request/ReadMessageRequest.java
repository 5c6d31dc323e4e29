/*
 * Marks one message as read by posting its msgId to ConfigUtil's read-message URL. The builder is
 * made in the constructor, headers are appended through addHeader, and getRequest builds from its
 * current state.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 已读消息
 */
public class ReadMessageRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;
    private Object webCallBack;

    public ReadMessageRequest(String msgId) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("msgId", msgId);
        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getReadMessage())
            .post(builder.build());
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        // A header reaches only the Requests built after this call, since getRequest builds from
        // the builder's current state.
        rqtBuilder.addHeader(key, value);
    }

    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }
}
