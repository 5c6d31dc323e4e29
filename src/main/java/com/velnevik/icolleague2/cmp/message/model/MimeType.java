/*
 * Message content kinds with codes 0 to 4, plus EXPANDTEXT at 102.
 */
package com.velnevik.icolleague2.cmp.message.model;

//mime类型
public enum MimeType {
	TEXT(0),
	AUDIO(1),
	IMAGE(2),
	VIDEO(3),
	APPLICATION(4),
	EXPANDTEXT(102);

	private MimeType(int value) {
		this.value = value;
	}

	private int value;
	public int getVlaue() {
		return value;
	}
}
