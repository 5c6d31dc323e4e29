/*
 * Prepares an OkHttp form POST to the URL from getCancelPublicAccountUrl, carrying the cached user
 * id twice (as userId and createBy) together with the given public account id. All the work
 * happens in the constructor, which keeps a Request.Builder. addHeader adds to that builder and
 * getRequest builds from it, so a header appears only if it is added before getRequest is called.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 取消关注公众号
 */
public class SetPublicAccountCancel implements NetWorkRequest {
    /**
     * Stays null if anything in the constructor's try block throws, because the exception is only
     * printed.
     */
    private Request.Builder rqtBuilder;

    public SetPublicAccountCancel(String publicNumberId) {
        try {
            FormBody.Builder builder = new FormBody.Builder();
            // The user id is read from CacheUtil when the object is constructed, not when the
            // request is sent.
            builder.add("userId", CacheUtil.getInstance().getUserId());
            builder.add("createBy", CacheUtil.getInstance().getUserId());
            builder.add("publicNumberId", publicNumberId);
            rqtBuilder = new Request.Builder()
                    .url(ConfigUtil.getInst().getCancelPublicAccountUrl())
                    .post(builder.build())
                    .tag(getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Request getRequest() {
        // Builds a new Request from the builder on every call, so headers added afterwards show up
        // only in later calls.
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        rqtBuilder.addHeader(key, value);
    }
}
