/*
 * Builds a fixed two-entry list of chat room view objects, each filled with literal id, title,
 * content, send time and avatar path, for callers that need chat room rows.
 */
package com.velnevik.icolleague2.cmp.message.test;

import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;

import java.util.ArrayList;
import java.util.List;

public class MessageDataBiz {

	public static List<ChatRoomUiVo> getChatRoomList() {
		List<ChatRoomUiVo> chatList = new ArrayList<ChatRoomUiVo>();

		ChatRoomUiVo chatRoomUiVo = new ChatRoomUiVo();
		chatRoomUiVo.setChatId("0");
		chatRoomUiVo.setTitle("通知消息");
		chatRoomUiVo.setContent("xx 请求加你为好友");
		// Send times come from the clock when the method runs, so they change on every call.
		chatRoomUiVo.setSendTime(System.currentTimeMillis());
		chatRoomUiVo.setHeadPicPath("http://www.c168c.com/images/attachement/jpg/site132/20110302/0016ecaae7b30ed8449e1c.jpg");
		chatList.add(chatRoomUiVo);
		
		ChatRoomUiVo chatRoomUiVo1 = new ChatRoomUiVo();
		chatRoomUiVo1.setChatId("1");
		chatRoomUiVo1.setTitle("马云");
		chatRoomUiVo1.setContent("我丑我自信，有钱就是任性，你想怎么着?");
		// The second entry is stamped 5*1000 ms, five seconds, before the first, so it reads as
		// the older message.
		chatRoomUiVo1.setSendTime(System.currentTimeMillis()-5*1000);
		chatRoomUiVo1.setHeadPicPath("http://p.3761.com/pic/73431416361858.jpg");
		chatList.add(chatRoomUiVo1);

		return chatList;
	}

}
