package com.velnevik.icolleague2.cmp.message.service;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 接口功能：消息观察接口
 */
public interface IMessageObserver {

	/**
	 * 接收数据包
	 * @param message
	 */
	void receive(IcolleagueProtocol.Message message);

}
