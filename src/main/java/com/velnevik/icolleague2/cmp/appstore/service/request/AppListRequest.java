/*
 * Builds an OkHttp POST to the app list URL from ConfigUtil, sending username, deviceType and
 * deviceId as form fields. Callers may add headers, then call getRequest, and may park any
 * callback object on the instance for their own use.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * app列表请求
 */

public class AppListRequest implements NetWorkRequest{
    private Request.Builder rqtBuilder;
    private Object webCallBack;

    public AppListRequest(String username, String deviceType, String deviceId) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("username", username);
        builder.add("deviceType", deviceType);
        builder.add("deviceId", deviceId);
        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getApplist()).post(builder.build());
    }

    @Override
    public Request getRequest() {
        // Each call builds a fresh Request from the shared builder, so a header added earlier is
        // included, while one added later shows up only in later builds.
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        rqtBuilder.addHeader(key, value);
    }

    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }
}
