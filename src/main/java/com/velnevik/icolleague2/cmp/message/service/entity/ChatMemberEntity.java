/*
 * Mutable holder for one chat member: the chat and contact ids that together pick out the member,
 * level, active status, time of last action, display name and an outer flag. Setters store values
 * as given, with no checks.
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * One row of chatmembertbl: a member of a chat room.
 */
public class ChatMemberEntity {

	private String chatId;
	private String contactId;
	private MemberEntityLevel level;
	private ActiveEntityStatus activeStatus;
	/**
	 * Defaults to 0 when never set.
	 */
	private long lastAction;
	private String userName;
	/**
	 * Has a setter but no getter in this class.
	 */
	private boolean outer;

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public MemberEntityLevel getLevel() {
		return level;
	}

	public void setLevel(MemberEntityLevel level) {
		this.level = level;
	}

	public ActiveEntityStatus getActiveStatus() {
		return activeStatus;
	}

	public void setActiveStatus(ActiveEntityStatus activeStatus) {
		this.activeStatus = activeStatus;
	}

	public long getLastAction() {
		return lastAction;
	}

	public void setLastAction(long lastAction) {
		this.lastAction = lastAction;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setOuter(boolean outer) {
		this.outer = outer;
	}
}
