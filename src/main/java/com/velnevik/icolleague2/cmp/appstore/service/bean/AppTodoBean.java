/*
 * Serializable pending-work item holding workflow identifiers, display text, and a detail URL with
 * its query parameters, all kept as strings.
 */
package com.velnevik.icolleague2.cmp.appstore.service.bean;

import java.io.Serializable;

/**
 * 待办消息.
 *
 */
public class AppTodoBean implements Serializable {

    public String functionName;    // 类型名如报销
    public String workitemID;        // 1542538、1551742
    public String processinstID;    // 1108480
    public String actInstID;        // 64620
    public String actionURL;
    public String title;            // 我的报销流程
    public String time;            // yyyy-MM-dd HH:mm:ss
    public String bizSystem;        // 0000
    public String systemType;        // jd_channel
    public String priority;        // 1
    public String detailUrl;        // http\://\:/jjTasksServiceCD/taskinfo/obain?type\=0
    public String detailParam;    // type=0&key=xxxx

}
