/*
 * Builds a GET request for an app's menu permissions. The URL comes from ConfigUtil, built from an
 * app code that is either passed in directly or taken from a JSON object. Neither constructor adds
 * a body, so OkHttp's default GET method applies.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取应用菜单权限
 */

public class GetAppMenuRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;
    private Object webCallBack;

    public GetAppMenuRequest(String appCode) {
        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getMenuPermissionUrl(appCode));
    }

    /**
     * A null object, or one without an "appCode" key, leaves appCode as "", and that empty string
     * is still passed to getMenuPermissionUrl. For example, {"appCode":"crm"} leads to
     * getMenuPermissionUrl("crm").
     */
    public GetAppMenuRequest(JSONObject bizObject){

        String appCode = "";

        if(bizObject != null){
            try {
                appCode = bizObject.getString("appCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getMenuPermissionUrl(appCode));
    }

    @Override
    public Request getRequest() {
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
