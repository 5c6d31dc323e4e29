/*
 * Sends a create-group-chat request to the server: the request tool packs the group settings and
 * chosen members into a protocol message, and the shared client sends it on its FIRST queue.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

import com.velnevik.icolleague2.cmp.message.service.IGroupControlNetService;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.QueueType;
import com.velnevik.icolleague2.cmp.message.service.request.CreateGroupChatRequestTool;
import com.velnevik.icolleague2.cmp.mycontacts.model.ContactVo;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.List;

public class GroupControlNetService implements IGroupControlNetService {

    @Override
    public void sendGroupChatRequest(String groupName, int beSearched, boolean isTop, String desc, String tempId, List<ContactVo> memberList) {
        IcolleagueProtocol.Message message = CreateGroupChatRequestTool.buildCreateGroupChatRequestMessage(groupName, beSearched, isTop, desc, tempId, memberList);
        IColleagueClient.getInstance().sendMessage(message, QueueType.FIRST);
    }
}
