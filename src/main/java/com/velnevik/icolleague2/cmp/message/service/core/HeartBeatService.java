/*
 * Keeps the server connection alive with a ping every 60 seconds and rebuilds the client when a
 * ping goes unanswered. The timer thread and receive share the isActive flag: a tick sends a ping
 * and clears it, and a ping response sets it again. init must be called so responses reach
 * receive.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.impl.PingControlBizService;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class HeartBeatService implements IMessageObserver {
	/**
	 * 单例
	 */
	private static HeartBeatService instance;
	private Timer heartbeatTimer;
	/**
	 * 心跳检测的时间
	 */
	private long ACTIVE_TIME = 60 * 1000;

	private boolean isActive;

	private HeartBeatService() {
		isActive = true;
	}

	public static synchronized HeartBeatService getInstance() {
		if (instance == null) {
			instance = new HeartBeatService();
		}
		return instance;
	}

	public HeartBeatService init() {
		MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.Ping_Response);
		return this;
	}

	/**
	 * 开始心跳
	 */
	public void startHeartbeat() {

		// Cancelling any earlier timer keeps a restart from running two heartbeats at once.
		if (null != heartbeatTimer) {
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}
		heartbeatTimer = new Timer();
		// First tick at 60 s pings and clears the flag. If a response arrives, the 120 s tick
		// pings again; if not, it reconnects and the 180 s tick pings.
		heartbeatTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (isActive) {
					PingControlBizService.getInstance().sendPingRequest();
					LogUtil.getInstance().info(LogLevel.INFO, "开始发送心跳包");
					isActive = false;
				} else {
					// 上一次心跳未收到响应，重新建立连接
					try {
						// The client is closed, rebuilt and restarted; the next tick pings again.
						IColleagueClient.getInstance().close();
						IColleagueClient.getInstance().init().start();
						isActive = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, ACTIVE_TIME, ACTIVE_TIME);
	}

	/**
	 * 心跳结束
	 */
	public void stopHeartbeat() {
		if (null != heartbeatTimer) {
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}
	}

	/**
	 * 收到心跳响应后重新设置标志变量
	 *
	 * @param message
	 */
	@Override
	public void receive(IcolleagueProtocol.Message message) {
		// Only type number 2 sets the flag; other types are ignored.
		switch (message.getType().getNumber()) {
			case 2:
				LogUtil.getInstance().info(LogLevel.INFO, "收到响应心跳包  " + message.toString());
				isActive = true;
				break;
			default:
				break;
		}
	}
}
