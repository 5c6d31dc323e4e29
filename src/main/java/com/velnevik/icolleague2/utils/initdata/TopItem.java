/*
 * One t-item under chat/top-item; parseXml copies each attribute as text, null when absent.
 */
package com.velnevik.icolleague2.utils.initdata;

/**
 * 顶部的实体类
 *
 */
public class TopItem{

    public String title;
    public String icon;
    public String bage;
    public String content;
    public String optionalType;
    public String optionalPara;
}
