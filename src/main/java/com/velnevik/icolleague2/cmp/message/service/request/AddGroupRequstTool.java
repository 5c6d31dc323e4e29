/*
 * Builds the protocol message for a user's application to join a group chat.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.ApplyForJoinChatRequest;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MSG;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Request;

public class AddGroupRequstTool {
    //用户请求加群
    public static Message addGroup(String groupId, String additionalInfo) {
        ApplyForJoinChatRequest.Builder applyForJoinChatRequest = ApplyForJoinChatRequest.newBuilder();
        applyForJoinChatRequest.setChatId(groupId);
        applyForJoinChatRequest.setAdditionalInfo(additionalInfo);
        Request.Builder request = Request.newBuilder();
        request.setApplyForJoinChat(applyForJoinChatRequest.build());
        Message.Builder message = Message.newBuilder();
        message.setType(MSG.ApplyForJoinChat_Request);
        message.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        message.setRequest(request.build());
        return message.build();
    }
}
