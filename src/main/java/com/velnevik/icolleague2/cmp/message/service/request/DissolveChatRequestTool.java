/*
 * Builds a DissolveChat_Request message for one chat id: the id goes into a DissolveChatRequest,
 * which is wrapped in a Request and then in a Message carrying the type and the next sequence from
 * SequenceContext.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class DissolveChatRequestTool {

	/**
	 * 解散群组
	 */
	public static IcolleagueProtocol.Message buildDissolveChatRequestMessage(String chatId) {
		IcolleagueProtocol.DissolveChatRequest.Builder builder = IcolleagueProtocol.DissolveChatRequest.newBuilder();
		builder.setChatId(chatId);
		// 封装请求
		IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
		requestBuilder.setDissolveChat(builder.build());

		// 组装消息，系统消息
		IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
		messageBuilder.setType(IcolleagueProtocol.MSG.DissolveChat_Request);
		// The sequence is drawn at build time and stays fixed in the returned immutable message.
		int sequence = SequenceContext.getInstance().getNextRequestSequence();
		messageBuilder.setSequence(sequence);
		messageBuilder.setRequest(requestBuilder.build());

		return messageBuilder.build();
	}

}
