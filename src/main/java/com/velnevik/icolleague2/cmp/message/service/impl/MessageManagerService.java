/*
 * Starts and stops the background message service, MessageNoticeService, through Android intents.
 * Each operation has two forms: one takes a caller's Context, and the other uses the Android
 * context held by ICContext. A single lazily created instance is shared.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

import android.content.Context;
import android.content.Intent;

import com.velnevik.icolleague2.cmp.message.service.IMessageManagerService;
import com.velnevik.icolleague2.cmp.message.service.core.MessageNoticeService;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.Constants;

/**
 * <p>消息管理对外接口实现类</p>
 */
public class MessageManagerService implements IMessageManagerService {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static MessageManagerService instance;

    private MessageManagerService() {
    }

    /**
     * <p>获取实例</p>
     *
     * @return
     */
    public static synchronized MessageManagerService getInstance() {
        if (instance == null) {
            instance = new MessageManagerService();
        }

        return instance;
    }

    /**
     * <p>启动消息业务处理服务</p>
     *
     * @param context
     */
    @Override
    public void startMessageManagerService(Context context) {
        // The intent names the service class explicitly, so Android resolves the target by
        // component and not by action. If the service is already running, startService only
        // delivers another start command.
        Intent intent = new Intent();
        intent.setClass(context, MessageNoticeService.class);
        intent.setAction(Constants.getNoticeServiceAction(context));
        intent.setAction("com.velnevik.icolleague2.NOTICE_SERVICE");
        context.startService(intent);
    }

    /**
     * <p>启动消息业务处理服务</p>
     *
     *
     */
    @Override
    public void startMessageManagerService() {
        // Same as the Context overload, but uses ICContext's Android context, so ICContext must
        // already hold one before this is called.
        Intent intent = new Intent();
        intent.setClass(ICContext.getInstance().getAndroidContext(), MessageNoticeService.class);
        intent.setAction(Constants.getNoticeServiceAction(ICContext.getInstance().getAndroidContext()));
        intent.setAction("com.velnevik.icolleague2.NOTICE_SERVICE");
        ICContext.getInstance().getAndroidContext().startService(intent);

    }

    /**
     * <p>关闭消息业务处理服务</p>
     *
     * @param context
     */
    @Override
    public void stopMessageManagerService(Context context) {
        // stopService stops the service however many start commands it has received.
        Intent intent = new Intent();
        intent.setClass(context, MessageNoticeService.class);
        intent.setAction(Constants.getNoticeServiceAction(context));
        intent.setAction("com.velnevik.icolleague2.NOTICE_SERVICE");
        context.stopService(intent);
    }

    /**
     * <p>关闭消息业务处理服务</p>
     *
     *
     */
    @Override
    public void stopMessageManagerService() {
        // Uses ICContext's context, which must be the same application's context so that it
        // targets the same running service.
        Intent intent = new Intent();
        intent.setClass(ICContext.getInstance().getAndroidContext(), MessageNoticeService.class);
        intent.setAction(Constants.getNoticeServiceAction(ICContext.getInstance().getAndroidContext()));
        intent.setAction("com.velnevik.icolleague2.NOTICE_SERVICE");
        ICContext.getInstance().getAndroidContext().stopService(intent);
    }
}
