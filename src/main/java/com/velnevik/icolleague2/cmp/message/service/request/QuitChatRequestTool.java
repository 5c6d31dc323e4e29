/*
 * Builds a QuitChat_Request message for the given chat id: a QuitChatRequest holding the id is
 * wrapped in a Request and then in a Message with the type and the next sequence from
 * SequenceContext.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class QuitChatRequestTool {
	/**
	 * 退出群聊
	 * */
	public static IcolleagueProtocol.Message BuildQuitChatRequest(String chatId) {
		IcolleagueProtocol.QuitChatRequest.Builder builder = IcolleagueProtocol.QuitChatRequest.newBuilder();
		// Only the chat id is set, and the request names no user.
		builder.setChatId(chatId);

		// 封装请求
		IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
		requestBuilder.setQuitChat(builder.build());

		// 组装消息，系统消息
		IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
		messageBuilder.setType(IcolleagueProtocol.MSG.QuitChat_Request);
		int sequence = SequenceContext.getInstance().getNextRequestSequence();
		messageBuilder.setSequence(sequence);
		messageBuilder.setRequest(requestBuilder.build());

		return messageBuilder.build();
	}
}
