package com.velnevik.icolleague2.cmp.message.service;

import com.velnevik.icolleague2.cmp.message.model.ChatRoomVo;

/**
 * Local-side chat room operations that work on stored data rather than sending network requests.
 */
public interface IChatRoomControlLocalService {

    /**
     * 获取聊天室信息
     * @param chatId
     * @return
     */
    ChatRoomVo getChatRoomById(String chatId);

    /**
     * 清除聊天室未读消息数
     * @param chatId
     */
    void clearChatRoomBadgeNum(String chatId);

    /**
     * 获取所有聊天室未读消息数
     * @return
     */
    int getTotalBadgeNum();

    /**
     * 清除系统消息
     * @return
     */
    long clearSysMessageBadgeNum();


}
