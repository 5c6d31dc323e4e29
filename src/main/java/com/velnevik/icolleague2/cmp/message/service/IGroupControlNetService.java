package com.velnevik.icolleague2.cmp.message.service;

import com.velnevik.icolleague2.cmp.mycontacts.model.ContactVo;

import java.util.List;

/**
 * Network-side request that creates a group chat from a title, type, flags and member list.
 */
public interface IGroupControlNetService {

    /**
     * 讨论组聊天
     * @param title
     * @param chatType
     * @param searchable
     * @param creator
     * @param menu
     * @param contactVos
     */
    void sendGroupChatRequest(String title, int chatType, boolean searchable, String creator, String menu,
                              List<ContactVo> contactVos);
}
