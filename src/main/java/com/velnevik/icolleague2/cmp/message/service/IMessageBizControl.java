/*
 * Declares one handler that processes a single incoming protocol message.
 */
package com.velnevik.icolleague2.cmp.message.service;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public interface IMessageBizControl {

	void process(IcolleagueProtocol.Message message);

}
