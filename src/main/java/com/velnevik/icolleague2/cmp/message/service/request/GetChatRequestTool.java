/*
 * Builds a GetChat_Request message for one chat: a GetChatRequest holding the chat id and a
 * lastAction value is wrapped in a Request and in a Message that takes its sequence from
 * SequenceContext.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class GetChatRequestTool {

	/**
	 * 获取群组信息
	 */
	public static IcolleagueProtocol.Message buildGetChatRequestMessage(String chatId,long lastAction) {
		IcolleagueProtocol.GetChatRequest.Builder builder = IcolleagueProtocol.GetChatRequest.newBuilder();
		builder.setChatId(chatId);
		// lastAction is a long passed through unchanged; this method applies no range or default
		// to it.
		builder.setLastAction(lastAction);
		// 封装请求
		IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
		requestBuilder.setGetChat(builder.build());

		// 组装消息，系统消息
		IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
		messageBuilder.setType(IcolleagueProtocol.MSG.GetChat_Request);
		int sequence = SequenceContext.getInstance().getNextRequestSequence();
		messageBuilder.setSequence(sequence);
		messageBuilder.setRequest(requestBuilder.build());

		return messageBuilder.build();
	}

}
