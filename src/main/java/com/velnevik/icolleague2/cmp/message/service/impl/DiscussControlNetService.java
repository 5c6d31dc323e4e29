/*
 * Sends a create-discussion request. sendDiscussChatRequest turns the member list into one
 * protocol Message via CreateDiscussChatRequestTool and enqueues it on the IColleagueClient FIRST
 * queue, returning without waiting for a reply.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

import com.velnevik.icolleague2.cmp.message.service.IDiscussControlNetService;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.QueueType;
import com.velnevik.icolleague2.cmp.message.service.request.CreateDiscussChatRequestTool;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.List;

public class DiscussControlNetService implements IDiscussControlNetService{

	@Override
	public void sendDiscussChatRequest(List<String> memberList) {
		IcolleagueProtocol.Message createGroupChatRequestMessage = CreateDiscussChatRequestTool.buildCreateGroupChatRequestMessage(memberList);
		IColleagueClient.getInstance().sendMessage(createGroupChatRequestMessage, QueueType.FIRST);
	}
}
