/*
 * Unpacks a server response to a request to join a discussion group, taking the ApplyForJoinChat
 * part out of the response and reading its info field.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class ApplyForJoinChatResponseTool {
    /**
	 * 处理申请加入讨论组response
	 */
	public static void JoinChatResponse(IcolleagueProtocol.Message message) {
		// 取出传的数据
		IcolleagueProtocol.Response response = message.getResponse();
		IcolleagueProtocol.ApplyForJoinChatResponse joinChatResponse = response.getApplyForJoinChat();
		// response 返回的信息
		joinChatResponse.getInfo();
	}
}
