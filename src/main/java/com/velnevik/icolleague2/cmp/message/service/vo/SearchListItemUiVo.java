/*
 * Mutable search result row with a picture path, title, content, parent key, chat id, chat room,
 * message id and time. SearchFliterVo builds one per message and one summary per chat, and keys
 * the summaries by parent.
 */
package com.velnevik.icolleague2.cmp.message.service.vo;

import com.velnevik.icolleague2.cmp.message.model.ChatRoomVo;

import java.io.Serializable;

public class SearchListItemUiVo implements Serializable {

	private String chatId;
	private ChatRoomVo chatRoomVo;


	private String picPath;
	private String title;
	private String content;
	/**
	 * Set to a chat type value in SearchFliterVo, and getChildList uses it as the map key for
	 * grouping. The three-argument constructor leaves it 0.
	 */
	private int parent;
	private long time;//最新更新时间

	private String messageId;

	public SearchListItemUiVo(String picPath, String title, int parent,
			String content) {
		super();
		this.picPath = picPath;
		this.title = title;
		this.content = content;
		this.parent = parent;
	}

	/**
	 * Leaves parent and time at 0 and chatId, chatRoomVo and messageId null until their setters
	 * are called.
	 */
	public SearchListItemUiVo(String picPath, String title, String content) {
		super();
		this.picPath = picPath;
		this.title = title;
		this.content = content;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}


	public void setTime(long time) {
		this.time = time;
	}

	public String getPicPath() {
		return picPath;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getParent() {
		return parent;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public ChatRoomVo getChatRoomVo() {
		return chatRoomVo;
	}

	public void setChatRoomVo(ChatRoomVo chatRoomVo) {
		this.chatRoomVo = chatRoomVo;
	}
}
