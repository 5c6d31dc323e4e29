/*
 * A plain data holder for one app's identity, version, download and icon locations, module link,
 * size, type and message state, with no logic beyond getters and setters.
 */
package com.velnevik.icolleague2.cmp.appstore.model;

/**
 * 应用信息（appinfotbl 的一行）
 */
public class AppInfoVo {

    /**
     * 应用类型：原生应用、离线轻应用、在线轻应用
     */
    public enum AppType {
        /**
         * type holds one of these three, or null until setType is called.
         */
        NATIVE_APP, OFFLINE_LIGHT, ONLINE_LIGHT
    }

    private String appCode;
    private String appName;
    private String appTypeName;
    /**
     * Numeric fields start at 0 and booleans at false until they are set.
     */
    private int versionCode;
    private String versionName;
    private String installUrl;
    private String iconUrl;
    private String moduleId;
    private String moduleCode;
    private String moduleName;
    private String moduleIco;
    /**
     * Kept as a long, so sizes above the int range fit.
     */
    private long size;
    private String publishTime;
    private AppType type;
    private boolean isPushEnable;
    private boolean hasRedDot;
    private String latestMsgID;
    private boolean isConcerned;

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

    public void setAppTypeName(String appTypeName) {
        this.appTypeName = appTypeName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public void setInstallUrl(String installUrl) {
        this.installUrl = installUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setModuleIco(String moduleIco) {
        this.moduleIco = moduleIco;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setType(AppType type) {
        this.type = type;
    }

    /**
     * Boolean setters carry the Is prefix, so JavaBeans introspection names this property
     * isPushEnable, not pushEnable.
     */
    public void setIsPushEnable(boolean isPushEnable) {
        this.isPushEnable = isPushEnable;
    }

    /**
     * The getter for hasRedDot is named isHasRedDot, which introspection maps to the property
     * hasRedDot.
     */
    public boolean isHasRedDot() {
        return hasRedDot;
    }

    public void setHasRedDot(boolean hasRedDot) {
        this.hasRedDot = hasRedDot;
    }

    public String getLatestMsgID() {
        return latestMsgID;
    }

    public void setLatestMsgID(String latestMsgID) {
        this.latestMsgID = latestMsgID;
    }

    /**
     * Here too, introspection sees the property isConcerned.
     */
    public void setIsConcerned(boolean isConcerned) {
        this.isConcerned = isConcerned;
    }
}
