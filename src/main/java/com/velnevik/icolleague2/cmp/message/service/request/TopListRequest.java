/*
 * Prepares an OkHttp POST with an empty form body to the top-list URL held by InitConfig. The
 * Request is built once in the constructor and returned as-is.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.MessageBaseRequest;
import com.velnevik.icolleague2.utils.initdata.InitConfig;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 获取置顶列表.
 */

public class TopListRequest implements MessageBaseRequest {
    private Request request;

    public TopListRequest() {
        FormBody.Builder builder = new FormBody.Builder();
        // The URL is read when the object is constructed, so later changes to topDataUrl do not
        // affect an existing instance.
        String url = InitConfig.getInstance().topDataUrl;
        request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .tag(getClass().getSimpleName())
                .build();
    }

    @Override
    public Request getRequest() {
        // Returns the same Request instance on every call.
        return request;
    }
}
