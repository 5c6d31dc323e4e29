/*
 * One item under pin, holding its id and its default attribute as text.
 */
package com.velnevik.icolleague2.utils.initdata;

/**
 * 应用上屏实体
 */
public class PinItem {
    public String id;
    public String defaultValue;
}
