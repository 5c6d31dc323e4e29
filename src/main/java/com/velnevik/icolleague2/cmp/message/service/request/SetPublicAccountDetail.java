/*
 * Prepares an OkHttp form POST to the URL from getPublicAccountDetailUrl with only two fields: the
 * cached user id and the given public account id. The constructor fills a Request.Builder.
 * addHeader extends that builder, and getRequest builds a Request from its current state, so
 * headers must be added before getRequest to be included.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 获取公众号详情
 */
public class SetPublicAccountDetail implements NetWorkRequest {
    /**
     * Left null if the constructor's try block throws, since the catch only prints the trace.
     */
    private Request.Builder rqtBuilder;

    public SetPublicAccountDetail(String publicNumberId) {
        try {
            FormBody.Builder builder = new FormBody.Builder();
            // No createBy field is sent for this request, only userId and publicNumberId.
            builder.add("userId", CacheUtil.getInstance().getUserId());
            builder.add("publicNumberId", publicNumberId);
            rqtBuilder = new Request.Builder()
                    .url(ConfigUtil.getInst().getPublicAccountDetailUrl())
                    .post(builder.build())
                    .tag(getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Request getRequest() {
        // Each call builds a fresh Request from the builder's current fields and headers.
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        rqtBuilder.addHeader(key, value);
    }
}
