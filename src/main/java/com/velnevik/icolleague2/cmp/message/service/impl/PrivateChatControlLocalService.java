/*
 * Local-side implementation of the private-chat interface; PrivateChatControlBizService creates
 * and hands it out.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

import com.velnevik.icolleague2.cmp.message.service.IPrivateChatControlLocalService;

public class PrivateChatControlLocalService implements IPrivateChatControlLocalService {
    @Override
    public String createPrivateChat() {
        return null;
    }
}
