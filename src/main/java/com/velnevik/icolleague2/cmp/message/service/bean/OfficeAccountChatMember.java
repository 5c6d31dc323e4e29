/*
 * Holds one chat member: user id, chat id, user name and member level.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

public class OfficeAccountChatMember {

    public String userId;
    public String chatId;
    public String userName;
    public int memberLevel;
}
