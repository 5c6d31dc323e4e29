/*
 * Holds a local contact's name, phone number and numeric contact id.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

public class LocalContactBean {
    public String name;
    public String phoneNumber;
    public long contactId;
}
