/*
 * Builds chat-room requests: a fetch of one chat's details, and a modify request that carries one
 * field change. The four ModifyChat helpers each set a single field (desc, title, top or
 * searchable) that buildModifyReqMessage can then wrap.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.GetChatRequest;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MSG;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.ModifyChat;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.ModifyChatRequest;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Request;

/**
 * <p>会话详情请求工具</p>
 */
public class ChatRoomDetailRequestTool {

    /**
     * <p>创建请求消息</p>
     *
     * @param chatId
     * @param lastAction
     * @return
     */
    public static Message buildReqMessage(String chatId, long lastAction) {
        // lastAction is passed through unchanged. Its meaning is decided by the server.
        GetChatRequest.Builder builder = GetChatRequest.newBuilder();
        builder.setChatId(chatId);
        builder.setLastAction(lastAction);

        Request.Builder getChatBuilder = Request.newBuilder();
        getChatBuilder.setGetChat(builder.build());

        Message.Builder messageBuilder = Message.newBuilder();
        messageBuilder.setType(MSG.GetChat_Request);
        // Each message takes the next request sequence, which lets a response be paired with its
        // request.
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(getChatBuilder.build());
        return messageBuilder.build();
    }

    /**
     * <p>动作 - 修改群介绍</p>
     *
     * @param value
     * @return
     */
    public static ModifyChat descBuilder(String value) {
        // The value is sent as text in the desc field.
        ModifyChat.Builder descBuilder = ModifyChat.newBuilder();
        descBuilder.setChatField(ModifyChat.ChatField.desc);
        descBuilder.setValue(value);
        return descBuilder.build();
    }

    /**
     * <p>动作 - 修改群标题</p>
     *
     * @param value
     * @return
     */
    public static ModifyChat titleBuilder(String value) {
        // The value is sent as text in the title field.
        ModifyChat.Builder titleBuilder = ModifyChat.newBuilder();
        titleBuilder.setChatField(ModifyChat.ChatField.title);
        titleBuilder.setValue(value);
        return titleBuilder.build();
    }

    /**
     * <p>动作 - 修改群置顶</p>
     *
     * @param value
     * @return
     */
    public static ModifyChat topBuilder(int value) {
        // The int is sent as decimal text. For example, 1 becomes "1" and 0 becomes "0".
        ModifyChat.Builder topBuilder = ModifyChat.newBuilder();
        topBuilder.setChatField(ModifyChat.ChatField.top);
        topBuilder.setValue(String.valueOf(value));
        return topBuilder.build();
    }

    /**
     * <p>动作 - 修改群可否被搜索</p>
     *
     * @param value
     * @return
     */
    public static ModifyChat searchableBuilder(int value) {
        // Converted to text the same way as in topBuilder. For example, 1 becomes "1".
        ModifyChat.Builder searchableBuilder = ModifyChat.newBuilder();
        searchableBuilder.setChatField(ModifyChat.ChatField.searchable);
        searchableBuilder.setValue(String.valueOf(value));
        return searchableBuilder.build();
    }


    /**
     * Adds exactly one ModifyChat entry to the repeated ModifyCaht field, so changing two fields
     * takes two messages with two sequence numbers.
     */
    public static Message buildModifyReqMessage(String chatId, ModifyChat action) {
        ModifyChatRequest.Builder modifyChatRequest = ModifyChatRequest.newBuilder();
        modifyChatRequest.setChatId(chatId);
        modifyChatRequest.addModifyCaht(action);

        Request.Builder getChatBuilder = Request.newBuilder();
        getChatBuilder.setModifyChat(modifyChatRequest.build());

        Message.Builder messageBuilder = Message.newBuilder();
        messageBuilder.setType(MSG.ModifyChat_Request);
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(getChatBuilder.build());
        return messageBuilder.build();
    }
}
