/*
 * Holds four shared queues of protocol messages: priority and normal for outgoing requests,
 * priority and normal for responses. One lazily created instance hands the same queue objects to
 * every caller, so threads that produce and consume messages meet through them.
 * ConcurrentLinkedQueue makes each offer and poll thread-safe without extra locking.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * @Title: QueueContext
 * @Description 消息队列：请求（优先、普通）和响应（优先、普通）四个队列，由发送线程、调度线程和网络线程共用
 */
public class QueueContext {
    private static QueueContext instance;

    /**
     * The getters return these live queues, not copies; callers add to and poll from them
     * directly.
     */
    private final Queue<IcolleagueProtocol.Message> firstRequestQueue = new ConcurrentLinkedQueue<IcolleagueProtocol.Message>();
    private final Queue<IcolleagueProtocol.Message> normalRequestQueue = new ConcurrentLinkedQueue<IcolleagueProtocol.Message>();
    private final Queue<IcolleagueProtocol.Message> firstResponseQueue = new ConcurrentLinkedQueue<IcolleagueProtocol.Message>();
    private final Queue<IcolleagueProtocol.Message> normalResponseQueue = new ConcurrentLinkedQueue<IcolleagueProtocol.Message>();

    private QueueContext() {
    }

    public synchronized static QueueContext getInstance() {
        if (instance == null) {
            instance = new QueueContext();
        }
        return instance;
    }

    public Queue<IcolleagueProtocol.Message> getFirstRequestQueue() {
        return firstRequestQueue;
    }

    public Queue<IcolleagueProtocol.Message> getNormalRequestQueue() {
        return normalRequestQueue;
    }

    public Queue<IcolleagueProtocol.Message> getFirstResponseQueue() {
        return firstResponseQueue;
    }

    public Queue<IcolleagueProtocol.Message> getNormalResponseQueue() {
        return normalResponseQueue;
    }

    /**
     * 清空所有队列
     */
    public void clearQueueMessage() {
        // Each queue is cleared on its own, not together with the others; a message added by
        // another thread after its queue's clear stays in it.
        firstRequestQueue.clear();
        normalRequestQueue.clear();
        firstResponseQueue.clear();
        normalResponseQueue.clear();
    }
}
