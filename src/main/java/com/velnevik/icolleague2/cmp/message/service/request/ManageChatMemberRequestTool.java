/*
 * Builds a ManageChatMember_Request message for one user in one chat with the given management
 * type, wrapped in a Request and then in a Message.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class ManageChatMemberRequestTool {
	public static IcolleagueProtocol.Message buildRequestBuild(final IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType type,
			final String userId, final String chatId,final int sequence) {
		final IcolleagueProtocol.ManageChatMemberRequest.Builder builder = IcolleagueProtocol.ManageChatMemberRequest.newBuilder();
		builder.setChatId(chatId);
		builder.setUserId(userId);
		builder.setManageChatMemberType(type);
		// 封装请求
		final IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
		requestBuilder.setManageChatMember(builder.build());
		// 组装消息
		final IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
		messageBuilder.setType(IcolleagueProtocol.MSG.ManageChatMember_Request);
		// Unlike most builders here, this one takes its sequence from the caller rather than from
		// SequenceContext, so the caller decides its value and any reuse.
		messageBuilder.setSequence(sequence);
		messageBuilder.setRequest(requestBuilder.build());
		return messageBuilder.build();
	}
}
