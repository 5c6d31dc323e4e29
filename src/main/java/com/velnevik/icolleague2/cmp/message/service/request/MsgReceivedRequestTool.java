/*
 * Builds a bare MessageReceived_Indication message that carries only the type and the received
 * message id, with no request body and no sequence set.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class MsgReceivedRequestTool {

    public static IcolleagueProtocol.Message buildRequestMessage(String msgId) {
        // 组装消息
        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.MessageReceived_Indication);
        messageBuilder.setMsgid(msgId);

        return messageBuilder.build();
    }

}
