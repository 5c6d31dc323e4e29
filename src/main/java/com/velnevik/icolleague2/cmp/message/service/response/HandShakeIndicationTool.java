/*
 * Answers a server handshake indication by sending the same message back through IColleagueClient
 * with QueueType.FIRST, placing it at the front of the send queue.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.QueueType;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class HandShakeIndicationTool {
    /**
     * 处理握手indication，放入发送队列首位发送
     */
    public static void processHandShakeIndication(IcolleagueProtocol.Message message) {
        IColleagueClient.getInstance().sendMessage(message, QueueType.FIRST);
    }
}
