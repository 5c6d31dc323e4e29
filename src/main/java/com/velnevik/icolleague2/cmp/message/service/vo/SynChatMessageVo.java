/*
 * Serializable pair of a chat id and a long messageLastAction value. The fixed serialVersionUID
 * keeps streams written by one build readable by another as long as the fields stay compatible.
 */
package com.velnevik.icolleague2.cmp.message.service.vo;

import java.io.Serializable;

public class SynChatMessageVo implements Serializable{

	private static final long serialVersionUID = -3422767052963415750L;
	private String chatId;
	private long messageLastAction;
	public String getChatId() {
		return chatId;
	}
	public void setChatId(String chatId) {
		this.chatId = chatId;
	}
	public long getMessageLastAction() {
		return messageLastAction;
	}
	public void setMessageLastAction(long messageLastAction) {
		this.messageLastAction = messageLastAction;
	}
	
	
}
