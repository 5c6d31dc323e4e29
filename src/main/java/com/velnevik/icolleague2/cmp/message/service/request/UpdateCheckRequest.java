/*
 * Prepares an OkHttp form POST to the update-check URL from ConfigUtil, sending the installed app
 * version name and a fixed device type, with the cached session id as the auth_token header.
 * Everything is read and built once in the constructor, and getRequest returns that same Request
 * each time.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import android.content.Context;

import com.velnevik.icolleague2.cmp.message.service.core.MessageBaseRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.PackageUtils;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Проверка обновления приложения
 */

public class UpdateCheckRequest implements MessageBaseRequest {

    private Request request;

    public UpdateCheckRequest(Context context) {
        FormBody.Builder builder = new FormBody.Builder();

        // OkHttp's addHeader throws on a null value, so a session must already be cached when this
        // object is created.
        String sessionid = CacheUtil.getInstance().getSession();
        builder.add("appVersion", PackageUtils
                .getVersionName(context));
        // The device type is always the literal "android_phone", whatever the actual device.
        builder.add("deviceType", "android_phone");

        // The header is attached while building, so the returned Request is immutable and cannot
        // take more headers later.
        request = new Request.Builder()
                .addHeader("auth_token", sessionid)
                .url(ConfigUtil.getInst().getUpdate())
                .post(builder.build())
                .tag(getClass().getSimpleName())
                .build();
    }

    @Override
    public Request getRequest() {
        return request;
    }
}
