/*
 * Builds the protocol message that asks the server to create a colleague group chat. The method
 * fills a CreateChatRequest with the title, searchability, pin flag, description, temporary id and
 * member ids. It wraps that in a Request, then puts the Request into a Message typed
 * CreateChat_Request with the next sequence from SequenceContext.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.cmp.mycontacts.model.ContactVo;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.List;

public class CreateGroupChatRequestTool {
	/**
	 * 
	 * @param contactVos 可空
	 */
	public static IcolleagueProtocol.Message buildCreateGroupChatRequestMessage(
			String groupName,
			int searchable,
			boolean isTop,
			String introduce,
			String tempId,            
			List<ContactVo> contactVos) {
		
		// 创建请求
	    IcolleagueProtocol.CreateChatRequest.Builder createChatRequest = IcolleagueProtocol.CreateChatRequest.newBuilder();
	    
	    createChatRequest.setTitle(groupName);
	    // searchable must be a number defined by Chat.Searchable, because protobuf's valueOf
	    // returns null for any other number and the setter does not accept null.
	    createChatRequest.setSearchable(IcolleagueProtocol.Chat.Searchable.valueOf(searchable));
	    createChatRequest.setIsTop(isTop);
	    createChatRequest.setDesc(introduce);
	    createChatRequest.setTempId(tempId);
        
		//添加群成员
		if (contactVos != null && !contactVos.isEmpty()) {
			for (int i = 0; i < contactVos.size(); i++) {
				// Entries that are null or have an empty contact id are skipped, so a list of
				// three contacts with one blank id adds two users; a null or empty list adds none.
				if (contactVos.get(i) != null && !TextUtils.isEmpty(contactVos.get(i).getContactId())) {
					createChatRequest.addUser(contactVos.get(i).getContactId());
				}
			}
		}
	    
        
        createChatRequest.setChatType(IcolleagueProtocol.ChatType.Colleague); //同事群
        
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
