package com.velnevik.icolleague2.cmp.mycontacts.bean;

import java.io.Serializable;

/**
 *  搜索结果集
 */
public class SearchBean implements Serializable {
    /**
     * 员工账号
     */
    public String userCode;//员工编号
    /**
     * 员工工号
     */
    public String userId;
    /**
     * 用户姓名
     */
    public String userName;
    /**
     * 部门编号
     */
    public String deptId;
    /**
     * 部门名
     */
    public String deptName;
    /**
     * 用户状态（1激活，2禁用）
     */
    public int userStatus;
    /**
     * 是否好友（1是，2否）
     */
    public int friendStatus;
    /**
     * 激活状态（0注销,1正常，2失效）
     */
    public int activeStatus;
    /**
     * 手机号码
     */
    public String cellphone;
    /**
     * 固话
     */
    public String fixNo;

    /**
     * 职位 不存在
     */
    public String position;

    /**
     * 邮箱
     */
    public String email;
    /**
     * 上次最后操作时间（注册时为创建时间）
     */
    public long lastAction;
    /**
     * 拼音
     */
    public String pinYin;

    /**
     * 排序的 key
     */
    public String sortKey;

    /**
     * 联系人来源： 1:最近聊天、 2企业通讯录 3:同事群， 4:讨论组
     * 其中:同事群，讨论组 userId 存在 groupid
     */

    public int searchType;
    /**
     * 对应的数据 是不是 当前 section的第一个数据，用于判断是否展示 section header
     */
    public Boolean isfrist;
}
