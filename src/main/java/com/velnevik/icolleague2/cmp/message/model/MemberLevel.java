/*
 * Member roles whose codes rise as rank falls: OWNER 1, ADMIN 2, LEAGUER 3.
 */
package com.velnevik.icolleague2.cmp.message.model;

/**
 * 群成员等级
 *
 */
public enum MemberLevel {
	LEAGUER(3),		//群成员
	ADMIN(2),		//群管理员
	OWNER(1);		//群拥有者
	
	private MemberLevel(int value) {
		this.value = value;
	}
	
	private int value;

	public int getValue() {
		return value;
	}
	
}
