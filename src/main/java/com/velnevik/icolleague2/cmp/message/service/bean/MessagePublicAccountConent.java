/*
 * Holds a public-account message's type and its list of article entries.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

import java.util.List;

public class MessagePublicAccountConent {

    public String type;
    public List<MessagePublicAccountBean> data;
}
