/*
 * Gives each new socket channel its own fresh set of handlers. Netty runs inbound handlers in the
 * order added and outbound handlers in reverse, so the order of the addLast calls decides both the
 * decode path and the encode path.
 */
package com.velnevik.icolleague2.cmp.message.service.init;

import com.velnevik.icolleague2.netty.protocol.IcolleagueFinalProtocol;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

/**
 * <p>长连接的管道：每帧是一个带 varint32 长度前缀的 ICMessage，其中的 messageData 是一个 Message</p>
 * 入站：拆帧 → ICMessage → Message（ICMessageDeCoder）→ ClientHandler；
 * 出站：Message → ICMessage 字节（ICMessageEncoder）→ 加长度前缀
 */
public class ClientInitializer extends ChannelInitializer<SocketChannel> {

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        ChannelPipeline pipeline = ch.pipeline();
        // Must come first so the protobuf decoder only ever sees one whole frame, never a partial
        // or merged read.
        pipeline.addLast("frameDecoder", new ProtobufVarint32FrameDecoder());
        pipeline.addLast("icMessageDecoder", new ProtobufDecoder(IcolleagueFinalProtocol.ICMessage.getDefaultInstance()));
        pipeline.addLast("messageDecoder", new ICMessageDeCoder(IcolleagueProtocol.Message.getDefaultInstance()));
        // Outbound runs in reverse order: messageEncoder's bytes reach this prepender, which then
        // adds the varint32 length.
        pipeline.addLast("frameEncoder", new ProtobufVarint32LengthFieldPrepender());
        pipeline.addLast("messageEncoder", new ICMessageEncoder());
        // A new ClientHandler per channel, so this code shares no handler state between
        // connections.
        pipeline.addLast("handler", new ClientHandler());
    }
}
