/*
 * Xmas JSON request that supplies its key code from ServerConfig; it also carries an opaque
 * webCallBack object, which it only stores and returns.
 */
package com.velnevik.icolleague2.net;

import android.text.TextUtils;

import com.velnevik.base.network.xmas.JqXmasJsonRequest;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;

/**
 * Xmas json请求：sys/biz两级参数，密钥取server.xml的xmas-keycode；可带上网页回调对象
 */
public class BaseRequest extends JqXmasJsonRequest {

    private Object webCallBack;

    public BaseRequest(String baseUrl, String method) {
        super(baseUrl, method);
    }

    @Override
    protected String getKeyCode() {
        String key = ServerConfig.getInstance().xmasKey;
        // An empty or missing xmasKey is reported as null rather than as an empty string.
        return TextUtils.isEmpty(key) ? null : key;
    }

    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }
}
