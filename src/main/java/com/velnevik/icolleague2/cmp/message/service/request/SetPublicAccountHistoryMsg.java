/*
 * Prepares an OkHttp form POST for a public account's message history. The form holds the cached
 * user id and the given account id. The constructor keeps a Request.Builder that both addHeader
 * and getRequest work on. Because getRequest builds a new Request each time from the builder's
 * current state, a header added after a getRequest call is missing from the Request already
 * returned.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 公众号历史消息
 */
public class SetPublicAccountHistoryMsg implements NetWorkRequest {
    /**
     * Shared by addHeader and getRequest. It stays null when the constructor's try block throws,
     * since that exception is only printed.
     */
    private Request.Builder rqtBuilder;

    /**
     * Builds a form POST of the cached userId and publicNumberId to the URL from
     * getPublicAccountHostoryUrl.
     */
    public SetPublicAccountHistoryMsg(String publicNumberId) {
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("userId", CacheUtil.getInstance().getUserId());
            builder.add("publicNumberId", publicNumberId);
            rqtBuilder = new Request.Builder()
                    .url(ConfigUtil.getInst().getPublicAccountHostoryUrl())
                    .post(builder.build())
                    .tag(getClass().getSimpleName());
        } catch (Exception e) {
            // The exception is printed and not rethrown, so the object is still constructed even
            // though rqtBuilder was never assigned.
            e.printStackTrace();
        }
    }

    @Override
    public Request getRequest() {
        // Builds a new Request from the builder on every call, without caching.
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        // Adds to the header list of the shared builder, so it affects only Requests built after
        // this call.
        rqtBuilder.addHeader(key, value);
    }
}
