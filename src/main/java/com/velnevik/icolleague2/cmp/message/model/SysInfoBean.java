/*
 * Public-field holder tying an id, chat id and user id to one string value.
 */
package com.velnevik.icolleague2.cmp.message.model;

public class SysInfoBean {
public String id;
public String chatId;
public String userId;
public String value;
}
