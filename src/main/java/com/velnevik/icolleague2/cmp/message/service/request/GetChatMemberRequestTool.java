/*
 * Builds a GetChatMember_Request message that asks for a member of a chat. The chat id and a user
 * id go into a GetChatMemberRequest, which is wrapped in a Request under the getChatmember field
 * and then put into a Message with the next sequence from SequenceContext.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class GetChatMemberRequestTool {
	/**
	 * 获取群成员
	 */
	public static IcolleagueProtocol.Message buildGetChatMemberRequestMessage(String chatId,String userId) {
		IcolleagueProtocol.GetChatMemberRequest.Builder builder = IcolleagueProtocol.GetChatMemberRequest.newBuilder();
		builder.setChatId(chatId);
		builder.setUserId(userId);
		// 封装请求
		IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
		requestBuilder.setGetChatmember(builder.build());

		// 组装消息，系统消息
		IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
		messageBuilder.setType(IcolleagueProtocol.MSG.GetChatMember_Request);
		int sequence = SequenceContext.getInstance().getNextRequestSequence();
		messageBuilder.setSequence(sequence);
		messageBuilder.setRequest(requestBuilder.build());

		return messageBuilder.build();
	}
}
