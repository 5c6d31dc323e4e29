/*
 * Attributes of the appstore display-board element, copied as raw text by parseXml.
 */
package com.velnevik.icolleague2.utils.initdata;

/**
 * 轮播图的实体类
 *
 */
public class DisplayBoard{

    public String position;
    public String speed;
    public String positionWith;
    public String positionHight;
    public String requstUrl;
}
