package com.velnevik.icolleague2.cmp.message.model;

/**
 * State of a system notice as the screens read it (the int in MessageUiVo.getMessageStatus()).
 */
public enum MessageStatus {
	/**
	 * The numbers match service.entity.MessageStatus one for one, so an int read from one enum
	 * means the same state in the other.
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
