/*
 * Holds one public-account history message: type, send date, id and articles.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

import java.util.List;

public class MessagePublicAccountHistoryMsg {

    public int msgType;
    public String sendDate;
    public int id;
    public List<MessagePublicAccountBean> pnmsg;
}
