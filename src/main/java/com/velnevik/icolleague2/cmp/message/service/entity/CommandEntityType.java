/*
 * Command kinds numbered 0 to 20 in declaration order, so each constant's getValue equals its
 * ordinal().
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

public enum CommandEntityType {
	CHATING(0), JOIN_CHAT(1), QUIT_CHAT(2), KICK_CHAT(3), DISSOLVE_CHAT(4),
	// 交互
	INTERACTIVE_HANDLE(5), CHANGE_TITLE(6), CHANGE_MEMBER_STATUS(7), CHANGE_TOP(8),
	CHANGE_SEARCHABLE(9), CHANGE_DESC(10), CHANGE_MANAGER_LEVEL(11),
	// 相互
	NOTIFY(12), SHAKE_NOTIFY(13), SET_CHATING_READ(14), SET_CHAT_INTERACTIVE_READ(15),
	/**
	 * ADD_FRIENDS holds the highest code, 20. A constant appended after it keeps value equal to
	 * ordinal only if it is given 21.
	 */
	SET_FRIEND_INTERACTIVE_READ(16),TRANSFER_CHAT(17),INVIT(18),APPLY(19),ADD_FRIENDS(20);

	private int value = 0;

	private CommandEntityType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
