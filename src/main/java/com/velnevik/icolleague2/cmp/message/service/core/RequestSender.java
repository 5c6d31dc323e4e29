/*
 * Runs the loop that owns the connection and sends queued requests one at a time. While not
 * connected, it tries to connect and waits longer after each failure. Once connected, and while
 * the shared network flag is true, each pass sends one message, taking from the first-priority
 * queue before the normal queue. It sleeps 500 ms when nothing was sent. Ending the loop, whether
 * by close, quit or an uncaught exception, always disconnects.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import android.util.Log;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

/**
 *消息的真正发送者,采用线程的方式,取优先队列的消息优先发送,在取普通队列中的消息
 */
public class RequestSender implements Runnable {

    private int connectInterval;
    private NetWork netWork;

    //不用考虑多线程并发的问题, 只有这此线程读队列, 其他线程可以写
    private boolean isRunning;
    private IcolleagueProtocol.Message message;
    private boolean needSleepForTask;

    public void close() {
        isRunning=false;
    }

    public int getConnectInterval() {
        return connectInterval;
    }

    public void setNetwork(NetWork netWork) {
        this.netWork = netWork;
    }

    public void quit(){
        isRunning = false;
    }

    @Override
    public void run() {
        try
        {
        	isRunning = true;
        	connectInterval = 0;
        	while (isRunning) {
        		
        		if (!netWork.isConnected()) {
        			try {
        				netWork.connect();
        				connectInterval = 0;
        			} catch (Exception e1) {
        				netWork.disConnect();
        				// Back-off in seconds, starting from 0: the first failure gives (1+3)*2=8,
        				// then 9→24, 25→56, 57→120, 121→248 and 249→504. Past 300 it grows by only
        				// one second per failure. A successful connect resets it to 0.
        				connectInterval++;
        				if (connectInterval <= 300) {
        					connectInterval = ((connectInterval+3) * 2);
        					}
        				try {
        						Thread.sleep(connectInterval*1000);
        					} catch (InterruptedException e2) {
        						e2.printStackTrace();
        	
        				}
        				e1.printStackTrace();
        				String error = Log.getStackTraceString(e1);
        				LogUtil.getInstance().info(LogLevel.ERROR,"netWork connect fail:"
        						+ error);
        			}
        		} else {
        		
        			//有任务,就优先执行任务
        			needSleepForTask = true;
        			if(CacheUtil.getInstance().isNetWorkAvailable()){
        				// Only one message is sent per pass, and the first queue is checked again
        				// each time, so a normal message goes out only when the first queue is
        				// empty.
        				if (!QueueContext.getInstance().getFirstRequestQueue().isEmpty()) {
        					message = QueueContext.getInstance().getFirstRequestQueue().poll();
        					netWork.sendMessage(message);
        					needSleepForTask = false;
                            LogUtil.getInstance().info(LogLevel.INFO,"发送优先队列消息:"+message.getType().name());
        				} else if (!QueueContext.getInstance().getNormalRequestQueue().isEmpty()) {
        					message = QueueContext.getInstance().getNormalRequestQueue().poll();
        					netWork.sendMessage(message);
        					needSleepForTask = false;
                            LogUtil.getInstance().info(LogLevel.INFO,"发送普通队列消息:"+message.getType().name());
        				}
        			}
        			if (needSleepForTask) {

        				try {
        					Thread.sleep(500);
        				} catch (InterruptedException e) {
        					// Empty catch block
        				}
        			}
        		}
        	}
        } finally
        {
        	NetWork.getInstance().disConnect();
        }

    }
}
