/*
 * Applies chat room notices from the server to the local database. Adding a room does not write
 * locally; it sends a request for the room's details through IColleagueClient. Removal, title,
 * visibility, pin and description changes write straight to the chat room table through
 * ChatDBUtil. Member notices either update or delete rows through ChatMemberDBUtil, or ask the
 * server for the member again. Every method is static and keeps no state. Numeric values arrive as
 * strings and go through Integer.parseInt, so a non-numeric value throws NumberFormatException to
 * the caller.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import android.content.ContentValues;

import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.entity.MemberEntityLevel;
import com.velnevik.icolleague2.cmp.message.service.request.GetChatMemberRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.GetChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class MessageIndicationTool {

	/**
	 * 添加聊天室
	 * @param chatId
	 */
	public static void procerssAddChat(String chatId){
		
		//构建 获取聊天室详细信息的请求
		IcolleagueProtocol.Message message = GetChatRequestTool.buildGetChatRequestMessage(chatId, 0L);
		//然后发送
		IColleagueClient.getInstance().sendMessage(message);
	}
	
	/**
	 * 删除聊天室
	 * @param chatId
	 */
	public static void processRemoveChat(String chatId){
		//执行删除
		ChatDBUtil.getInstance().deleteChatRoom(chatId);
		// The room's member rows are removed as well, so neither table keeps the chatId after
		// removal.
		ChatMemberDBUtil.getInstance().deleteAllChatMember(chatId);
	}
	
	/**
	 * 修改聊天室的标题
	 * @param chatId
	 * @param title
	 */
	public static void processMotifyChatTitle(String chatId,String title){
		//修改
		ContentValues values=new ContentValues();
		values.put("title", title);
		ChatDBUtil.getInstance().updateChatRoom(chatId, values);
	}
	
	/**
	 * 聊天室 可见设置修改
	 * @param chatId
	 * @param value  0:不可见  1:内部可见  其他:内外均可见
	 */
	public static void processModifyChatVisible(String chatId,String value){
		
		//修改
		ContentValues values=new ContentValues();
		
		// For example, "0" gives is_visible 0 and visible_to_outer 0, and "1" gives 1 and 0. Any
		// other number, such as "2" or "-1", gives 1 and 1.
		int nValue = Integer.parseInt(value);
		if (0 == nValue){
			values.put("is_visible", 0);
			values.put("visible_to_outer", 0);
		}else if (1 == nValue){
			values.put("is_visible", 1);
			values.put("visible_to_outer", 0);
		}else{
			values.put("is_visible", 1);
			values.put("visible_to_outer", 1);
		}
		
		ChatDBUtil.getInstance().updateChatRoom(chatId, values);
	}
	
	/**
	 * 聊天室 是否置顶设置
	 * @param chatId
	 * @param value
	 */
	public static void processModifyChatTop(String chatId,String value){
	
		//修改
		ContentValues values=new ContentValues();
		// The parsed number is stored without a range check, so any integer reaches is_top.
		int isTop=Integer.parseInt(value);
		values.put("is_top", isTop);
		ChatDBUtil.getInstance().updateChatRoom(chatId, values);
	}
	
	/**
	 * 聊天室 描述修改
	 * @param chatId
	 * @param desc
	 */
	public static void processModifyChatDesc(String chatId,String desc){
		
		//修改
		ContentValues values=new ContentValues();
		values.put("introduction", desc);
		ChatDBUtil.getInstance().updateChatRoom(chatId, values);
	}
	
	/**
	 *   聊天室 成员  设置/管理修改
	 *    value   用户的成员等级 群主/管理员/成员
	 * @param messageIndicationBean
	 */
	public static void processModifyMemberLevel(MessageIndicationBean messageIndicationBean){
		
		String chatId=messageIndicationBean.getChatId();
		String userId=messageIndicationBean.getUserId();
		String status=messageIndicationBean.getValue();
		int level=Integer.parseInt(status);
		
		//设置/管理
		ContentValues values=new ContentValues();
		
		// The level is compared against the enum's numeric values, and anything other than OWNER
		// or ADMIN, including unknown numbers, is stored as LEAGUER.
		if(MemberEntityLevel.OWNER.getValue() == level){   //群主
			values.put("member_level", MemberEntityLevel.OWNER.getValue());
		}else if(MemberEntityLevel.ADMIN.getValue() == level){   //管理员
			values.put("member_level", MemberEntityLevel.ADMIN.getValue());
		}else{
			values.put("member_level", MemberEntityLevel.LEAGUER.getValue());    //成员
		}
		
		ChatMemberDBUtil.getInstance().updateChatMember(values, userId, chatId);
	}
	
	/**
	 * 聊天室成员 删除 或者 状态更新 
	 * @param messageIndicationBean  value为0时删除成员，否则重新获取该成员信息
	 */
	public static void processModifyMemberStatus(MessageIndicationBean messageIndicationBean){
		
		String chatId=messageIndicationBean.getChatId();
		String contactId=messageIndicationBean.getUserId();
		String status=messageIndicationBean.getValue();
		//根据状态   0：删除      其他：成员状态更新   
		int type=Integer.parseInt(status);
		
		// Only 0 deletes the local row; any other number leaves the row as it is and sends a
		// request for that member's details instead.
		if(type == 0){       //成员被删除
			//执行删除
			ChatMemberDBUtil.getInstance().deleteChatMember(chatId,contactId);
		}else{
			//则重新拉取群成员信息
			IcolleagueProtocol.Message message = GetChatMemberRequestTool.buildGetChatMemberRequestMessage(chatId, contactId);
			IColleagueClient.getInstance().sendMessage(message);
		}
	}
}
