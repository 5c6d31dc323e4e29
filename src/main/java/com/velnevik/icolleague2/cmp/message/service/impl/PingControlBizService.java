/*
 * Sends a keep-alive ping: PingRequestTool builds the ping message and the shared client sends it.
 * The class is a lazily created singleton with no state of its own, so each call builds and sends
 * a new ping.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

import com.velnevik.icolleague2.cmp.message.service.IPingControlBizService;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.request.PingRequestTool;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * <p>Ping相关业务，发送Ping</p>
 */
public class PingControlBizService implements IPingControlBizService {

    private static PingControlBizService instance;

    private PingControlBizService() {
    }

    /**
     * <p>获取实例</p>
     *
     * @return
     */
    public static synchronized PingControlBizService getInstance() {
        // Lazy creation inside a synchronized method means concurrent first calls still share one
        // instance.
        if (instance == null) {
            instance = new PingControlBizService();
        }

        return instance;
    }

    /**
     * <p>发送Ping</p>
     */
    @Override
    public void sendPingRequest() {
        // Uses the sendMessage overload without a queue type, unlike the chat-creation requests,
        // which pass QueueType.FIRST.
        IcolleagueProtocol.Message pingRequest = PingRequestTool.buildPingRequestMessage();
        IColleagueClient.getInstance().sendMessage(pingRequest);
    }
}
