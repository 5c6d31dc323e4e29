/*
 * Posts a request to resume receiving messages from one light app: the username, the app code and
 * a device token go to ConfigUtil's receive-light-app-message URL. The three inputs are kept as
 * fields so they can be read back after the call.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 接收轻应用消息设置
 */

public class ReceiveLightAppMessageRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;
    private Object webCallBack;
    private String username;
    private String appcode;
    private String deviceToken;

    public ReceiveLightAppMessageRequest(String username, String appcode, String deviceToken) {
        this.username = username;
        this.appcode = appcode;
        this.deviceToken = deviceToken;
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("username", username);
        // The app code is sent under the form key "moduleId", the same key the follow requests
        // use, not "appCode".
        builder.add("moduleId", appcode);
        // No deviceType field is sent here, unlike in the matching refuse request.
        builder.add("deviceToken", deviceToken);
        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getReceiveLightAppMessage())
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
