/*
 * Member levels whose codes descend in declaration order: LEAGUER is 3 at ordinal 0, ADMIN is 2,
 * and OWNER is 1 at ordinal 2.
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

public enum MemberEntityLevel {
	LEAGUER(3),
	ADMIN(2),
	OWNER(1);
	
	private int value=0;
	private MemberEntityLevel(int value) {
		this.value=value;
	}
	public int getValue() {
		return value;
	}
}
