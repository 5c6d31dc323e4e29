/*
 * Final inbound Netty handler: it passes each decoded protocol Message to the message receiver
 * held by NetWork, and closes the channel when the pipeline reports an exception.
 */
package com.velnevik.icolleague2.cmp.message.service.init;

import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

/**
 * @类说明：ClientHandler
 */
public class ClientHandler extends SimpleChannelInboundHandler<IcolleagueProtocol.Message> {


    @Override
    public void channelRead0(ChannelHandlerContext ctx, IcolleagueProtocol.Message msg) throws Exception {
        // This runs on the channel's event-loop thread, so slow work in receiveMessage holds up
        // later reads on this channel.
        NetWork.getInstance().getMessageReceiver().receiveMessage(msg);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // Closing the channel ends the connection; any reconnect has to start outside this
        // handler.
        ctx.close();
    }
}
