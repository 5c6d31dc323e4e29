/*
 * Handles the server's reply to a chat room change. When the result flag is true it broadcasts the
 * update-chat-list action, with no extras, on the app's Android context; a false flag is ignored
 * without any notice.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import android.content.Intent;

import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.Constants;

/**
 * 修改聊天室的服务器应答处理
 *
 */
public class ModifyChatResponseTool {
	
	public static void processModifyChatResponse(IcolleagueProtocol.Message message){
		
		IcolleagueProtocol.Response response = message.getResponse();
		boolean result=response.getResultFlag();
		
		if(result){   //表示修改聊天室成功
			//发送 修改成功 广播接收
			Intent intent = new Intent(Constants.getUpdateChatlistReceiverAction(ICContext.getInstance().getAndroidContext()));
			ICContext.getInstance().getAndroidContext().sendBroadcast(intent);
		}
		
	}
}
