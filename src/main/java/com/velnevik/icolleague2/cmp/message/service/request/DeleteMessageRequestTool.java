/*
 * Builds a DeleteMessage_Request message naming a chat and the ids of the messages to delete in
 * it. The request is wrapped in a Request and a Message that takes the next sequence from
 * SequenceContext.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.List;

public class DeleteMessageRequestTool {
	public static IcolleagueProtocol.Message buildDeleteMessageRequestMessage(String chatId,
			List<String> msgIds) {
		IcolleagueProtocol.DeleteMessageRequest.Builder builder = IcolleagueProtocol.DeleteMessageRequest.newBuilder();
		builder.setChatId(chatId);
		// A null or empty list leaves the message id list empty instead of passing it to
		// addAllMsgId; duplicate ids are kept as given.
		if (msgIds != null && !msgIds.isEmpty()) {
			builder.addAllMsgId(msgIds);
		}

		// 封装请求
		IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
		requestBuilder.setDeleteMessage(builder.build());

		// 组装消息，系统消息
		IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
		messageBuilder.setType(IcolleagueProtocol.MSG.DeleteMessage_Request);
		int sequence = SequenceContext.getInstance().getNextRequestSequence();
		messageBuilder.setSequence(sequence);
		messageBuilder.setRequest(requestBuilder.build());

		return messageBuilder.build();
	}
}
