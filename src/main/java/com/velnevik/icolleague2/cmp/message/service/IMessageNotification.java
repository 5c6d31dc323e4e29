package com.velnevik.icolleague2.cmp.message.service;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 接口功能：消息通知和显示接口
 */
public interface IMessageNotification {

	/**
	 * 显示通知栏
	 * @param message
	 */
	void showNotification(IcolleagueProtocol.Message message);

	/**
	 * 清除通知栏
	 */
	void clearNotifications();
}
