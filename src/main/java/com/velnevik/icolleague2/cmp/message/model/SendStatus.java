/*
 * Send states whose codes don't follow declaration order: SENDING is 2, SEND_SUCCESS 1.
 */
package com.velnevik.icolleague2.cmp.message.model;

//发送状态
public enum SendStatus {
	SEND_FAIL(0),	//发送失败
	SENDING(2),		//发送中
	SEND_SUCCESS(1); //发送成功

	private SendStatus(int value) {
		this.value = value;
	}

	private int value;

	public int getVlaue() {
		return value;
	}

}
