/*
 * One t-item under mine/custom-item, with its four attributes copied as they are by parseXml.
 */
package com.velnevik.icolleague2.utils.initdata;

/**
 * ====类：MineItem.java
 * ====类描述: 我页面数据[custom-item][t-item]
 */

public class MineItem{

    public String title;
    public String icon;
    public String optionalType;
    public String optionalPara;
}
