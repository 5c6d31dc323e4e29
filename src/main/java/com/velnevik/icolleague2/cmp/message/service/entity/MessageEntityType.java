/*
 * Message kinds coded 0 to 3, each value equal to its ordinal().
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

public enum MessageEntityType {
	INFO(0),
	NOTIFY(1),
	COMMAND(2),
	INTERACTIVE(3);
	
	private int value=0;
	
	private MessageEntityType(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	
	

}
