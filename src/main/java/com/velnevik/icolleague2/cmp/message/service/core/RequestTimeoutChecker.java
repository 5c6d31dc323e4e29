/*
 * Detects requests that get no response and forces a reconnect. addRequest records each request's
 * sequence number and send time in SequenceContext's map, and notifyResponse removes the entry
 * when the answer arrives. A timer thread scans that map every second. On finding an entry older
 * than ten seconds, it disconnects the network given by setNetwork and clears the map, leaving the
 * sender loop to reconnect.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 消息发送超时检查器,每隔一秒时间,检测(request-response)消息是否超时,如果超时,触发断开连接事件
 */
public class RequestTimeoutChecker {


    //检查消息队列间隔时间
    public static final int CHECK_TIMEOUT_DURATION = 1000;

    private NetWork netWork;

    private RequestTimeoutChecker() {

    }

    private static RequestTimeoutChecker instance;

    public synchronized static RequestTimeoutChecker getInstance() {
        if (instance == null) {
            instance = new RequestTimeoutChecker();
        }
        return instance;
    }

    public void addRequest(final IcolleagueProtocol.Message message) {

        // A repeated sequence number overwrites the earlier timestamp, so the timeout counts from
        // the latest send.
        SequenceContext.getInstance().getRequestSequenceMap().put(message.getSequence(), System.currentTimeMillis());
    }

    public void notifyResponse(final IcolleagueProtocol.Message message) {
        SequenceContext.getInstance().removeRequestSequence(message);
    }

    public void setNetwork(final NetWork netWork) {
        this.netWork = netWork;
    }


    public void startCheckRequestTimeoutTimer() {

        // Cancelling any previous timer keeps only one scanner running. The map is cleared so that
        // entries recorded before this start cannot trigger a disconnect.
        if (timeoutCheckTimer != null) {
            timeoutCheckTimer.cancel();
            timeoutCheckTimer = null;
        }

        timeoutCheckTimer = new Timer();
        SequenceContext.getInstance().resetRequestSequenceMap();
        // The first scan runs 1000 ms after scheduling, then every 1000 ms on the timer's own
        // thread.
        timeoutCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	iterator = SequenceContext.getInstance().getRequestSequenceMap().entrySet().iterator();
                while(iterator.hasNext()){
                	entry = (Map.Entry<Integer, Long>) iterator.next();
                	//如果发现消息请求超过十秒钟还未获得响应 , 断开连接重连
                	requestMsgTimestamp = entry.getValue();
                    currentSysTimestamp = System.currentTimeMillis();

                    // The comparison is strictly greater: a request sent 10000 ms ago is kept,
                    // while one sent 10001 ms ago triggers the disconnect.
                    if (currentSysTimestamp - requestMsgTimestamp > 10000) {
                        //开启断开连接事件
                        LogUtil.getInstance().info(LogLevel.ERROR,"--------------");
                        LogUtil.getInstance().info(LogLevel.ERROR,"发送消息超时，断开连接");
                        LogUtil.getInstance().info(LogLevel.ERROR,"--------------");
                        netWork.disConnect();
                        SequenceContext.getInstance().resetRequestSequenceMap();
                    }

                }
            }
        }, CHECK_TIMEOUT_DURATION, CHECK_TIMEOUT_DURATION);

    }

    public void stopCheckRequestTimeoutTimer() {
        if (timeoutCheckTimer != null) {
            timeoutCheckTimer.cancel();
            timeoutCheckTimer = null;
        }
    }
    
    /**
     * Scan state used only by the timer task.
     */
    private Iterator iterator;
    private Map.Entry<Integer, Long> entry;
    private long requestMsgTimestamp ; 
    private long currentSysTimestamp ; 

    private Timer timeoutCheckTimer;
}
