/*
 * One c-item entry; contacts-navigation and contacts-choice-navigation both use this type.
 */
package com.velnevik.icolleague2.utils.initdata;

/**
 * 通讯录的标题的实体类
 *
 */
public class ContactsNav{

    public String title;
    public String icon;
    public String id;
}
