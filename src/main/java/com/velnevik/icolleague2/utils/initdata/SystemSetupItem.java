/*
 * One s-item under system-setup/custom-item; parseXml copies its five attributes and leaves null
 * any that are absent.
 */
package com.velnevik.icolleague2.utils.initdata;

/**
 * ====类：SystemSetupItem.java
 * ====类描述: 系统设置数据[custom-item][s-item]
 */

public class SystemSetupItem{

    public String title;
    public String icon;
    public String optionalType;
    public String optionalPara;
    public String value;
}
