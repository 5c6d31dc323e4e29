/*
 * Stores group details pushed by the server. It takes the chat list from the message's indication,
 * turns each protocol Chat into a ChatRoomEntity through ChatFactory, and adds it to the local
 * chat table through ChatDBUtil. Chats are handled one row each, in list order.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.List;

public class ChatInfoIndicationTool {
    /**
     * 处理群信息indication
     */
    public static void processChatInfoIndication(IcolleagueProtocol.Message message) {

        // 群聊信息
        List<IcolleagueProtocol.Chat> chatList = message.getIndication().getChatInfo().getChatList();

        // 逐个存入群
        if (chatList != null && !chatList.isEmpty()) {
            // A missing or empty list writes nothing. Each entry is added on its own, with no
            // de-duplication at this level.
            for (IcolleagueProtocol.Chat chatVo : chatList) {
                ChatRoomEntity chatRoomEntity = ChatFactory.getInstance().buildChatRoomEntity(chatVo);
                ChatDBUtil.getInstance().addChatRoom(chatRoomEntity);
            }
        }
    }
}
