package com.velnevik.icolleague2.icinit.bean;

/**
 * 换肤背景图片
 */
public class ChangeSkinBgBean {

    /**
     * 蓝色背景图片
     */
    public int blueBgIconId;
    /**
     * 红色背景图片
     */
    public int redBgIconId;

}
