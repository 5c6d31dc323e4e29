/*
 * Local storage side of chat room control. Each method either calls a SQLite helper singleton
 * (ChatDBUtil, MessageDBUtil, AttachDBUtil) directly, or first builds a MessageEntity or
 * AttachEntity through MessageFactory or AttachFactory and hands it to that helper's add method.
 * The helper's long result is returned unchanged. Message and attachment records are written by
 * separate calls that share an attachId; nothing in this class links them, orders them or undoes
 * one when the other fails. The class has no fields, so its methods share only the helper
 * singletons.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

import com.velnevik.icolleague2.cmp.message.model.ChatRoomVo;
import com.velnevik.icolleague2.cmp.message.service.IChatRoomControlLocalService;
import com.velnevik.icolleague2.cmp.message.service.entity.AttachEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageFactory;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.utils.FileUtil;

import java.io.File;
import java.util.List;

public class ChatRoomControlLocalService implements IChatRoomControlLocalService{

	@Override
	public void clearChatRoomBadgeNum(String chatId) {
		ChatDBUtil.getInstance().clearChatRoomBadgeNum(chatId);
	}
	
	@Override
	public long clearSysMessageBadgeNum() {
		// Passes back the long from MessageDBUtil.updateSysMessageBadgeNum unchanged; chat room
		// counts are handled separately by clearChatRoomBadgeNum.
		return MessageDBUtil.getInstance().updateSysMessageBadgeNum();
	}
	
	@Override
	public int getTotalBadgeNum() {
		// Sums the two tables' notice counts: for example, 3 from MessageDBUtil plus 5 from
		// ChatDBUtil gives 8. The int addition wraps if the sum passes Integer.MAX_VALUE.
		return MessageDBUtil.getInstance().queryTotalChatNoticeCount() + ChatDBUtil.getInstance().queryTotalChatNoticeCount();
	}
	
	@Override
	public ChatRoomVo getChatRoomById(String chatId){
		return ChatDBUtil.getInstance().queryChatRoomById(chatId);
	}
	
	/**
	 * Synchronized on this service instance, so threads reading the list through the same object
	 * run one after another. Calls made straight to ChatDBUtil are not covered by this lock.
	 */
	public synchronized List<ChatRoomUiVo> getFragmentChatRoomList(){
		return ChatDBUtil.getInstance().queryFragmentChatRoomList();
	}
	
	/**
	 * Builds a text MessageEntity carrying the temporary message id, send time and send status,
	 * then stores it. The result is whatever MessageDBUtil.addMessage returns.
	 */
	public long addTextMessage(String chatId,ChatEntityType chatType,String content,String tempMessageId,long sendTime,SendEntityStatus sendStatus){
		MessageEntity messageEntity = MessageFactory.getInstance().buildTextMessageEntity(chatId, chatType, content,tempMessageId,sendTime,sendStatus);
		return MessageDBUtil.getInstance().addMessage(messageEntity);
	}
	
	/**
	 * Same flow as addTextMessage, with the image's attachId, name, path and md5 carried in the
	 * entity; the attachment record itself is written by addImageAttach.
	 */
	public long addImageMessage(String chatId,ChatEntityType chatType,String attachId,String fileName,String filePath,String md5,String tempMessageId,long sendTime,SendEntityStatus sendStatus){
		MessageEntity imageMessageEntity = MessageFactory.getInstance().buildImageMessageEntity(chatId, chatType, attachId, 
				fileName, filePath, md5, tempMessageId,sendTime,sendStatus);
		return MessageDBUtil.getInstance().addMessage(imageMessageEntity);
	}

	public long addImageAttach(String attachId,String fileName,String filePath,String md5){
		AttachEntity attachEntity = AttachFactory.getInstance().buildImageAttachEntity(attachId, fileName, filePath, md5);
		return AttachDBUtil.getInstance().addAttach(attachEntity);
	}
	
	/**
	 * Unlike the image variant, the audio entity also carries voiceTime, which addAudioAttach
	 * passes to the attachment as well.
	 */
	public long addAudioMessage(String chatId,ChatEntityType chatType,String attachId,String fileName,String filePath,String md5,String voiceTime,String tempMessageId,long sendTime,SendEntityStatus sendStatus){
		MessageEntity audioMessageEntity= MessageFactory.getInstance().buildVoiceMessageEntity(chatId, chatType, attachId, 
				fileName, filePath, md5,voiceTime, tempMessageId,sendTime,sendStatus);
		return MessageDBUtil.getInstance().addMessage(audioMessageEntity);
	}
	
	/**
	 * Uses the generic buildAttachEntity rather than a type-specific builder, with voiceTime as
	 * its last argument.
	 */
	public long addAudioAttach(String attachId,String fileName,String filePath,String md5,String voiceTime){
		AttachEntity attachEntity = AttachFactory.getInstance().buildAttachEntity(attachId, fileName, filePath, md5, voiceTime);
		return AttachDBUtil.getInstance().addAttach(attachEntity);
	}
	
	public long addVideoMessage(String chatId,ChatEntityType chatType,String attachId,String fileName,String filePath,String md5,String tempMessageId,long sendTime,SendEntityStatus sendStatus){
		MessageEntity videoMessageEntity= MessageFactory.getInstance().buildVideoMessageEntity(chatId, chatType, attachId, 
				fileName, filePath, md5, tempMessageId,sendTime,sendStatus);
		return MessageDBUtil.getInstance().addMessage(videoMessageEntity);
	}
	
	/**
	 * Takes content but no file name, path or md5, so the expand message is built from attachId
	 * and content alone.
	 */
	public long addExpandMessage(String chatId,ChatEntityType chatType,String attachId,String tempMessageId,long sendTime,SendEntityStatus sendStatus,String content){
		MessageEntity expandMessageEntity = MessageFactory.getInstance().buildExpandMessageEntity(chatId, chatType, attachId, 
				tempMessageId,sendTime,sendStatus,content);
		return MessageDBUtil.getInstance().addMessage(expandMessageEntity);
	}
	
	public long addVideoAttach(String attachId,String fileName,String filePath,String md5){
		AttachEntity videoAttachEntity = AttachFactory.getInstance().buildVideoAttachEntity(attachId, fileName, filePath, md5);
		return AttachDBUtil.getInstance().addAttach(videoAttachEntity);
	}
	
	public long addExpandAttach(String attachId){
		AttachEntity attachEntity = AttachFactory.getInstance().buildExpandAttachEntity(attachId);
		return AttachDBUtil.getInstance().addAttach(attachEntity);
	}
	
	/**
	 * Hands the latest message's content, temp id, time, send status and mime type to ChatDBUtil
	 * to update that chat's record.
	 */
	public long updateChatRoom(String chatId,String content,String tempMessageId,long sendTime,SendEntityStatus sendStatus,MimeEntityType mimeEntityType){
		return ChatDBUtil.getInstance().updateChatRoom(chatId, content, tempMessageId, sendTime, sendStatus, mimeEntityType);
	}

	public long addFileMessage(String chatId, ChatEntityType chatType, String attachId, String fileName, String filePath, String md5,
							   String tempMessageId, long sendTime, SendEntityStatus sendStatus) {
		MessageEntity imageMessageEntity = MessageFactory.getInstance().buildFileMessageEntity(chatId, chatType, attachId, 
				fileName, filePath, md5, tempMessageId,sendTime,sendStatus);
		// A size of 0 from the factory triggers a fallback: the file at filePath is measured with
		// FileUtil.getFileSize and that size is stored instead. A nonzero size is kept.
		if(imageMessageEntity.getFileSize() == 0){
			imageMessageEntity.setFileSize(FileUtil.getFileSize(new File(filePath)));
		}
		return MessageDBUtil.getInstance().addMessage(imageMessageEntity);
	}

	public long addFileAttach(String attachId,String fileName,String filePath,String md5){
		AttachEntity attachEntity = AttachFactory.getInstance().buildFileAttachEntity(attachId, fileName, filePath, md5);
		return AttachDBUtil.getInstance().addAttach(attachEntity);
	}
}
