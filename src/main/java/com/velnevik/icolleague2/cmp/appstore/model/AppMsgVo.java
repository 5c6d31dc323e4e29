/*
 * Holds one app message with its read and visibility flags, and builds the address of its detail
 * page from an install address.
 */
package com.velnevik.icolleague2.cmp.appstore.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 应用消息（messagetbl 的一行，也是服务端推送的 APP_MESSAGE 的 data 部分，字段名即推送的键名）
 */
public class AppMsgVo implements Serializable {

    /**
     * A fixed id keeps serialized copies readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String messageId;
    private String title;
    private String body;
    private String appCode;
    private String appName;
    private String moduleCode;
    private String moduleName;
    private String detailId;
    /**
     * badge and sendTime start at 0, and both flags below start false, until they are set.
     */
    private int badge;
    private long sendTime;
    private boolean isVisible;
    private boolean isRead;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    /**
     * 消息详情页地址：应用安装地址上带消息详情路由（与待办详情同样的 #/detail/ 路由），没有详情id时即应用首页
     */
    public String buildTargetUrl(String installUrl) {
        // An empty or null installUrl is returned unchanged, and without a detailId the bare
        // install address is returned.
        if (TextUtils.isEmpty(installUrl) || TextUtils.isEmpty(detailId)) {
            return installUrl;
        }
        // For example, index.html with a detailId of 42 gives index.html#/detail/42.
        return installUrl + "#/detail/" + detailId;
    }
}
