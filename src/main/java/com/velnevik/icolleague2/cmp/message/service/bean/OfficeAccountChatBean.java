/*
 * Holds one office-account chat as received: title, chat id, menu string, creator id, integer
 * flags and counts, and its member list.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

import java.util.List;

public class OfficeAccountChatBean {

    public String title;
    public String chatId;
    public String menu;
    public String creatorId;
    public int isTop;
    public int searchable;
    public int orderNumber;
    public int memberSize;
    public int chatType;
    public List<OfficeAccountChatMember> chatMembers;
}
