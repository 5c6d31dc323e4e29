/*
 * Holds one module's identity, display name, icon, app link and flags; the flags are kept as
 * strings, not booleans.
 */
package com.velnevik.icolleague2.cmp.appstore.model;

/**
 * 模块（moduletbl 的一行，工作桌面的一个应用）
 */
public class ModuleVo {

    private String id;
    private String code;
    private String name;
    private String iconUrl;
    /**
     * 1 为已关注
     */
    private String status;
    /**
     * Kept as a string, so a check for the followed state compares text, not a number, and a null
     * value matches neither.
     */
    private String isReceiveMsg;
    private String appCode;
    private String installUrl;
    /**
     * "true" 为必订应用，不能删除
     */
    private String isDefaultAttion;
    /**
     * Kept as a string like the flags above; it is null until set, which differs from "true".
     */
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsReceiveMsg() {
        return isReceiveMsg;
    }

    public void setIsReceiveMsg(String isReceiveMsg) {
        this.isReceiveMsg = isReceiveMsg;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public void setInstallUrl(String installUrl) {
        this.installUrl = installUrl;
    }

    public String getIsDefaultAttion() {
        return isDefaultAttion;
    }

    public void setIsDefaultAttion(String isDefaultAttion) {
        this.isDefaultAttion = isDefaultAttion;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
