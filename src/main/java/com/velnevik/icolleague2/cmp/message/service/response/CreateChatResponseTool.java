/*
 * Applies the server's answer to a create-chat request according to the chat type. Colleague
 * groups and discussion groups are stored the same way: a chat room row followed by all member
 * rows. Private chats store nothing here. Instead, the temporary chat id the client used is paired
 * with the server's real chat id and handed to DelayMessagesProcessTask. Any other chat type is
 * ignored.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import com.velnevik.icolleague2.cmp.message.service.core.DelayMessagesProcessTask;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberFactory;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

import java.util.List;

public class CreateChatResponseTool {
    
    public static void processCreateChatResponse(IcolleagueProtocol.Message message) {
        // 取出传的数据
        IcolleagueProtocol.Response response = message.getResponse();
        IcolleagueProtocol.CreateChatResponse createChatResponse = response.getCreateChat();
        IcolleagueProtocol.Chat chat = createChatResponse.getChat();
        IcolleagueProtocol.ChatType chatType = chat.getChatType();

        // The constant sits on the left of equals, so a null chat type falls through every branch
        // without throwing.
        if (IcolleagueProtocol.ChatType.Colleague.equals(chatType)) { // 同事群
            processColleagueCreateChatResponse(chat);
            LogUtil.getInstance().info(LogLevel.DEBUG, "处理同事群创建");
        } else if (IcolleagueProtocol.ChatType.Discuss.equals(chatType)) { // 讨论组
            processDiscussCreateChatResponse(chat);
            LogUtil.getInstance().info(LogLevel.DEBUG, "处理讨论组创建");
        } else if (IcolleagueProtocol.ChatType.Private.equals(chatType)) { // 私聊
            processPrivateCreateChatResponse(chat);
            LogUtil.getInstance().info(LogLevel.DEBUG, "处理私聊创建");
        }
    }

    private static void processPrivateCreateChatResponse(IcolleagueProtocol.Chat chat) {
        // 更新此次聊天的ChatId
        String tempChatId = chat.getTempId();
        String chatId = chat.getChatId();
        // Both ids are passed to the task, which is started with execute.
        new DelayMessagesProcessTask(tempChatId, chatId).execute();
    }

    /**
     * 处理同事群创建
     */
    private static void processColleagueCreateChatResponse(IcolleagueProtocol.Chat chat) {

        // 入群表
        ChatRoomEntity chatRoomEntity = ChatFactory.getInstance().buildChatRoomEntity(chat);
        // A searchable value whose number is 2 stores the room as outer-visible; every other
        // number stores false. This overrides whatever the factory set.
        chatRoomEntity.setOuterVisible(chat.getSearchable().getNumber() == 2 ? true : false);
        ChatDBUtil.getInstance().addChatRoom(chatRoomEntity);

        // 入群成员表
        List<IcolleagueProtocol.ChatMember> chatMemberList = chat.getChatMemberList();
        List<ChatMemberEntity> chatMemberEntities = ChatMemberFactory.getInstance().buildChatMemberEntityList(
                chatMemberList);
        // Members are written in one batch, after the room row has been added.
        ChatMemberDBUtil.getInstance().batchAllChatMembers(chatMemberEntities);
    }
    
    private static void processDiscussCreateChatResponse(IcolleagueProtocol.Chat chat) {
        // Discussion groups take exactly the colleague path, including the searchable check and
        // the member batch.
        processColleagueCreateChatResponse(chat);
    }
}
