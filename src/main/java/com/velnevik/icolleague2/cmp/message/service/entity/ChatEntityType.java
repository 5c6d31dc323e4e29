/*
 * Chat kinds with int codes. PRIVATE through Biz run 1 to 7 in order. APP, TOP and WC jump to
 * 101–103, so for those three getValue is not ordinal() + 1; for example, APP has ordinal 7 but
 * value 101.
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

public enum ChatEntityType {
	PRIVATE(1), DEPART(2), COLLEAGUE(3), DISCUSS(4), SYS(5),
	SUBSCRIBE(6), Biz(7), APP(101), TOP(102), WC(103);

	private int value = 0;

	private ChatEntityType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
