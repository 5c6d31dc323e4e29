/*
 * Mime kinds coded 0 to 4 in order, then EXPANDTEXT, whose code is 102 although its ordinal() is
 * 5.
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

public enum MimeEntityType {

	TEXT(0),AUDIO(1),IMAGE(2),VIDEO(3),APPLICATION(4),EXPANDTEXT(102);
	
	private int value=0;
	
	private MimeEntityType(int value){
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
}
