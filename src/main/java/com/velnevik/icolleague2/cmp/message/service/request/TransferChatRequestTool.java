/*
 * Builds the protobuf request that hands a chat over to another user: a TransferChatRequest with
 * the chat id and target user id, wrapped in a Request and a Message of type TransferChat_Request.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 转移群主
 *
 *
 */
public class TransferChatRequestTool {
    /**
     * The chatId and userId are copied through unchanged. Each call uses up one sequence number
     * from SequenceContext.
     */
    public static IcolleagueProtocol.Message buildTransferChatRequest(String chatId, String userId) {
        IcolleagueProtocol.TransferChatRequest.Builder builder = IcolleagueProtocol.TransferChatRequest.newBuilder();
        builder.setChatId(chatId);
        builder.setUserId(userId);

        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        // Protobuf builds the nested builder on the spot here, so both ids must already be set on
        // it.
        requestBuilder.setTransferChat(builder);

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setRequest(requestBuilder);
        // The sequence comes from the shared request counter, which lets a reply be matched to
        // this message.
        int nextRequestSequence = SequenceContext.getInstance().getNextRequestSequence();
        messageBuilder.setSequence(nextRequestSequence);
        messageBuilder.setRequest(requestBuilder.build());
        messageBuilder.setType(IcolleagueProtocol.MSG.TransferChat_Request);

        return messageBuilder.build();
    }
}
