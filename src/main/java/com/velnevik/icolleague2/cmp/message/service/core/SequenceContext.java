/*
 * Lazily created singleton that hands out request sequence numbers and keeps a map from request
 * sequence to a Long value. Numbers start at 1 and rise by 2, so requests get odd numbers 3, 5, 7
 * and so on. A response is matched to its request by subtracting 1, so a response numbered 4
 * removes the entry for 3. Entries are added by other code through getRequestSequenceMap();
 * resetRequestSequenceMap() drops them all.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import android.util.Log;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.concurrent.ConcurrentHashMap;

/**
 * @Title: SequenceContext
 * @Description 消息序列控制，用于维护请求命令
 */
public class SequenceContext {
    private static SequenceContext instance;
    private ConcurrentHashMap<Integer, Long> requestSequenceMap;
    public static int requestSequenceNum = 1;

    private SequenceContext() {
        requestSequenceMap = new ConcurrentHashMap<Integer, Long>();
    }

    public synchronized static SequenceContext getInstance() {
        if (null == instance) {
            instance = new SequenceContext();
        }
        return instance;
    }

    /**
     * 为每个请求分配唯一id 请求每发一次，requestSequenceNum自增2
     *
     * @return id
     */
    public synchronized int getNextRequestSequence() {
        // Synchronized, so two callers never get the same number; the first call returns 3, the
        // next 5.
        requestSequenceNum = requestSequenceNum + 2;
        return requestSequenceNum;
    }

    /**
     * 获取响应序号对应的请求序号(即响应序号-1)
     *
     * @return id
     */
    private int getLastRequestSequence(int responseSequenceNum) {
        return (responseSequenceNum - 1);
    }

    /**
     * 移除响应对应的请求序号
     */
    public void removeRequestSequence(IcolleagueProtocol.Message message) {
    	Log.i("testLog", "removeRequestSequence() message:>>>"+message.toString());
    	int responseSequence = message.getSequence();
    	// A response sequence of 0 has no matching request and is ignored.
    	if (responseSequence != 0) {
            int lastRequestSequence = getLastRequestSequence(responseSequence);
            if (null != requestSequenceMap && requestSequenceMap.containsKey(lastRequestSequence)) {
    	        Long remove = requestSequenceMap.remove(lastRequestSequence);
    	        Log.i("testLog", remove+"");
            }
    	}
    }
    
    /**
     * 清空所有的请求序号
     */
    public void resetRequestSequenceMap() {
        requestSequenceMap.clear();
    }

    public ConcurrentHashMap<Integer, Long> getRequestSequenceMap() {
        return requestSequenceMap;
    }
    
}
