/*
 * Declares local creation of a group chat, returning its id.
 */
package com.velnevik.icolleague2.cmp.message.service;

public interface IGroupControlLocalService {

    /**
     * 创建讨论组聊天
     * @return 讨论组聊天ID号
     */
    String createGroupChat();
}
