/*
 * Alert modes with codes 0 to 3; SHAKE_AND_RING's 3 equals RING's 1 plus SHAKE's 2.
 */
package com.velnevik.icolleague2.cmp.message.model;

//震动状态
public enum RingShakeStatus {
	DEFAULT(0),
	RING(1),					//响铃
	SHAKE(2),					//震动
	SHAKE_AND_RING(3);			//震动并响铃

	private RingShakeStatus(int value) {
		this.value = value;
	}
	private int value;

	public int getVlaue() {
		return value;
	}


}
