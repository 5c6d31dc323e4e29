/*
 * Stores a single group member returned by the server. The ChatMember inside the GetChatMember
 * response is converted to a ChatMemberEntity and added to the member table through
 * ChatMemberDBUtil.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberFactory;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class GetChatMemberResponseTool {
	/**
	 * 处理群成员更新响应
     */
	public static void processGetChatMemberResponse(IcolleagueProtocol.Message message) {
		//取出传的数据
		IcolleagueProtocol.Response response = message.getResponse();
		IcolleagueProtocol.GetChatMemberResponse getChatMemberResponse = response.getGetChatmember();
		//取出群成员
		IcolleagueProtocol.ChatMember chatmember = getChatMemberResponse.getChatmember();
		ChatMemberEntity chatMemberEntity = ChatMemberFactory.getInstance().buildChatMemberEntity(chatmember);
		// The member is added directly, with no check for an existing row at this level.
		ChatMemberDBUtil.getInstance().addChatMember(chatMemberEntity);

	}

}
