/*
 * Saves a group's details returned by the server and tells the UI to refresh. When the chat status
 * is non-zero, an existing local row is overwritten. A group not yet stored gets a new row whose
 * preview and count come from messages already saved for it, so messages that arrived before the
 * group details show up in its summary. Member rows are written whatever the status, then one
 * broadcast refreshes the chat list.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import android.content.Intent;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.model.ChatRoomVo;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageFactory;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class GetChatResponseTool {
   /**
    * 处理群信息响应
    */
   public static void processGetChatResponse(IcolleagueProtocol.Message message){
       // 取出message的response
       IcolleagueProtocol.Response response = message.getResponse();
       // 取出GetChatResponse
       IcolleagueProtocol.GetChatResponse getChat = response.getGetChat();
       // 取出chat
       IcolleagueProtocol.Chat chat = getChat.getChat();
       String chatId = chat.getChatId();
       // 更改存在状态
       Boolean isLocalExist = false;
       
       // 状态为0时不更新群表
       if (chat.getStatus() != 0) {
           // 更新群表
           ChatRoomVo chatRoomVo = ChatDBUtil.getInstance().queryChatRoomById(chatId);
           // The entity is built from the server's chat before branching, so both the update and
           // the insert start from the server's fields.
           ChatRoomEntity chatRoomEntity = ChatFactory.getInstance().buildChatRoomEntity(chat);
           // A null result or a row with an empty chat id both count as not stored locally.
           isLocalExist = chatRoomVo != null && !TextUtils.isEmpty(chatRoomVo.getChatId());
           if (isLocalExist) {
               // A send time of 0 falls back to the group's last-action time. For example,
               // sendTime 0 with lastAction 1700 stores 1700.
               if (chatRoomEntity.getSendTime() == 0) {
                   chatRoomEntity.setSendTime(chatRoomEntity.getLastAction());
               }
               ChatDBUtil.getInstance().updateChatRoom(chatRoomEntity);
           } else {
               // These are messages saved for this chat before its room row existed. One example
               // is records stored by the message indication path while its GetChat request was
               // outstanding.
               ArrayList<MessageUiVo> msgList = MessageDBUtil.getInstance().queryMessagesByChatId(chatId);
               if (!msgList.isEmpty()) {
                   // The first element supplies the preview fields. Which message that is depends
                   // on the order queryMessagesByChatId returns.
                   MessageUiVo msgUiVo = msgList.get(0);
                   chat.getChatMemberList();
                   chatRoomEntity.setSenderId(msgUiVo.getSenderId());
                   chatRoomEntity.setSenderName(msgUiVo.getSenderName());
                   chatRoomEntity.setContent(msgUiVo.getContent());
                   if(msgUiVo.getMimeType() != null){
                       chatRoomEntity.setMimeType(MessageFactory.getInstance().getMimeEntityType(
                               msgUiVo.getMimeType().getVlaue()));
                   }
                   // The same zero rule applies to the stored message: a send time of 0 falls back
                   // to lastAction.
                   if (msgUiVo.getSendTime() == 0) {
                       chatRoomEntity.setSendTime(chatRoomEntity.getLastAction());
                   } else {
                       chatRoomEntity.setSendTime(msgUiVo.getSendTime());
                   }
                   chatRoomEntity.setMessageId(msgUiVo.getMessageId());
                   chatRoomEntity.setSendStatus(MessageFactory.getInstance().getSendEntityStatus(
                           msgUiVo.getSendStatus().getVlaue()));
                   // The notice count is the number of stored messages for the chat. For example,
                   // three saved messages give a count of 3.
                   chatRoomEntity.setNoticeCount(msgList.size());
               }
               ChatDBUtil.getInstance().addChatRoom(chatRoomEntity);
           }
       }
       
       // 更新群成员表
       List<IcolleagueProtocol.ChatMember> chatMemberList = chat.getChatMemberList();
       // Members are written even when status is 0 and the room table was left untouched.
       List<ChatMemberEntity> chatMemberEntities = ChatMemberFactory.getInstance().buildChatMemberEntityList(
               chatMemberList);
       ChatMemberDBUtil.getInstance().batchAllChatMembers(chatMemberEntities);
       
       // 通知界面刷新群列表
       Intent intent = new Intent(Constants.getUpdateChatlistReceiverAction(ICContext.getInstance()
               .getAndroidContext()));
       // The broadcast is sent on every call, whether or not the room table changed.
       ICContext.getInstance().getAndroidContext().sendBroadcast(intent);
       
   }
}
