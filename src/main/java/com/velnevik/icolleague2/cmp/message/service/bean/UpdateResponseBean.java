/*
 * Holds an update-check response: message, result and update details.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

/**
 * 检查应用更新
 */
public class UpdateResponseBean {
    /**
     * message: "非Android版本,不需要自动升级"
     * result : 0
     */

    public String message;
    public String result;
    public Data data;

    /**
     * Non-static inner class; direct construction needs an enclosing UpdateResponseBean.
     */
    public class Data{
        public boolean updatable;
        public String appVersion;
        public String updateInfo;
        public String url;
    }

}
