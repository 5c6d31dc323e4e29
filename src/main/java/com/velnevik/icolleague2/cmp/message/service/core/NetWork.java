/*
 * Wraps the single Netty client channel used for the IM long connection. One event loop group is
 * created with the singleton and reused by each connect. Each connect builds a fresh Bootstrap,
 * blocks until the socket is open, resets pending request timestamps and sends the IM init
 * request. disConnect closes the channel and marks the network unavailable for the rest of the
 * app. sendMessage writes only while the channel is active.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import com.velnevik.icolleague2.cmp.message.net.NetSubject;
import com.velnevik.icolleague2.cmp.message.service.IMessageReceiver;
import com.velnevik.icolleague2.cmp.message.service.init.ClientInitializer;
import com.velnevik.icolleague2.cmp.message.service.request.InitRequestTool;
import com.velnevik.icolleague2.cmp.message.service.util.alg.ALGContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

/**
 * IM长连接的封装，提供发送消息，检查当前连接是否可用、
 * 初始化连接、断开连接等方法
 */

public class NetWork {

    public static final String TAG = "NetWork";

    private static NetWork instance;

    private IMessageReceiver messageReceiver;

    private EventLoopGroup group;

    private String host;
    private int port;

    private Bootstrap bootstrap;

    private Channel channel;
    /**
     * Holds the last result of isConnected, refreshed on each call while a channel exists.
     */
    private boolean isConnected;

    private NetWork() {
        group = new NioEventLoopGroup();
    }

    public synchronized static NetWork getInstance() {
        if (instance == null) {
            instance = new NetWork();
        }
        return instance;
    }

    public void setMessageReceiver(IMessageReceiver messageReceiver) {
        this.messageReceiver = messageReceiver;
    }

    public IMessageReceiver getMessageReceiver() {
        return messageReceiver;
    }

    /**
     * 初始化连接
     */
    public void connect() throws Exception {
    	host = ConfigUtil.getInst().getImHost();
    	try {
			// A non-numeric port is printed and ignored, leaving the port from the previous call,
			// or 0 before any successful parse.
			port = Integer.parseInt(ConfigUtil.getInst().getImPort());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
        bootstrap = new Bootstrap();
        bootstrap.group(group).channel(NioSocketChannel.class).handler(new ClientInitializer());
        // sync() blocks until the connect attempt ends and throws if it failed, which is how
        // RequestSender learns to back off and retry.
        channel = bootstrap.connect(host, port).sync().channel();
        // Clearing sent-request timestamps here stops requests from the old connection from being
        // judged timed out on the new one.
        SequenceContext.getInstance().resetRequestSequenceMap();
        //连接成功后，发送IM初始化消息
        IcolleagueProtocol.Message message = InitRequestTool.buildInitRequestMessage();
        NetWork.getInstance().sendMessage(message);
        LogUtil.getInstance().info(LogLevel.INFO,TAG+"->connect()");
    }

    /**
     * 断开连接
     */
    public void disConnect() {
        if (channel != null) {
            channel.closeFuture();
            channel.close();
            channel = null;
        }
        // After closing the channel, clears the ALG context state, sets the shared network flag to
        // false and tells NetSubject observers the connection is down.
        ALGContext.getInstance().setAlgPojo(null);
        CacheUtil.getInstance().setNetWorkAvailable(false);
        NetSubject.getInstance().notifyObservers(false);
        LogUtil.getInstance().info(LogLevel.INFO,TAG+"->disConnect()");
    }

    public boolean isConnected() {
        if(channel==null){
            return false;
        }else{
            isConnected = channel.isActive();
            if(!isConnected){
                LogUtil.getInstance().info(LogLevel.ERROR,TAG+"isConnected:"+isConnected);
            }
            return isConnected;
        }
    }
    private ChannelFuture writeFuture;
    public void sendMessage(IcolleagueProtocol.Message message) {
        // When no active channel exists, the message is dropped without being queued or logged.
        if (isConnected()) {
            writeFuture =channel.writeAndFlush(message);
            // cause() is read right after writeAndFlush returns, so only a failure already known
            // at that moment is logged.
            Throwable throwable = writeFuture.cause();
            if(throwable!=null){
                LogUtil.getInstance().info(LogLevel.ERROR," writeAndFlush cause:"+throwable.toString());
            }
            LogUtil.getInstance().info(LogLevel.INFO,TAG+"->sendMessage() "+message.toString());
        }
    }

}
