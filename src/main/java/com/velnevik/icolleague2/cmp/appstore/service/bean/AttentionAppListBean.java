/*
 * Response holding the result text, message and a list of followed apps.
 */
package com.velnevik.icolleague2.cmp.appstore.service.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 描述：关注的APP列表实体类.
 *
 */
public class AttentionAppListBean implements Serializable {

    public String result;
    public String message;
    public ArrayList<AppBean> categoryList;


}
