/*
 * Holds one public-account menu entry; children nests the same type, forming a menu tree.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

import java.util.List;

public class PublicAccountMenuBean {
    public String name;
    public String url;
    public int id;
    public int type;
    public List<PublicAccountMenuBean> children;
}
