package com.velnevik.icolleague2.cmp.message.service;

/**
 * Network-side request for a one-to-one chat, taking both the contact id and the IM id.
 */
public interface IPrivateChatControlNetService {

    /**
     * 发起单人聊天
     * @param contactId
     * @param contactImId
     */
    void sendPrivateChatRequest(String contactId, String contactImId);

}
