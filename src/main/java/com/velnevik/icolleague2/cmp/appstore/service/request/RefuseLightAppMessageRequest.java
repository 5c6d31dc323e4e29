/*
 * Posts a request to stop receiving one light app's messages, sending the username, the app code,
 * a fixed "android_phone" device type and a device token to ConfigUtil's refuse URL. The
 * constructor freezes the form body. The getters return the stored inputs, and addHeader keeps
 * changing the shared builder until getRequest is called.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 拒收轻应用消息设置
 */

public class RefuseLightAppMessageRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;
    private Object webCallBack;
    private String username;
    private String appcode;
    private String deviceToken;

    public RefuseLightAppMessageRequest(String username, String appcode, String deviceToken) {
        this.username = username;
        this.appcode = appcode;
        this.deviceToken = deviceToken;
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("username", username);
        // The appcode argument goes out as "moduleId"; for example, appcode "x1" sends
        // moduleId=x1.
        builder.add("moduleId", appcode);
        builder.add("deviceType", "android_phone");
        builder.add("deviceToken", deviceToken);

        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getRefuseLightAppMessage())
            .post(builder.build());
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        rqtBuilder.addHeader(key, value);
    }

    public String getUsername() {
        return username;
    }

    public String getAppcode() {
        return appcode;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }
}
