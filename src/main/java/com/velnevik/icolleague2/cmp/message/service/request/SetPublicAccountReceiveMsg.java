/*
 * Prepares an OkHttp form POST to the URL from getCancelReceiveMsgPublicAccountUrl. It sends the
 * cached user id as userId and createBy, the given public account id, and a caller-supplied
 * status. The constructor fills a Request.Builder that addHeader extends and getRequest builds
 * from, so headers belong before the getRequest call.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 设置消息免打扰
 */
public class SetPublicAccountReceiveMsg implements NetWorkRequest {
    /**
     * Remains null if the constructor's try block throws, since the exception is only printed.
     */
    private Request.Builder rqtBuilder;

    public SetPublicAccountReceiveMsg(String publicNumberId, String status) {
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("userId", CacheUtil.getInstance().getUserId());
            builder.add("createBy", CacheUtil.getInstance().getUserId());
            builder.add("publicNumberId", publicNumberId);
            // The status string is forwarded exactly as given; nothing here checks its value.
            builder.add("status", status);
            rqtBuilder = new Request.Builder()
                    .url(ConfigUtil.getInst().getCancelReceiveMsgPublicAccountUrl())
                    .post(builder.build())
                    .tag(getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Request getRequest() {
        // Builds a fresh Request from the builder's current fields and headers each time it is
        // called.
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        rqtBuilder.addHeader(key, value);
    }
}
