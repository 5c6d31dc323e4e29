/*
 * Builds a RescindMessage_Request message that names one message by chat id and message id,
 * wrapped in a RescindMessageRequest, then a Request, then a Message numbered by SequenceContext.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class RescindMessageRequestTool {

	public static IcolleagueProtocol.Message buildRescindMessageRequestMessage(String chatId, String msgId) {
		IcolleagueProtocol.RescindMessageRequest.Builder builder = IcolleagueProtocol.RescindMessageRequest.newBuilder();
		builder.setChatId(chatId);
		// Both ids are copied as given, and this method checks neither for null or empty.
		builder.setMsgId(msgId);
		// 封装请求
		IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
		requestBuilder.setRescindMessage(builder.build());

		// 组装消息，系统消息
		IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
		messageBuilder.setType(IcolleagueProtocol.MSG.RescindMessage_Request);
		int sequence = SequenceContext.getInstance().getNextRequestSequence();
		messageBuilder.setSequence(sequence);
		messageBuilder.setRequest(requestBuilder.build());

		return messageBuilder.build();
	}
}
