package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class InterActiveRequestTool {

	/**
	 * 向服务器发送消息id及其状态
	 */
	public static IcolleagueProtocol.Message buildRequestMessage(String messageId,
			IcolleagueProtocol.MessageRecord.MessageStatus messageStatus) {
		IcolleagueProtocol.InterActiveRequest.Builder builder = IcolleagueProtocol.InterActiveRequest.newBuilder();
		builder.setInterActiveId(messageId);
		builder.setMessageStatus(messageStatus);

		// 封装请求
		IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
		requestBuilder.setInterActive(builder.build());

		// 组装消息，系统消息
		IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
		messageBuilder.setType(IcolleagueProtocol.MSG.InterActive_Request);
		int sequence = SequenceContext.getInstance().getNextRequestSequence();
		messageBuilder.setSequence(sequence);
		messageBuilder.setRequest(requestBuilder.build());

		return messageBuilder.build();
	}
}
