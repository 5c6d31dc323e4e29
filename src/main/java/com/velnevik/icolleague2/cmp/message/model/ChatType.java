/*
 * Chat kinds with integer codes 1 to 7, then 101 to 103 for APP, TOP and WC.
 */
package com.velnevik.icolleague2.cmp.message.model;

/**
 * 聊天类型
 *
 */
public enum ChatType {
	PRIVATE(1),			//私聊
	DEPART(2),			//部门
	COLLEAGUE(3),
	DISCUSS(4),			//讨论组
	SYS(5),				//系统
	SUBSCRIBE(6),		//订阅
	Biz(7),
	APP(101),
	TOP(102),
	WC(103);
	private int value;

	ChatType(int value) {
		this.value = value;
	}

	public int getVlaue() {
		return value;
	}
}
