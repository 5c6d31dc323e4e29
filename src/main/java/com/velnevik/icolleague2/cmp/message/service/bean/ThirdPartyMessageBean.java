/*
 * Parses third-party push message JSON into a type and data pair.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 第三方推送消息
 */
public class ThirdPartyMessageBean implements Serializable{
    public static final String TYPE_APP_MESSAGE = "APP_MESSAGE";
    public static final String TYPE_WC_MESSAGE = "wc";

    public String type;
    public String data;
    public String messageId;

    /**
     * 解析JSON内容，读取type和data
     * @param content
     * @return 解析失败时为null
     */
    public static ThirdPartyMessageBean analysisJsonContent(String content){
        ThirdPartyMessageBean bean = null;
        try {
            JSONObject msgJsonObject = new JSONObject(content);
            // The bean exists before type is read, so JSON lacking type yields a bean with null
            // type rather than null.
            bean = new ThirdPartyMessageBean();
            bean.type = msgJsonObject.getString("type");
            if (msgJsonObject.has("data")) {
                // data is optional and stays null when absent; messageId is never filled here.
                bean.data=msgJsonObject.getString("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
}
