/*
 * Part of the replacement servers (stand-ins for the app's servers, which can't be had): the chat socket
 * server. It speaks the client's protocol (src/main/proto) with the client's framing (see
 * cmp.message.service.init.ClientInitializer): every frame is a varint32 length prefix and an ICMessage
 * whose messageData is one Message. Users and passwords come from stubs/server/data.json (StubData), the
 * seeded chats from its "chat" key; tokens, sessions, chats and messages live in memory
 * (ChatServerStore). Requests are answered by ChatServerHandler.
 */
package com.velnevik.stubserver;

import com.velnevik.icolleague2.netty.protocol.IcolleagueFinalProtocol;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.net.InetSocketAddress;
import java.util.List;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.MessageToMessageDecoder;
import io.netty.handler.codec.MessageToMessageEncoder;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

public class ChatServer {

    private final ChatServerStore store;
    private EventLoopGroup group;
    private Channel serverChannel;

    public ChatServer(StubData data) {
        store = new ChatServerStore(data);
    }

    /** Listens on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public synchronized int start(int port) throws InterruptedException {
        group = new NioEventLoopGroup(2);
        ServerBootstrap bootstrap = new ServerBootstrap();
        bootstrap.group(group).channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) {
                ChannelPipeline p = ch.pipeline();
                p.addLast(new ProtobufVarint32FrameDecoder());
                p.addLast(new ProtobufDecoder(IcolleagueFinalProtocol.ICMessage.getDefaultInstance()));
                p.addLast(new Unwrap());
                p.addLast(new ProtobufVarint32LengthFieldPrepender());
                p.addLast(new Wrap());
                p.addLast(new ChatServerHandler(store));
            }
        });
        serverChannel = bootstrap.bind(new InetSocketAddress("127.0.0.1", port)).sync().channel();
        return getPort();
    }

    public synchronized void stop() {
        if (serverChannel != null) {
            serverChannel.close().syncUninterruptibly();
            serverChannel = null;
        }
        store.closeAll();
        if (group != null) {
            group.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
            group = null;
        }
    }

    public int getPort() {
        return ((InetSocketAddress) serverChannel.localAddress()).getPort();
    }

    public ChatServerStore store() {
        return store;
    }

    /** A member posts a text message to a chat (as a Say from another device would); null if not allowed. */
    public String post(String fromUserId, String chatId, String text) {
        IcolleagueProtocol.MessageRecord.Builder record = ChatServerHandler.post(store, fromUserId, chatId, text, null, null);
        return record == null ? null : record.getMsgId();
    }

    /** Ends the user's sessions: the tokens stop working and every connection gets Logout_Indication. */
    public void kick(String userId) {
        store.dropTokens(userId);
        for (Channel c : store.channels(userId)) {
            c.writeAndFlush(ChatServerHandler.logoutIndication(store));
        }
    }

    /** ICMessage of any type → the Message it carries. */
    static class Unwrap extends MessageToMessageDecoder<IcolleagueFinalProtocol.ICMessage> {
        @Override
        protected void decode(ChannelHandlerContext ctx, IcolleagueFinalProtocol.ICMessage msg, List<Object> out) throws Exception {
            out.add(IcolleagueProtocol.Message.parseFrom(msg.getMessageData()));
        }
    }

    /** Message → ICMessage bytes: the init reply as Init_Response, everything else as Im_Indication. */
    static class Wrap extends MessageToMessageEncoder<IcolleagueProtocol.Message> {
        @Override
        protected void encode(ChannelHandlerContext ctx, IcolleagueProtocol.Message msg, List<Object> out) {
            IcolleagueFinalProtocol.ICMSG type = msg.getType() == IcolleagueProtocol.MSG.Init_Response
                    ? IcolleagueFinalProtocol.ICMSG.Init_Response : IcolleagueFinalProtocol.ICMSG.Im_Indication;
            ByteBuf buf = Unpooled.wrappedBuffer(IcolleagueFinalProtocol.ICMessage.newBuilder().setType(type)
                    .setMessageData(msg.toByteString()).build().toByteArray());
            out.add(buf);
        }
    }
}
