/*
 * MessageVo subclass adding only its own serialVersionUID, no fields.
 */
package com.velnevik.icolleague2.cmp.message.model;

/**
 * 提示消息类
 *
 */
public class ToastMessageVo extends MessageVo {

	private static final long serialVersionUID = -480187575949893433L;

}
