/*
 * Display header for a search result group, holding a label and the chat type it covers.
 * SearchFliterVo.getGroupList creates one for each enabled filter flag.
 */
package com.velnevik.icolleague2.cmp.message.service.vo;

import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;

import java.io.Serializable;

public class SearchListGroupUiVo implements Serializable{
	
	
	private String title;
	private ChatEntityType chatEntityType;

	public SearchListGroupUiVo(String title, ChatEntityType chatEntityType) {
		super();
		this.title = title;
		this.chatEntityType = chatEntityType;
	}

	public String getTitle() {
		return title;
	}

	public ChatEntityType getChatEntityType() {
		return chatEntityType;
	}
}
