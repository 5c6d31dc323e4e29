/*
 * Prepares, once at construction, an OkHttp POST request that sends the cached user name and
 * password as form fields to the SSO URL from ConfigUtil; getRequest returns that same request on
 * every call.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.MessageBaseRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;

import okhttp3.FormBody;
import okhttp3.Request;

public class GetSsoRequst implements MessageBaseRequest {

    private Request request;

    public GetSsoRequst() {
        FormBody.Builder formBody = new FormBody.Builder();
        // Credentials are read from CacheUtil here, so later changes to the cache are not
        // reflected; a new instance picks them up.
        String name = CacheUtil.getInstance().getUserName();
        String pwd = CacheUtil.getInstance().getPwd();
        formBody.add("userCode", name);
        formBody.add("password", pwd);

        // The tag is the simple class name, which OkHttp keeps on the request so it can be looked
        // up later.
        request = new Request.Builder().tag(getClass().getSimpleName())
                                       .url(ConfigUtil.getInst()
                                                      .getSSOUrl())
                                       .post(formBody.build())
                                       .build();
    }

    @Override
    public Request getRequest() {
        return request;
    }
}
