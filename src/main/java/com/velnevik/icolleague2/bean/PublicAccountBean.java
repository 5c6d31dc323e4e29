package com.velnevik.icolleague2.bean;

import java.io.Serializable;

/**
 * Plain data holder; the 1/0 flags are kept as strings, except isReceiveMsg, which is an int.
 */
public class PublicAccountBean implements Serializable{
	/** * 类标识 */
	public String classId;
    /** * 公众号标识*/
    public String id;
    /**公众号名称*/
    public String name;
    /**排序key */
    public String sortKey;
    /** * 图片id */
    public String pic;
    /**描述*/
    public String des;
    /** 是否允许互动  1是   0否 */
    public String isAllowInteract;
    /** 是否是公共订阅  1是   0否 */
    public String isOrder;
    /** 公共订阅类型 */
    public String orderType;
    /**	是否已接收 1：是   0：否*/
    public int isReceiveMsg;
    public boolean showIndex;

}
