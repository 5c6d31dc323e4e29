/*
 * Holds a message string and a code string, with no logic.
 */
package com.velnevik.icolleague2.cmp.mine.service.bean;

public class ReustBean {
    public String message;
    public String code;
}
