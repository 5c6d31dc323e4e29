package com.velnevik.icolleague2.cmp.message.util;

/**
 * Where emotion (face) rendering is applied.
 */
public enum EmotionType {

	/**
	 * 消息列表
	 */
	MESSAGE_LIST,
	/**
	 * 聊天窗口
	 */
	CHAT_LIST,
	/**
	 * 表情栏位
	 */
	FACE_KEYBOARD,
	/**
	 * 消息小红点
	 */
	MESSAGE_TIP
}
