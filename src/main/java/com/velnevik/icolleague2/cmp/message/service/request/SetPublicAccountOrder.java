/*
 * Prepares an OkHttp form POST to the URL from getOrderPublicAccountUrl. It sends the cached user
 * id as both userId and createBy, plus the given public account id. The constructor builds the
 * form and keeps a Request.Builder. Callers add any headers through addHeader first, then call
 * getRequest, which builds a Request from whatever the builder holds at that moment.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 关注公众号
 */
public class SetPublicAccountOrder implements NetWorkRequest {
    /**
     * Null if the constructor's try block throws, because the catch only prints the stack trace.
     */
    private Request.Builder rqtBuilder;

    public SetPublicAccountOrder(String publicNumberId) {
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("userId", CacheUtil.getInstance().getUserId());
            // createBy carries the same cached user id as userId.
            builder.add("createBy", CacheUtil.getInstance().getUserId());
            builder.add("publicNumberId", publicNumberId);
            rqtBuilder = new Request.Builder()
                    .url(ConfigUtil.getInst().getOrderPublicAccountUrl())
                    .post(builder.build())
                    .tag(getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Request getRequest() {
        // Each call builds a separate Request, so it reflects only headers added before that call.
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        rqtBuilder.addHeader(key, value);
    }
}
