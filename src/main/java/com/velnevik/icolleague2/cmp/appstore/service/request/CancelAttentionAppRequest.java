/*
 * Posts an unfollow for one module, sending only username and moduleId to ConfigUtil's
 * un-attention URL, with none of the device fields the follow request carries. Both inputs are
 * kept for read-back, and the instance is tagged with its class simple name.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 取消关注
 */
public class CancelAttentionAppRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;
    private Object webCallBack;
    private String username;
    private String moduleId;

    public CancelAttentionAppRequest(String username, String moduleId) {
        this.username = username;
        this.moduleId = moduleId;
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("username", username);
        builder.add("moduleId", moduleId);
        // Here tag is set before url; the builder records the two independently, so the order does
        // not change the built Request.
        rqtBuilder = new Request.Builder().tag(getClass().getSimpleName())
            .url(ConfigUtil.getInst().getUnAttentionApp()).post(builder.build());
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        rqtBuilder.addHeader(key, value);
    }

    /**
     * Returns the constructor value; it is not read back from the form body.
     */
    public String getUsername() {
        return username;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }
}
