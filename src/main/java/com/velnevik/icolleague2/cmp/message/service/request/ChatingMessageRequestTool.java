/*
 * Builds the request for a chat's message history. The window is given by startTime, midTime and
 * endTime, along with the requested count, the caller's local message count and the chat id.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.ChatingMessageRequest;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MSG;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Request;

public class ChatingMessageRequestTool {

    /**
     * The order of the setter calls does not matter. Each field is copied unchanged into
     * ChatingMessageRequest, and the sequence number is taken before the request is attached.
     */
    public static Message buildChatingMessageRequest(long startTime, long endTime, long midTime, int count, int localCount, String chatId) {
        ChatingMessageRequest.Builder chatingMessageRequestBuilder = IcolleagueProtocol.ChatingMessageRequest.newBuilder();
        chatingMessageRequestBuilder.setChatId(chatId);
        chatingMessageRequestBuilder.setCount(count);
        chatingMessageRequestBuilder.setEndTime(endTime);
        chatingMessageRequestBuilder.setLocalCount(localCount);
        chatingMessageRequestBuilder.setMidTime(midTime);
        chatingMessageRequestBuilder.setStartTime(startTime);
        Request.Builder requestBuilder = Request.newBuilder();
        requestBuilder.setChatingMessage(chatingMessageRequestBuilder.build());

        Message.Builder messageBuilder = Message.newBuilder();
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setType(MSG.ChatingMessage_Request);
        messageBuilder.setRequest(requestBuilder.build());
        return messageBuilder.build();
    }
}
