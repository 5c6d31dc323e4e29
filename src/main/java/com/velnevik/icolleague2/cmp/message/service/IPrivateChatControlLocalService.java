/*
 * Declares local creation of a one-to-one chat, returning its id.
 */
package com.velnevik.icolleague2.cmp.message.service;

public interface IPrivateChatControlLocalService {

    /**
     * 和联系人进行聊天
     * @return 聊天室id
     */
    String createPrivateChat();
}
