/*
 * Maps two activity states to ints: OUT is 0 and NORMAL is 1, the same as their ordinals.
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

public enum ActiveEntityStatus {
	OUT(0), NORMAL(1);
	private int value = 0;
	private ActiveEntityStatus(int value) {
		this.value = value;
	}
	public int getValue() {
		return value;
	}
	
	
}
