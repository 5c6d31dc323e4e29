/*
 * Declares the callback through which incoming protocol messages are delivered.
 */
package com.velnevik.icolleague2.cmp.message.service;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public interface IMessageReceiver {

	void receiveMessage(IcolleagueProtocol.Message message);

}
