/*
 * Builds the CreateChat_Request message for a one-to-one chat: a CreateChatRequest holding only
 * the temporary id, the single colleague id and the Private chat type, wrapped in a Request and
 * then in a Message that takes its sequence from SequenceContext.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class CreatePrivateChatRequestTool {
	public static IcolleagueProtocol.Message buildCreatePrivateChatRequestMessage(
			String tempId,
			String colleagueId
			) {
	    // 创建请求
	    IcolleagueProtocol.CreateChatRequest.Builder createChatRequest = IcolleagueProtocol.CreateChatRequest.newBuilder();
	    
        createChatRequest.setTempId(tempId);
        // Only the colleague id is added as a user, and no title, description or searchability is
        // set, unlike the group builder.
        createChatRequest.addUser(colleagueId);
        createChatRequest.setChatType(IcolleagueProtocol.ChatType.Private); //单聊
        
        // 封装请求
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setCreateChat(createChatRequest.build());
        
        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.CreateChat_Request);
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(requestBuilder.build());
        
        return messageBuilder.build();
	}

}
