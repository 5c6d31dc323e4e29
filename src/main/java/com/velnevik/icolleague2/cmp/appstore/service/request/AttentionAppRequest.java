/*
 * Posts a follow request for one module: username, moduleId, deviceToken and a fixed
 * "android_phone" device type go to ConfigUtil's attention-app URL. The three inputs are also kept
 * as fields, so a caller holding the request can read them back after the call without parsing the
 * form body.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 关注
 */

public class AttentionAppRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;
    private Object webCallBack;
    private String username;
    private String moduleId;
    private String deviceToken;

    public AttentionAppRequest(String username, String moduleId, String deviceToken) {
        this.username = username;
        this.moduleId = moduleId;
        this.deviceToken = deviceToken;
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("username", username);
        builder.add("moduleId", moduleId);
        builder.add("deviceToken", deviceToken);
        builder.add("deviceType", "android_phone");
        // The request is tagged "AttentionAppRequest". The form is frozen here, so later reads of
        // the fields always match what was sent.
        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getAttentionApp()).tag(getClass().getSimpleName())
            .post(builder.build());
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    public String getUsername() {
        return username;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    @Override
    public void addHeader(String key, String value) {
        // This must be called before getRequest for the header to appear in that built Request.
        rqtBuilder.addHeader(key, value);
    }

    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }
}
