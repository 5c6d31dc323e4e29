/*
 * Fixed file categories, each carrying an int code from 0 to 9 that getVal returns.
 */
package com.velnevik.icolleague2.cmp.message.service.vo;

public enum FileType {
	WORD(0), EXCEL(1), PPT(2), PDF(3), PROJECT(4), VISIO(5),IMAGE(6),MUSIC(7),VIDEO(8),OTHER(9);

	int val;

	FileType(int val) {
		this.val = val;
	}

	public int getVal() {
		return val;
	}

}
