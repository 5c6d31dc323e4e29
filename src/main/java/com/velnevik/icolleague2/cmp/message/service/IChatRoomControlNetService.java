package com.velnevik.icolleague2.cmp.message.service;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 接口功能：发送消息接口
 */
public interface IChatRoomControlNetService {

    /**
     * 发送文本消息
     * @param chatId 聊天室id
     * @param tempId 临时id
     * @param content 消息内容
     */
    void sendTextMessage(String chatId, String tempId, String content);

    /**
     * 发送文件消息
     * @param chatId 聊天室id
     * @param tempId 临时id
     * @param content 消息内容
     */
    void sendFileMessage(String chatId, String tempId, String content);

    /**
     * 发送图片消息
     * @param chatId 聊天室id
     * @param tempId 临时id
     * @param content 消息内容
     */
    void sendImageMessage(String chatId, String tempId, String content);

    /**
     * 发送视频消息
     * @param chatId 聊天室id
     * @param tempId 临时id
     * @param content 消息内容
     */
    public void sendVideoMessage(String chatId, String tempId, String content);
    /**
     * 发送录音消息
     * @param chatId 聊天室id
     * @param tempId 临时id
     * @param content 消息内容
     */
    void sendVoiceMessage(String chatId, String tempId, String content);

    /**
     * 发送上传附件消息
     * @param chatId 聊天室id
     * @param tempId 临时id
     * @param attachId 附件id
     * @param content 消息内容
     */
    void sendAttachMessage(String chatId, String tempId, String attachId, String content);

    /**
     * 按照个数获取历史聊天记录
     * @param chatId 聊天室id
     * @param number 个数
     */
    void requestMessageList(String chatId, int number);

    /**
     * 设置聊天已读消息的ID和类型
     * @param chatId 聊天室id
     * @param messageType 消息类型
     */
    void requestSetReadIndication(String chatId, IcolleagueProtocol.MessageRecord.Type messageType);

    /**
     * 补全消息
     * @param chatId
     * @param lastMessageId
     * @param tempId
     * @param content
     */
    public void completionMessages(String chatId, String lastMessageId, String tempId, String content);

}
