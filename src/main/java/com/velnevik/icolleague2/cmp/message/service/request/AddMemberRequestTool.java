/*
 * Builds the protocol request that adds contacts to an existing chat.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.cmp.mycontacts.model.ContactVo;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.AddMemberRequest;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MSG;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Request;

import java.util.ArrayList;

public class AddMemberRequestTool {
    /**
     * One userId entry is added for each ContactVo, in list order, taken from getContactId. For
     * example, three contacts give three userId values. An empty list gives a request with only
     * chatId set. Each call takes a new request sequence.
     */
    public static Message buildRequestBuild(String chatId, ArrayList<ContactVo> user){
        AddMemberRequest.Builder addMemberRequest = AddMemberRequest.newBuilder();
        addMemberRequest.setChatId(chatId);
        for(ContactVo vo : user){
            String userId = vo.getContactId();
            addMemberRequest.addUserId(userId);
        }
        Request.Builder request = Request.newBuilder();
        request.setAddMember(addMemberRequest.build());
        Message.Builder message = Message.newBuilder();
        message.setType(MSG.AddMember_Request);
        int sequence = SequenceContext.getInstance().getNextRequestSequence();
        message.setSequence(sequence);
        message.setRequest(request.build());
        return message.build();
    }
}
