/*
 * Singleton client linking the network layer to the request and response queues. init builds fresh
 * sender and dispatcher threads and registers itself with NetWork as receiver; start launches
 * those threads and the timeout timer; close stops them, disconnects and resets sequences.
 * Outgoing messages go to the first or normal request queue, and incoming ones are acknowledged
 * and routed by sequence into the normal or first response queue.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.service.IMessageReceiver;
import com.velnevik.icolleague2.cmp.message.service.request.MsgReceivedRequestTool;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

public class IColleagueClient implements IMessageReceiver {
	public static final String TAG = "IColleagueClient";
	private static IColleagueClient instance = null;
	private NetWork network;
	private RequestSender resquestSender;
	private Thread resquestSenderThread;
	private ResponseDispitcher responseDispitcher;
	private Thread responseDispitcherThread;
	private RequestTimeoutChecker requestTimeoutChecker;

	public static synchronized IColleagueClient getInstance() {
		if (instance == null) {
			instance = new IColleagueClient();
		}
		return instance;
	}

	private IColleagueClient() {

	}

	/**
	 * Must precede start: a Java Thread can be started only once, so each restart needs init to
	 * create new threads. Old threads are interrupted before being replaced.
	 */
	public IColleagueClient init() {
		network = NetWork.getInstance();
		network.setMessageReceiver(this);

		resquestSender = new RequestSender();
		resquestSender.setNetwork(network);
		if (resquestSenderThread != null) {
			resquestSenderThread.interrupt();
			resquestSenderThread = null;
		}
		resquestSenderThread = new Thread(resquestSender);

		responseDispitcher = new ResponseDispitcher();
		if (responseDispitcherThread != null) {
			responseDispitcherThread.interrupt();
			responseDispitcherThread = null;
		}
		responseDispitcherThread = new Thread(responseDispitcher);

		requestTimeoutChecker = RequestTimeoutChecker.getInstance();
		requestTimeoutChecker.setNetwork(network);

		LogUtil.getInstance().info(LogLevel.INFO, "IColleagueClient->init()");
		return this;
	}

	@Override
	public void receiveMessage(IcolleagueProtocol.Message message) {
		// 收到带消息id的消息时发送收到回执
		String messageId = message.getMsgid();

		LogUtil.getInstance().infoClient(LogLevel.DEBUG,
				"icolleague2.TAG", "收到的 messageId ==" + messageId);

		// Example: msgid "m1" produces an acknowledgement built from "m1" and queued on the normal
		// request queue; an empty msgid sends nothing.
		if (!TextUtils.isEmpty(messageId)) {
			IcolleagueProtocol.Message msgReceiveMessage = MsgReceivedRequestTool.buildRequestMessage(messageId);
			IColleagueClient.getInstance().sendMessage(msgReceiveMessage);
			LogUtil.getInstance().infoClient(LogLevel.DEBUG,
					"icolleague2.TAG", "messageId ==" + messageId+"   ==已发送消息已确认==tempId=="+message.getResponse().getSay().getTempId());
		}

		int sequence = message.getSequence();
		// 序号为0表示服务器主动推送的消息
		if (sequence == 0) {
			QueueContext.getInstance().getNormalResponseQueue().add(message);
			LogUtil.getInstance().infoClient(LogLevel.DEBUG,
					"icolleague2.TAG", "Constants.NORMAL_NOTIFY_SEQUENCE ==" + messageId+"   ==服务器主动推过来的消息 message==" + message.getMsgid()+
							"==type=="+message.getType()	+"==message=="+message.toString());
		} else {
			// Any non-zero sequence, for example 5, goes to the first response queue.
			LogUtil.getInstance().infoClient(LogLevel.DEBUG,
					"icolleague2.TAG", "收到请求响应消息   准备分发......message =="
					+ messageId+"==type=="+message.getType()
					+"==tempId=="+message.getResponse().getSay().getTempId());
			QueueContext.getInstance().getFirstResponseQueue().add(message);
		}

		// Every incoming message is reported to the timeout checker after queuing; the checker is
		// null until init runs.
		if (requestTimeoutChecker != null) {
			requestTimeoutChecker.notifyResponse(message);
		}
		LogUtil.getInstance().info(LogLevel.INFO,
				"IColleagueClient->receiveMessage()");
	}

	/**
	 * QueueType.FIRST goes to the first request queue; any other type delegates to the normal
	 * overload. Either way, messages with a request part are registered with the timeout checker
	 * once init has set it.
	 */
	public void sendMessage(IcolleagueProtocol.Message message, QueueType type) {
		if (type == QueueType.FIRST) {
			QueueContext.getInstance().getFirstRequestQueue().add(message);
			if (requestTimeoutChecker != null && message.hasRequest()) {
				requestTimeoutChecker.addRequest(message);
			}
			LogUtil.getInstance().info(LogLevel.INFO,
					"IColleagueClient->sendFirstMessage()");
		} else {
			sendMessage(message);
		}
	}

	public void sendMessage(IcolleagueProtocol.Message message) {
		QueueContext.getInstance().getNormalRequestQueue().add(message);
		if (requestTimeoutChecker != null && message.hasRequest()) {
			requestTimeoutChecker.addRequest(message);
		}
		LogUtil.getInstance().info(LogLevel.INFO,
				"IColleagueClient->sendNormalMessage()");
	}

	/**
	 * 关闭与服务器的连接
	 */
	public void close() {
		// Null checks let close run even when the sender or dispatcher was never created.
		if (resquestSender != null) {
			resquestSender.close();
		}
		if (responseDispitcher != null) {
			responseDispitcher.close();
		}
		requestTimeoutChecker.stopCheckRequestTimeoutTimer();
		NetWork.getInstance().disConnect();
		// Sequence counters reset so a rebuilt connection starts fresh.
		SequenceContext.getInstance().resetRequestSequenceMap();
		LogUtil.getInstance().info(LogLevel.INFO, "IColleagueClient->close()");
	}

	/**
	 * 启动与服务器连接
	 */
	public void start() {
		// Starts the threads built by the latest init.
		if (resquestSenderThread != null) {
			resquestSenderThread.start();
		}
		if (responseDispitcherThread != null) {
			responseDispitcherThread.start();
		}
		requestTimeoutChecker.startCheckRequestTimeoutTimer();
		LogUtil.getInstance().info(LogLevel.INFO, "IColleagueClient->start()");
	}


	/**
	 * Drops queued messages and resets sequence tracking without closing the connection.
	 */
	public void clearQueueMessage()
	{
		QueueContext.getInstance().clearQueueMessage();
		SequenceContext.getInstance().resetRequestSequenceMap();
	}
}
