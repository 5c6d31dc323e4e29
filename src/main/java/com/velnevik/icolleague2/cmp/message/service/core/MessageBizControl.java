/*
 * Acts as the central hub between incoming server messages and the app's business modules.
 * getInstance builds one instance on first use and runs init, which creates the resource control
 * and the server and task message processors, and fetches the UI service context. process sends
 * each message first to the server message processor, then to every observer registered with
 * MessageSubject for its type. Resource task progress and completion are passed on to the task
 * processor.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import com.velnevik.icolleague2.cmp.message.service.IMessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.resource.ICResourceControl;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

/**
 * 中枢，消息业务控制器，用于对接各个业务系统与底层
 */
public class MessageBizControl implements IMessageBizControl {

    private static MessageBizControl instance = null;

    /** UI对接层业务服务上下文 */
    private UIControlBizServiceContext uiControlBizServiceContext;

    /** 中间件层消息处理器 */
    private ServerMessageProcessor serverMessageProcessor;

    private TaskMessageProcessor taskMessageProcessor;

    /** 资源控制模块 */
    private ICResourceControl icResourceControl;

    private MessageBizControl() {
    }

    /**
     * Synchronized so that two threads calling it at the same time cannot create two instances.
     * init runs before the instance is returned.
     */
    public static synchronized MessageBizControl getInstance() {
        if (instance == null) {
            instance = new MessageBizControl();
            instance.init();
        }
        return instance;
    }

    /**
     * 初始化资源控制模块、消息处理器和UI对接层业务控制器
     */
    private void init() {
        // 资源控制模块初始化
        icResourceControl = new ICResourceControl();

        // 消息处理器初始化
        serverMessageProcessor = new ServerMessageProcessor();
        taskMessageProcessor = new TaskMessageProcessor();

        // UI对接层业务控制器
        uiControlBizServiceContext = UIControlBizServiceContext.getInstance();
    }

    public UIControlBizServiceContext getUiControlBizServiceContext() {
        return uiControlBizServiceContext;
    }

    /**
     * Delegates to the task processor created in init. Progress reports take the same route
     * through notifyResourceTaskProgress.
     */
    public void notifyResourceTaskFinished(ResourceMessage resourceMessage) {
        taskMessageProcessor.processResourceTaskFinished(resourceMessage);
    }

    public void notifyResourceTaskProgress(ResourceMessage resourceMessage) {
        taskMessageProcessor.processResourceTaskProgress(resourceMessage);
    }

    public ICResourceControl getIcResourceControl() {
        return icResourceControl;
    }

    /**
     * 消息中心，总控制器，处理和分发服务器消息：先交给中间件处理器serverMessageProcessor处理，再通知所有观察者。
     */
    @Override
    public void process(IcolleagueProtocol.Message message){
        // If the processor is missing, init rebuilds every component, replacing the resource
        // control and task processor as well as the server processor.
        if(serverMessageProcessor==null){
            init();
        }
        // The server processor handles the message before observers see it, which the log text
        // describes as saving to the local database.
        serverMessageProcessor.process(message);
        LogUtil.getInstance().infoClient(LogLevel.DEBUG,"icolleague2.TAG","处理所有消息,保存本地数据库......message=="+message.getMsgid()+"==type=="+
        message.getType()+"==tempId=="+message.getResponse().getSay().getTempId());
        MessageSubject.getInstance().notifyObservers(message);
        LogUtil.getInstance().infoClient(LogLevel.DEBUG,"icolleague2.TAG","通知所有观察者更新......message=="+message.getMsgid()+"==type=="+
                message.getType()+"==tempId=="+message.getResponse().getSay().getTempId());
    }
}
