/*
 * Lazily built singleton that gives UI code one access point to six business service singletons.
 * The first getInstance() call creates the object and then runs init(), which stores the reference
 * each service's own getInstance() returns. The getters only return those stored references.
 * getInstance() is synchronized and init() finishes inside it, so callers on other threads never
 * get the context with fields unset.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import com.velnevik.icolleague2.cmp.message.service.impl.ChatRoomControlBizService;
import com.velnevik.icolleague2.cmp.message.service.impl.DiscussControlBizService;
import com.velnevik.icolleague2.cmp.message.service.impl.GroupControlBizService;
import com.velnevik.icolleague2.cmp.message.service.impl.MessageManagerService;
import com.velnevik.icolleague2.cmp.message.service.impl.PingControlBizService;
import com.velnevik.icolleague2.cmp.message.service.impl.PrivateChatControlBizService;

/**
 * @Title: UIControlBizServiceContext
 * @Description UI交互层上下文，提供UI业务接口的获取静态方法。
 */
public class UIControlBizServiceContext {
    private static UIControlBizServiceContext instance;

    //两人聊天业务类
    private PrivateChatControlBizService chatControlBizService;
    //讨论组业务类
    private DiscussControlBizService discussControlBizService;
    //ping业务类
    private PingControlBizService pingControlBizService;
    //消息管理业务类
    private MessageManagerService messageManagerService;
    //聊天室
    private ChatRoomControlBizService chatRoomControlBizService;
    //群组
    private GroupControlBizService groupControlBizService;

    /**
     * Private, so getInstance() is the only way to get an instance and init() always runs once.
     */
    private UIControlBizServiceContext() {

    }

    public static synchronized UIControlBizServiceContext getInstance() {
        if (instance == null) {
            instance = new UIControlBizServiceContext();
            // Keep init() free of calls back into this getInstance(). The instance is already
            // assigned here, so such a call on the same thread would get it back with its fields
            // still null.
            instance.init();
        }
        return instance;
    }

    /**
     * Each field keeps the reference fetched at this moment; later getter calls return that same
     * reference without asking the service again.
     */
    private void init() {
        chatControlBizService = PrivateChatControlBizService.getInstance();
        discussControlBizService = DiscussControlBizService.getInstance();
        pingControlBizService = PingControlBizService.getInstance();
        messageManagerService = MessageManagerService.getInstance();
        chatRoomControlBizService = ChatRoomControlBizService.getInstance();
        groupControlBizService = GroupControlBizService.getInstance();
    }

    /**
     * 获取两人聊天的业务类
     *
     * @return PrivateChatControlBizService
     */
    public PrivateChatControlBizService getChatControlBizService() {
        return chatControlBizService;
    }

    /**
     * 获取讨论组业务类
     */
    public DiscussControlBizService getDiscussControlBizService() {
        return discussControlBizService;
    }

    /**
     * 获取ping业务类
     */
    public PingControlBizService getPingControlBizService() {
        return pingControlBizService;
    }

    /**
     * 获取消息管理类
     */
    public MessageManagerService getMessageManagerService() {
        return messageManagerService;
    }

    /**
     * 获取聊天室业务类
     */
    public ChatRoomControlBizService getChatRoomControlBizService() {
        return chatRoomControlBizService;
    }

    /**
     * 获取群组业务类
     */
    public GroupControlBizService getGroupControlBizService() {
        return groupControlBizService;
    }
}
