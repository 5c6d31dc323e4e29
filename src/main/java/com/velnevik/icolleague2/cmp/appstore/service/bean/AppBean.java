/*
 * Serializable app record built from each entry of the app list response and written to the
 * database together with its category name.
 */
package com.velnevik.icolleague2.cmp.appstore.service.bean;

import java.io.Serializable;

/**
 * 描述：应用实体类.
 *
 */
public class AppBean implements Serializable {

    public String appCode;
    public int appType;        //0:普通应用,1:轻应用,2:分组
    public String appTypeName;    //类型名,如即时工作模块
    public String clientAppVersion;
    public String icoUrl;
    public int installAmount;
    public String installUrl;
    public String isDefaultAttion;    //0:默认,1:关注
    public boolean isReceiveMsg;
    public String latestMsgID;
    public String moduleCode;
    public String moduleIco;
    /**
     * String form of the entry's int module id, for example 68 becomes "68".
     */
    public String moduleId;
    public String moduleName;
    public String name;            //APP名
    public String publishTime;
    public String remark;    //备注
    public long size;
    public int status;    //APP所属模块状态=0草稿,=1待生效,=2生效,=3暂停,=4失效
    public String version;

}
