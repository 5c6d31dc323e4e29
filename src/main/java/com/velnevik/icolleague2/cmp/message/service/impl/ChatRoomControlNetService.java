/*
 * Network side of chat room control. Each implemented send method builds one protocol Message with
 * ChatSayRequestTool or SetReadIndicationTool and enqueues it on the IColleagueClient singleton's
 * FIRST queue. The methods return nothing, so no delivery result reaches the caller through them.
 * Image, voice, video and file sends are built identically through buildAttachRequestMessage with
 * empty content; only the attachId is passed, not the kind of attachment.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

import com.velnevik.icolleague2.cmp.message.service.IChatRoomControlNetService;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.QueueType;
import com.velnevik.icolleague2.cmp.message.service.request.ChatSayRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.SetReadIndicationTool;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 聊天室控制类
 *
 */
public class ChatRoomControlNetService implements IChatRoomControlNetService{
	
	
	@Override
	public void sendTextMessage(String chatId,String tempId,String content) {
		// Text goes through buildRequestMessage with content, tempId and chatId, and null as its
		// fourth argument.
		IcolleagueProtocol.Message textMessage = ChatSayRequestTool.buildRequestMessage(content, tempId, chatId, null);
		IColleagueClient.getInstance().sendMessage(textMessage, QueueType.FIRST);
	}
	
	
	@Override
	public void sendImageMessage(String chatId,String tempId,String attachId) {
		IcolleagueProtocol.Message imageMessage = ChatSayRequestTool.buildAttachRequestMessage(chatId, tempId, attachId, "");
		IColleagueClient.getInstance().sendMessage(imageMessage, QueueType.FIRST);
	}

	@Override
	public void sendVoiceMessage(String chatId,String tempId,String attachId) {
		IcolleagueProtocol.Message imageMessage = ChatSayRequestTool.buildAttachRequestMessage(chatId, tempId, attachId, "");
		IColleagueClient.getInstance().sendMessage(imageMessage, QueueType.FIRST);
	}
	
	@Override
	public void sendVideoMessage(String chatId,String tempId,String attachId) {
		IcolleagueProtocol.Message imageMessage = ChatSayRequestTool.buildAttachRequestMessage(chatId, tempId, attachId, "");
		IColleagueClient.getInstance().sendMessage(imageMessage, QueueType.FIRST);
	}
	
	@Override
	public void sendFileMessage(String chatId, String tempId, String attachId) {
		IcolleagueProtocol.Message imageMessage = ChatSayRequestTool.buildAttachRequestMessage(chatId, tempId, attachId, "");
		IColleagueClient.getInstance().sendMessage(imageMessage, QueueType.FIRST);
	}

	@Override
	public void sendAttachMessage(String chatId, String tempId, String attachId,
										  String content) {
		// The only attachment send that forwards caller-supplied content instead of an empty
		// string.
		IcolleagueProtocol.Message imageMessage = ChatSayRequestTool.buildAttachRequestMessage(chatId, tempId, attachId, content);
		IColleagueClient.getInstance().sendMessage(imageMessage, QueueType.FIRST);
	}

	@Override
	public void requestMessageList(String chatId, int count) {

	}

	@Override
	public void completionMessages(String chatId, String startMessageId,
								   String lastMessageId, String totalCount) {

	}

	@Override
	public void requestSetReadIndication(String chatId,IcolleagueProtocol.MessageRecord.Type type) {
		// Builds a cancel-badge indication for the given chat and record type and enqueues it on
		// the same FIRST queue used for chat messages.
		IcolleagueProtocol.Message removeChatBadge = SetReadIndicationTool.buildCancelChatBadgeIndicationMessage(chatId, type);
		IColleagueClient.getInstance().sendMessage(removeChatBadge, QueueType.FIRST);
	}
	
	
}
