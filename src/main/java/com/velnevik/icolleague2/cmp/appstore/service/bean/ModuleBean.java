/*
 * Module record, one per distinct module id in the app list response, with flags and status stored
 * as strings.
 */
package com.velnevik.icolleague2.cmp.appstore.service.bean;

/**
 * 描述：module实体类.
 *
 */
public class ModuleBean {

    public String id;
    public String ico;
    public long size;
    public String name;
    public String code;
    public String isReceiveMsg;
    public String status;
    public String isDefaultAttion;
    public String appCode;
    public int appType;    //0:普通应用,1:轻应用,2:分组
    public String installUrl;

}
