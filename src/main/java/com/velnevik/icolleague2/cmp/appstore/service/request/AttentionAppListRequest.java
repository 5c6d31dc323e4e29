/*
 * Posts the cached user name, a fixed "android_phone" device type and, when one is available, the
 * device IMEI to the followed-apps list URL. The form is built once in the constructor; addHeader
 * then changes the shared builder, and getRequest builds from its current state.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DeviceUtils;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 关注应用列表请求
 */

public class AttentionAppListRequest implements NetWorkRequest{
    private Request.Builder rqtBuilder ;
    private Object webCallBack;

    public AttentionAppListRequest() {
        FormBody.Builder builder = new FormBody.Builder();
        String userNmae = CacheUtil.getInstance().getUserName() ;
        builder.add("username", userNmae);
        builder.add("deviceType", "android_phone");
        String imei = DeviceUtils.getIMEI();
        // When the IMEI is null or empty, deviceId is left out entirely rather than sent empty, so
        // the server sees only two fields.
        if (!TextUtils.isEmpty(imei)) {
            builder.add("deviceId", imei);
        }
        String url = ConfigUtil.getInst().getAttentionAppList();
        // The tag is the class simple name, "AttentionAppListRequest", which can be read from each
        // built Request through tag().
        rqtBuilder = new Request.Builder().url(url).tag(getClass().getSimpleName()).post(builder.build());
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        // OkHttp appends rather than replaces, so adding the same key twice sends two header
        // lines.
        rqtBuilder.addHeader(key, value) ;
    }



    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack ;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }
}
