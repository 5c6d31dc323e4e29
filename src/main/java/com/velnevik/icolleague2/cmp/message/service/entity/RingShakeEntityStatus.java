/*
 * Ring and vibrate states coded 0 to 3 in order. SHAKE_AND_RING's 3 is numerically RING's 1 plus
 * SHAKE's 2.
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * 铃声震动
 */
public enum RingShakeEntityStatus {
	
	/**默认状态，不响铃声又不震动*/
	DEFAULT(0),
	/**响铃*/
	RING(1),
	/**震动*/
	SHAKE(2),
	/**响铃又震动*/
	SHAKE_AND_RING(3);

	private int value = 0;
	
	private RingShakeEntityStatus(int value){
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
}
