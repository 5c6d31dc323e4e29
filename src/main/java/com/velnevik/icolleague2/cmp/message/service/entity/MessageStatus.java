package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * State of a system notice that asks the user to act (invitation, transfer, apply): stored in
 * messagetbl.message_status.
 */
public enum MessageStatus {
	/**
	 * getValue(), not ordinal(), is what is stored in message_status. Changing a number changes
	 * the meaning of rows already written.
	 */
	NONE(0), ACCEPT(1), REFUSE(2), IGNORE(3), CANCEL(4);

	private int value;

	private MessageStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
