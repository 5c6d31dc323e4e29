/*
 * Part of the replacement servers (stand-ins for the app's servers, which can't be had): the chat socket
 * server. It speaks the client's protocol (src/main/proto) with the client's framing (see
 * cmp.message.service.init.ClientInitializer): every frame is a varint32 length prefix and an ICMessage
 * whose messageData is one Message. Users and passwords come from stubs/server/data.json (StubData), the
 * seeded chats and the app messages waiting for their users from its "chat" key; tokens, sessions,
 * chats and messages live in memory (ChatServerStore). Requests are answered by ChatServerHandler.
 * Besides the connections, act() runs a request as a user from another device, and thirdParty() is
 * where the app platform hands the server a push for a user (record 399).
 */
package com.velnevik.stubserver;

import com.velnevik.icolleague2.netty.protocol.IcolleagueFinalProtocol;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.embedded.EmbeddedChannel;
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
        JsonObject chat = data.root().getAsJsonObject("chat");
        if (chat != null && chat.has("appMessages")) {
            for (JsonElement e : chat.getAsJsonArray("appMessages")) {
                JsonObject m = e.getAsJsonObject();
                thirdParty(m.get("userId").getAsString(), "APP_MESSAGE", m.getAsJsonObject("data"));
            }
        }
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
        synchronized (store) {
            IcolleagueProtocol.MessageRecord.Builder record = ChatServerHandler.post(store, fromUserId, chatId, text, null, null);
            return record == null ? null : record.getMsgId();
        }
    }

    /**
     * Runs one request as the user would send it from a device that is not connected (his other
     * devices and the other members get what it causes) and returns the server's replies to it.
     */
    public List<IcolleagueProtocol.Message> act(String userId, IcolleagueProtocol.Message request) {
        EmbeddedChannel ch = new EmbeddedChannel();
        new ChatServerHandler(store, userId).handle(ch, request);
        List<IcolleagueProtocol.Message> replies = new ArrayList<IcolleagueProtocol.Message>();
        for (Object o = ch.readOutbound(); o != null; o = ch.readOutbound()) {
            replies.add((IcolleagueProtocol.Message) o);
        }
        ch.finishAndReleaseAll();
        return replies;
    }

    /**
     * A push of the app platform for a user (record 399 {type, data}: APP_MESSAGE, APP_BADGE_CLEAR_INDICATION,
     * APP_MESSAGE_READ_INDICATION, wc, PN_MENU_CHANGED, PN_TOPNUM_CHANGED, MODIFY_HEADPIC ...): sent to his
     * connections and kept for his next session sync. Returns the record's msgId.
     */
    public String thirdParty(String userId, String type, JsonObject data) {
        synchronized (store) {
            IcolleagueProtocol.MessageRecord.Builder record = ChatServerHandler.thirdParty(store, type, data);
            ChatServerHandler.deliver(store, java.util.Collections.singletonList(userId), record, null);
            return record.getMsgId();
        }
    }

    /**
     * A head picture was replaced (req "usr" a user's, "cht" a chat's, "pn" a public account's): every
     * user who shows it gets MODIFY_HEADPIC {id, type "1" | "2" | "6"} (the user and whoever shares a chat
     * with him; the chat's members; the public account's followers).
     */
    public void headPictureChanged(String id, String req) {
        synchronized (store) {
            java.util.Set<String> users = new java.util.LinkedHashSet<String>();
            for (ChatServerStore.Room room : store.rooms()) {
                boolean shows = "usr".equals(req) ? room.members.containsKey(id)
                        : "pn".equals(req) ? room.type == IcolleagueProtocol.ChatType.Subscribe && id.equals(room.creatorId)
                        : room.id.equals(id);
                if (shows) {
                    users.addAll(room.members.keySet());
                }
            }
            if ("usr".equals(req)) {
                users.add(id);
            }
            JsonObject data = new JsonObject();
            data.addProperty("id", id);
            data.addProperty("type", "usr".equals(req) ? "1" : "pn".equals(req) ? "6" : "2");
            ChatServerHandler.deliver(store, users, ChatServerHandler.thirdParty(store, "MODIFY_HEADPIC", data), null);
        }
    }

    /** The chat-structure and system records sent to a user so far, oldest first. */
    public List<IcolleagueProtocol.MessageRecord> notices(String userId) {
        List<IcolleagueProtocol.MessageRecord> list = new ArrayList<IcolleagueProtocol.MessageRecord>();
        for (IcolleagueProtocol.MessageRecord.Builder r : store.noticesAfter(userId, 0)) {
            list.add(r.build());
        }
        return list;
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
