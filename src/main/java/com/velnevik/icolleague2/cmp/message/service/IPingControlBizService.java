package com.velnevik.icolleague2.cmp.message.service;

/**
 * 心跳包
 */
public interface IPingControlBizService {

    /**
     * 发送心跳
     */
    void sendPingRequest();
}
