/*
 * Send states whose codes break declaration order: SENDING is 2 at ordinal 1 and SEND_SUCCESS is 1
 * at ordinal 2, so ordinal() and getValue disagree for both.
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

public enum SendEntityStatus {
	SEND_FAIL(0),SENDING(2),SEND_SUCCESS(1);
	
	private int value;
	
	private SendEntityStatus(int value){
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
}
