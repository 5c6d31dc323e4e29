/*
 * Holds a menu display flag and its list of menu entries.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

import java.util.List;

public class MenuBean {
    public int isDisp;

    public List<PublicAccountMenuBean> menus;
}
