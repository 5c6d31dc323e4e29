/*
 * Activity states carrying integer codes: OUT is 0, NORMAL is 1.
 */
package com.velnevik.icolleague2.cmp.message.model;

public enum ActiveStatus {
	OUT(0),
	NORMAL(1);
	ActiveStatus(int value) {
		this.value = value;
	}
	private int value;
	
	public int getVlaue() {
		return value;
	}
}
