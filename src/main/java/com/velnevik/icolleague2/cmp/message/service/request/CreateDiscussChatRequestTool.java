/*
 * Builds a CreateChat request for a discussion-type chat from a list of member ids, using the next
 * request sequence.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.ChatType;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.CreateChatRequest;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MSG;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Request;

import java.util.List;

/**
 * <p>创建讨论组请求工具</p>
 */
public class CreateDiscussChatRequestTool {

    /**
     * <p>创建讨论组请求报文</p>
     *
     * @param memberList
     * @return
     */
    public static Message buildCreateGroupChatRequestMessage(List<String> memberList) {

        // The chat type is fixed to Discuss. This method sets no title or other settings.
        CreateChatRequest.Builder createChatRequest = CreateChatRequest.newBuilder();
        createChatRequest.setChatType(ChatType.Discuss);
        // The ids are copied in list order into the repeated user field.
        createChatRequest.addAllUser(memberList);

        Request.Builder requestBuilder = Request.newBuilder();
        requestBuilder.setCreateChat(createChatRequest.build());

        Message.Builder messageBuilder = Message.newBuilder();
        messageBuilder.setType(MSG.CreateChat_Request);
        // Each call takes the next request sequence, which gives every create request its own
        // number.
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(requestBuilder.build());

        return messageBuilder.build();
    }


}
