/*
 * Posts a form to ConfigUtil's loading-index URL for the guide page. Callers add headers, then
 * call getRequest.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 引导页请求
 */

public class GuideRequst implements NetWorkRequest{
    private Request.Builder rqtBuilder;
    private Object webCallBack;

    public GuideRequst() {
        FormBody.Builder builder = new FormBody.Builder();
        // appCode is always sent with an empty value, so the form carries the key "appCode" with
        // nothing after "=".
        String appCode="";
        builder.add("appCode",appCode);
        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getloadingIndex()).post(builder.build());
    }

    @Override
    public Request getRequest() {
        // Builds a fresh Request on each call from the same builder.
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
