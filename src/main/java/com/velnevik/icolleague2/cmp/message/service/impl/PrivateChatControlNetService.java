/*
 * Sends a create-private-chat request. The request tool builds the message from a temporary id and
 * the other colleague's id, and the shared client sends it on its FIRST queue.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

import com.velnevik.icolleague2.cmp.message.service.IPrivateChatControlNetService;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.QueueType;
import com.velnevik.icolleague2.cmp.message.service.request.CreatePrivateChatRequestTool;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class PrivateChatControlNetService implements IPrivateChatControlNetService {
    @Override
    public void sendPrivateChatRequest(String tempId, String colleagueId) {
        // tempId goes into the request with colleagueId, so the caller can match the later server
        // reply.
        IcolleagueProtocol.Message message = CreatePrivateChatRequestTool.buildCreatePrivateChatRequestMessage(tempId, colleagueId);
        IColleagueClient.getInstance().sendMessage(message, QueueType.FIRST);
    }
}
