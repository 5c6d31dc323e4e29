/*
 * Turns a chat search reply into ChatRoomVo items that copy only each chat's id and title. Results
 * are kept in static fields instead of being returned, and each call replaces both lists, so a
 * newer search overwrites the previous results and an empty reply leaves an empty list.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import com.velnevik.icolleague2.cmp.message.model.ChatRoomVo;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.ArrayList;
import java.util.List;

public class SearchNetResponseTool { 
	
	private static List<IcolleagueProtocol.ChatForSearch> chatList;
	private static List<ChatRoomVo> chatRoomList;
	
	public static void searchNetResponse(IcolleagueProtocol.Message message){
		IcolleagueProtocol.Response response=message.getResponse();
		IcolleagueProtocol.SearchChatResponse searchResp=response.getSearchChat();
		chatRoomList = new ArrayList<ChatRoomVo>();
		//取出搜索到的聊天室列表
		chatList = searchResp.getChatList();
		for (int i = 0; i < chatList.size(); i++) {
			ChatRoomVo chatRoomVo = new ChatRoomVo();
			IcolleagueProtocol.ChatForSearch chatForSearch = chatList.get(i);
			chatRoomVo.setChatId(chatForSearch.getChatId());
			chatRoomVo.setTitle(chatForSearch.getTitle());
			chatRoomList.add(chatRoomVo);
		}
	}

}
