/*
 * Holds the shared key "USER_INFO", so writers and readers use one literal.
 */
package com.velnevik.icolleague2.cmp.mine.constant;

/**
 * 常量
 */
public class BundleConstant {
    
    public static final String USER_INFO = "USER_INFO";
}
