package com.velnevik.icolleague2.cmp.message.service.bean;

/**
 * The JSON content {chatId} of a quit/delete chat record, read by the chat list; the same shape as
 * the other command records.
 */
public class MessageBean extends MessageIndicationBean {
}
