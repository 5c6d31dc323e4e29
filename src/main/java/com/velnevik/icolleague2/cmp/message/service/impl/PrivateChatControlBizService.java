/*
 * Holds one shared pair of private-chat helpers, a local service and a network service, behind a
 * lazily created singleton.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

public class PrivateChatControlBizService {
    private static PrivateChatControlBizService instance;

    private PrivateChatControlLocalService privateChatControlLocalService;
    private PrivateChatControlNetService privateChatControlNetService;

    private PrivateChatControlBizService() {
    }

    public static synchronized PrivateChatControlBizService getInstance() {
        if (instance == null) {
            instance = new PrivateChatControlBizService();
            // init runs inside the synchronized getInstance, so no caller can obtain the instance
            // before both helper services exist.
            instance.init();
        }

        return instance;
    }

    private void init() {
        privateChatControlLocalService = new PrivateChatControlLocalService();
        privateChatControlNetService = new PrivateChatControlNetService();
    }

    public PrivateChatControlLocalService getPrivateChatControlLocalService() {
        return privateChatControlLocalService;
    }

    public PrivateChatControlNetService getPrivateChatControlNetService() {
        return privateChatControlNetService;
    }
}
