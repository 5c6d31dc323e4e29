/*
 * Holds one m-item entry of chat-more-items, as filled by parseChatMoreItemXml.
 */
package com.velnevik.icolleague2.utils.initdata;

/**
 * ====类：ChatMoreItem.java
 * ====类描述: 聊天界面更多界面和数据[chat-more-items]
 */

public class ChatMoreItem{

    public String id;
    public String title;
}
