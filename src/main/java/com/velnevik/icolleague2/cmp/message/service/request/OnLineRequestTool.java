/*
 * Builds the Online_Request message sent when coming online. It reads the cached token from
 * CacheUtil and the stored chat sync rows from ChatDBUtil. SynChatMessageFactory converts those
 * rows to protocol SynChatMessage entries. The token and the entries go into an OnlineRequest
 * inside a Request and a Message numbered by SequenceContext.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.SynChatMessageFactory;
import com.velnevik.icolleague2.cmp.message.service.vo.SynChatMessageVo;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;

import java.util.ArrayList;
import java.util.List;

public class OnLineRequestTool {
	/**
	 * 上线消息中携带token
	 */
	public static IcolleagueProtocol.Message buildOnLineRequestMessage() {
		//获取缓存中token
		String token = CacheUtil.getInstance().getToken();
		//获取synchat表中SynChatMessage
		ArrayList<SynChatMessageVo> list = ChatDBUtil.getInstance().querySynChatMessageList();
		//封装SynChatMessage
		List<IcolleagueProtocol.SynChatMessage> list_ = SynChatMessageFactory.getInstance().setSynChatMessageList(list);
		
		IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
		IcolleagueProtocol.OnlineRequest.Builder onBuilder=IcolleagueProtocol.OnlineRequest.newBuilder();
		onBuilder.setToken(token);
		
		// All converted entries are appended in the order the factory returns them.
		onBuilder.addAllSynChatMessage(list_);
		requestBuilder.setOnline(onBuilder.build());
		
		IcolleagueProtocol.Message.Builder messageBuilder=IcolleagueProtocol.Message.newBuilder();
		// The Request builder is passed directly; protobuf builds it at this point, so later
		// changes to requestBuilder do not reach the message.
		messageBuilder.setRequest(requestBuilder);
		messageBuilder.setType(IcolleagueProtocol.MSG.Online_Request);
		int sequence = SequenceContext.getInstance().getNextRequestSequence();
		messageBuilder.setSequence(sequence);
		return messageBuilder.build();
	}
}
