/*
 * Handles the server's reply to a system message sync. On a true result flag it stores the server
 * time once per user, batch-saves the returned chat rooms and then their members, replays the
 * message records through process, and finally sends an online request; a false flag does nothing.
 * process dispatches each record on its numeric type. Chat message types go to
 * ChatingMessageIndicationTool, while room and member notices are parsed from JSON content into
 * MessageIndicationBean and applied through MessageIndicationTool. Read notices go to
 * SetMessageReadTool, and type 399 is stored and then passed to ThirdPartyMessageTool. Types 101
 * to 103 also broadcast intents so chat list or chat screens can react.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.bean.SetMessageReadBean;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.request.OnLineRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberFactory;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SynSysMessageResponseTool {
	public static void processSynSysMessageResponse(IcolleagueProtocol.Message message){
		
		//获取应答对象
		IcolleagueProtocol.Response response = message.getResponse();
		//成功标志
		boolean result = response.getResultFlag();
		if (result){    //表示同步成功
			
			//取出同步系统消息应答对象			
			IcolleagueProtocol.SynSysMessageResponse synSysMessageResponse = response.getSynSysMessage();
			
			//保存 消息服务返回的当前服务器时刻值
			if (TextUtils.isEmpty(CacheUtil.getInstance().getAppData(CacheUtil.getInstance().getUserId()+"synSysMessageResponse_serviceTime"))){
				// This runs only when nothing is cached under the user id plus
				// "synSysMessageResponse_serviceTime", so the first sync's server time is kept and
				// later syncs do not overwrite it.
				long servertime = synSysMessageResponse.getServerTime();
				// A server time of 0 counts as missing and is replaced by the device clock in
				// milliseconds.
				if (servertime == 0){
					servertime = System.currentTimeMillis();
				}
				CacheUtil.getInstance().saveAppData(CacheUtil.getInstance().getUserId()+"synSysMessageResponse_serviceTime", servertime+"");
			}
			
			
			//解析获取聊天室列表，并保存到数据库
			List<IcolleagueProtocol.Chat> chatList = synSysMessageResponse.getChatList();
			
			// A null or empty chat list skips both the room and the member writes.
			if (chatList != null && !chatList.isEmpty()){
				
				//聊天室信息
				List<ChatRoomEntity>  chatRoomEntityList = ChatFactory.getInstance().buildChatRoomList(chatList);
				//批量存储到     聊天室数据表
				ChatDBUtil.getInstance().batchAddChatRooms(chatRoomEntityList);
				
				//聊天室的群成员信息 
				List<ChatMemberEntity>  chatMemberEntityList =  new ArrayList<ChatMemberEntity>();
				List<IcolleagueProtocol.ChatMember> chatMemberList = null;
				// Members of every chat are collected into one list, so they go to the member
				// table in a single batch after the rooms are saved.
				for (IcolleagueProtocol.Chat chatVo : chatList) {
					
					//获取群成员信息
					chatMemberList = chatVo.getChatMemberList();
					
					// Chats without members add nothing to the batch.
					if (chatMemberList != null && !chatMemberList.isEmpty()){   //群成员信息不为空
						chatMemberEntityList.addAll(ChatMemberFactory.getInstance().buildChatMemberEntityList(chatMemberList));     //转换后的 群成员信息 
					}
				}
				
				//批量插入群成员表
				ChatMemberDBUtil.getInstance().batchAllChatMembers(chatMemberEntityList);
			}
			
			//获取消息记录列表
			List<IcolleagueProtocol.MessageRecord> messageRecordList = synSysMessageResponse.getMessageRecordList();
			//解析列表，并填充聊天记录表
			process(messageRecordList);

			//发送 上线消息  请求
			IcolleagueProtocol.Message onlineMessage = OnLineRequestTool.buildOnLineRequestMessage();
			// The online request is sent through NetWork only after the rooms are stored and every
			// record has been replayed.
			LogUtil.getInstance().info(LogLevel.INFO, "NetWork ->sendMessage() "+onlineMessage.toString());
			NetWork.getInstance().sendMessage(onlineMessage);
		}

	}
	
	/**
	 * A null list does nothing. Records run in list order with no catch, so an exception from one
	 * record, such as a failed parseInt inside MessageIndicationTool or malformed JSON content,
	 * stops the records after it.
	 */
	public static void process(List<IcolleagueProtocol.MessageRecord> messageRecordList){
		
		if (messageRecordList != null){
			for (IcolleagueProtocol.MessageRecord messageRecord : messageRecordList) {
				
				// Types not listed below fall to default and are dropped without notice.
				switch (messageRecord.getType().getNumber()) {
					// Types 1, 104, 200, 210, 300, 301, 302 and 310 all go to the same chat
					// message handler.
					case 1:
						ChatingMessageIndicationTool.processChatingMessageIndication(messageRecord);
						break;
						
					case 100:   //增加聊天室
						// Gson returns null for empty content, hence the null check on each parsed
						// bean.
						MessageIndicationBean messageIndicationBeanAddChat = new Gson().fromJson(messageRecord.getContent(), MessageIndicationBean.class);
						if (messageIndicationBeanAddChat != null){
							String chatId = messageIndicationBeanAddChat.getChatId();
							MessageIndicationTool.procerssAddChat(chatId);
						}	
						break;
						
					case 101:   //删除聊天室
						MessageIndicationBean messageIndicationBeanDeleteChat = new Gson().fromJson(messageRecord.getContent(), MessageIndicationBean.class);
						if (messageIndicationBeanDeleteChat != null){
							String chatId = messageIndicationBeanDeleteChat.getChatId();
							MessageIndicationTool.processRemoveChat(chatId);
							//发送 更新聊天列表 广播
							Intent intent = new Intent(Constants.getUpdateChatlistReceiverAction(ICContext.getInstance().getAndroidContext()));
							intent.putExtra("chatId", chatId);
				            ICContext.getInstance().getAndroidContext().sendBroadcast(intent);
						}
						break;
						
					case 102:   //解散聊天室
						MessageIndicationBean messageIndicationBeanDisbandChat = new Gson().fromJson(messageRecord.getContent(), MessageIndicationBean.class);
						if (messageIndicationBeanDisbandChat != null){
							String chatId = messageIndicationBeanDisbandChat.getChatId();
							MessageIndicationTool.processRemoveChat(chatId);
							//发送 更新聊天列表 广播
							Intent intent = new Intent(Constants.getUpdateChatlistReceiverAction(ICContext.getInstance().getAndroidContext()));
							intent.putExtra("chatId", chatId);
				            ICContext.getInstance().getAndroidContext().sendBroadcast(intent);
				            //发送 关闭聊天界面 的广播
							Intent chatIntent = new Intent(Constants.getCloseChatReceiverAction(ICContext.getInstance().getAndroidContext()));
							chatIntent.putExtra("chatId", chatId);
							ICContext.getInstance().getAndroidContext().sendBroadcast(chatIntent);
						}
						break;
						
					case 103:   //离开聊天室
						MessageIndicationBean messageIndicationBeanExitChat = new Gson().fromJson(messageRecord.getContent(), MessageIndicationBean.class);
						if (messageIndicationBeanExitChat != null){
							String chatId = messageIndicationBeanExitChat.getChatId();
							MessageIndicationTool.processRemoveChat(chatId);
							//发送 关闭聊天界面 的广播
							Intent intent = new Intent(Constants.getCloseChatReceiverAction(ICContext.getInstance().getAndroidContext()));
							intent.putExtra("chatId", chatId);
							ICContext.getInstance().getAndroidContext().sendBroadcast(intent);
						}
						break;
						
					case 104:
						ChatingMessageIndicationTool.processChatingMessageIndication(messageRecord);
						break;
						
					case 110:   //修改聊天室名称
						MessageIndicationBean messageIndicationBeanUpdateChat = new Gson().fromJson(messageRecord.getContent(), MessageIndicationBean.class);
						if (messageIndicationBeanUpdateChat != null){
							String chatId = messageIndicationBeanUpdateChat.getChatId();
							// For this type the bean's value field carries the new title.
							String title = messageIndicationBeanUpdateChat.getValue();
							MessageIndicationTool.processMotifyChatTitle(chatId, title);
						}
						break;
						
					case 111:   //成员删除或状态更新
						MessageIndicationBean messageIndicationBeanModifyMemberStatus = new Gson().fromJson(messageRecord.getContent(), MessageIndicationBean.class);
						if (messageIndicationBeanModifyMemberStatus != null){
							// The whole bean is passed on, and its value decides between deleting
							// the member and requesting it again.
							MessageIndicationTool.processModifyMemberStatus(messageIndicationBeanModifyMemberStatus);
						}
						break;
						
					case 112:   //聊天室 是否置顶设置
						MessageIndicationBean messageIndicationBeanModifyChatTop = new Gson().fromJson(messageRecord.getContent(), MessageIndicationBean.class);
						if (messageIndicationBeanModifyChatTop != null){
							String chatId = messageIndicationBeanModifyChatTop.getChatId();
							String value = messageIndicationBeanModifyChatTop.getValue();
							// The value stays a string here; parsing, and any
							// NumberFormatException, happen inside the called method.
							MessageIndicationTool.processModifyChatTop(chatId, value);
						}
						break;
						
					case 113:   //聊天室 可见设置修改
						MessageIndicationBean messageIndicationBeanModifyChatVisible = new Gson().fromJson(messageRecord.getContent(), MessageIndicationBean.class);
						if (messageIndicationBeanModifyChatVisible != null){
							String chatId = messageIndicationBeanModifyChatVisible.getChatId();
							String value = messageIndicationBeanModifyChatVisible.getValue();
							// Inside the called method, "0", "1" or any other number picks the
							// visibility flags.
							MessageIndicationTool.processModifyChatVisible(chatId, value);
						}
						break;
						
					case 114:   //聊天室 描述修改 
						MessageIndicationBean messageIndicationBeanModifyChatDesc = new Gson().fromJson(messageRecord.getContent(), MessageIndicationBean.class);
						if (messageIndicationBeanModifyChatDesc != null){
							String chatId = messageIndicationBeanModifyChatDesc.getChatId();
							String value = messageIndicationBeanModifyChatDesc.getValue();
							MessageIndicationTool.processModifyChatDesc(chatId, value);
						}
						break;
						
					case 115:   //管理/设置人员
						MessageIndicationBean messageIndicationBeanModifyMemberLevel = new Gson().fromJson(messageRecord.getContent(), MessageIndicationBean.class);
						if (messageIndicationBeanModifyMemberLevel != null){
							// The bean is passed whole, and its value is parsed there as the
							// member level.
							MessageIndicationTool.processModifyMemberLevel(messageIndicationBeanModifyMemberLevel);
						}
						break;
						
					case 120:   //设置消息已读
						// Read notices parse into SetMessageReadBean, whose id picks the message
						// and whose value must be positive.
						SetMessageReadBean setMessageReadBean = new Gson().fromJson(messageRecord.getContent(), SetMessageReadBean.class);
						if (setMessageReadBean != null){
							SetMessageReadTool.setMessageRead(setMessageReadBean);
						}
						break;
						
					case 200:
						ChatingMessageIndicationTool.processChatingMessageIndication(messageRecord);
						break;
					case 210:
						ChatingMessageIndicationTool.processChatingMessageIndication(messageRecord);
						break;
					case 300:
						ChatingMessageIndicationTool.processChatingMessageIndication(messageRecord);
						break;
					case 301:
						ChatingMessageIndicationTool.processChatingMessageIndication(messageRecord);
						break;
					case 302:
						ChatingMessageIndicationTool.processChatingMessageIndication(messageRecord);
						break;
					case 310:
						ChatingMessageIndicationTool.processChatingMessageIndication(messageRecord);
						break;
						
					case 399:   //第三方消息
						// The record is first stored in the message table, and then only its
						// content string goes to the third-party handler.
						ChatingMessageIndicationTool.addMsgToMsgTable(messageRecord);
						ThirdPartyMessageTool.processThirdPartyMessage(messageRecord.getContent());
						break;
					default:
						break;
				}
			}
		}
	}
}
