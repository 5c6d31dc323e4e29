/*
 * Part of the replacement chat server (see ChatServer): answers one connection's messages. A reply
 * carries the request's sequence + 1; pushes (Message_Indication) carry sequence 0 and a msgid the client
 * acknowledges. Init → Init_Response; Login → token (a wrong password is refused); SynSysMessage with a
 * token → the user's chats and stored records (an unknown token is refused and the session kicked);
 * Online → Online_Response, then the chat messages the client lacks; Ping → Ping_Response; Logout drops
 * the token; Say → Say_Response and a push to the other members; ChatingMessage → history; SetRead →
 * unread count cleared; CreateChat / GetChat / GetChatMember. Any other request is answered with
 * resultFlag false, so the client's 10 s request timeout never fires.
 */
package com.velnevik.stubserver;

import com.google.gson.JsonObject;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MSG;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MessageRecord;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Response;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

public class ChatServerHandler extends SimpleChannelInboundHandler<Message> {

    private final ChatServerStore store;
    /** The user of this connection, once logged in or resumed by token. */
    private String userId;

    ChatServerHandler(ChatServerStore store) {
        this.store = store;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Message msg) {
        Channel ch = ctx.channel();
        switch (msg.getType()) {
            case Init_Request:
                init(ch, msg);
                break;
            case Login_Request:
                login(ch, msg);
                break;
            case SynSysMessage_Request:
                synSys(ch, msg);
                break;
            case Online_Request:
                online(ch, msg);
                break;
            case Ping_Request:
                store.log("ping " + userId);
                ch.writeAndFlush(reply(msg, MSG.Ping_Response, Response.newBuilder().setResultFlag(true)));
                break;
            case Logout_Request:
                store.log("logout " + userId);
                store.dropToken(msg.getRequest().getLogout().getToken());
                unbind(ch);
                break;
            case MessageReceived_Indication:
                store.ack(msg.getMsgid());
                break;
            case HandShake_Indication:
                break;
            case Say_Request:
                if (loggedIn(ch, msg)) {
                    say(ch, msg);
                }
                break;
            case ChatingMessage_Request:
                if (loggedIn(ch, msg)) {
                    history(ch, msg);
                }
                break;
            case SetRead_Indication:
                if (userId != null) {
                    setRead(ch, msg);
                }
                break;
            case CreateChat_Request:
                if (loggedIn(ch, msg)) {
                    createChat(ch, msg);
                }
                break;
            case GetChat_Request:
                if (loggedIn(ch, msg)) {
                    getChat(ch, msg);
                }
                break;
            case GetChatMember_Request:
                if (loggedIn(ch, msg)) {
                    getChatMember(ch, msg);
                }
                break;
            default:
                refuse(ch, msg, "不支持的请求");
                break;
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        unbind(ctx.channel());
        super.channelInactive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        ctx.close();
    }

    private void unbind(Channel ch) {
        if (userId != null) {
            store.unbind(userId, ch);
            userId = null;
        }
    }

    // ------------------------------------------------------------------ session

    private void init(Channel ch, Message msg) {
        store.log("init");
        IcolleagueProtocol.InitRequest init = msg.getRequest().getAlgInit();
        // the client uses the first name of the list, and only knows the names it offered
        String alg = init.getAlgCount() > 0 ? init.getAlg(0) : "AES";
        IcolleagueProtocol.InitResponse.Builder body = IcolleagueProtocol.InitResponse.newBuilder()
                .setNum(new SecureRandom().nextInt(Integer.MAX_VALUE)).addAlg(alg);
        ch.writeAndFlush(reply(msg, MSG.Init_Response, Response.newBuilder().setResultFlag(true).setAlgInit(body)));
    }

    private void login(Channel ch, Message msg) {
        IcolleagueProtocol.LoginRequest login = msg.getRequest().getLogin();
        JsonObject user = store.checkPassword(login.getUserCode(), login.getPassword());
        Response.Builder response = Response.newBuilder();
        if (user == null) {
            store.log("login-refused " + login.getUserCode());
            response.setResultFlag(false).setErrorDescription("用户名或密码错误");
        } else {
            unbind(ch);
            userId = user.get("userId").getAsString();
            store.bind(userId, ch);
            store.log("login " + userId);
            response.setResultFlag(true).setLogin(IcolleagueProtocol.LoginResponse.newBuilder()
                    .setToken(store.newToken(userId)).setUserId(userId).setSessionId(UUID.randomUUID().toString()));
        }
        ch.writeAndFlush(reply(msg, MSG.Login_Response, response));
    }

    private void synSys(Channel ch, Message msg) {
        IcolleagueProtocol.SynSysMessageRequest req = msg.getRequest().getSynSysMessage();
        String user = store.userOfToken(req.getToken());
        if (user == null) {
            store.log("synsys-refused");
            ch.writeAndFlush(reply(msg, MSG.SynSysMessage_Response,
                    Response.newBuilder().setResultFlag(false).setErrorDescription("会话已失效")));
            ch.writeAndFlush(logoutIndication(store));
            return;
        }
        if (!user.equals(userId)) {
            unbind(ch);
            userId = user;
            store.bind(userId, ch);
        }
        store.log("synsys " + userId);
        IcolleagueProtocol.SynSysMessageResponse.Builder body = IcolleagueProtocol.SynSysMessageResponse.newBuilder()
                .setServerTime(store.now());
        for (ChatServerStore.Room room : store.roomsOf(userId)) {
            body.addChat(store.chat(room, userId));
        }
        for (MessageRecord.Builder r : store.noticesAfter(userId, req.getLastAction())) {
            body.addMessageRecord(r);
        }
        ch.writeAndFlush(reply(msg, MSG.SynSysMessage_Response, Response.newBuilder().setResultFlag(true).setSynSysMessage(body)));
    }

    private void online(Channel ch, Message msg) {
        if (!loggedIn(ch, msg)) {
            return;
        }
        store.log("online " + userId);
        ch.writeAndFlush(reply(msg, MSG.Online_Response, Response.newBuilder().setResultFlag(true)));
        Map<String, Long> known = new HashMap<String, Long>();
        for (IcolleagueProtocol.SynChatMessage s : msg.getRequest().getOnline().getSynChatMessageList()) {
            known.put(s.getChatId(), s.getLastAction());
        }
        for (ChatServerStore.Room room : store.roomsOf(userId)) {
            Long since = known.get(room.id);
            List<MessageRecord.Builder> missed = new ArrayList<MessageRecord.Builder>();
            for (MessageRecord.Builder r : store.messagesAfter(room, since == null ? 0 : since)) {
                missed.add(store.forMember(room, r, userId));
            }
            if (!missed.isEmpty()) {
                ch.writeAndFlush(push(store, missed, false));
            }
        }
    }

    // ------------------------------------------------------------------ chatting

    private void say(Channel ch, Message msg) {
        IcolleagueProtocol.SayRequest say = msg.getRequest().getSay();
        MessageRecord.Builder record = post(store, userId, say.getChatId(), say.getContent(), say.getAttachmentId(), ch);
        if (record == null) {
            refuse(ch, msg, "聊天室不存在");
            return;
        }
        store.log("say " + userId + " " + say.getChatId());
        ch.writeAndFlush(reply(msg, MSG.Say_Response, Response.newBuilder().setResultFlag(true)
                .setSay(IcolleagueProtocol.SayResponse.newBuilder().setTempId(say.getTempId())
                        .setMsgId(record.getMsgId()).setSendTime(record.getSendtime()))));
    }

    /**
     * Stores a chat message of a member and pushes it to every connection of the members but the
     * sending one (others ring). Null when the chat is unknown or the user is not a member.
     */
    static MessageRecord.Builder post(ChatServerStore store, String from, String chatId, String content, String attachId, Channel except) {
        ChatServerStore.Room room = store.room(chatId);
        if (room == null || !room.members.containsKey(from)) {
            return null;
        }
        MessageRecord.Builder record = MessageRecord.newBuilder().setMsgId(store.newId("m")).setChatId(chatId)
                .setChatType(room.type).setMessageType(IcolleagueProtocol.MessageType.Info)
                .setType(MessageRecord.Type.Chating).setSendtime(store.now()).setUserId(from).setUserName(store.name(from));
        if (attachId != null && !attachId.isEmpty()) {
            // text sent with an attachment is a rich-text message
            boolean rich = content != null && !content.isEmpty();
            record.setAttachment(IcolleagueProtocol.Attachment.newBuilder().setAttachId(attachId)
                    .setAttachmentType(rich ? IcolleagueProtocol.AttachmmentType.RICHTEXT : IcolleagueProtocol.AttachmmentType.APPLICATION)
                    .setContent(rich ? content : "{}"));
        } else {
            record.setContent(content == null ? "" : content);
        }
        store.addMessage(room, record);
        for (String member : room.members.keySet()) {
            List<MessageRecord.Builder> one = new ArrayList<MessageRecord.Builder>();
            one.add(store.forMember(room, record, member));
            for (Channel c : store.channels(member)) {
                if (c != except) {
                    c.writeAndFlush(push(store, one, !member.equals(from)));
                }
            }
        }
        return record;
    }

    private void history(Channel ch, Message msg) {
        IcolleagueProtocol.ChatingMessageRequest req = msg.getRequest().getChatingMessage();
        ChatServerStore.Room room = store.room(req.getChatId());
        if (room == null || !room.members.containsKey(userId)) {
            refuse(ch, msg, "聊天室不存在");
            return;
        }
        long upTo = Math.max(req.getStartTime(), Math.max(req.getEndTime(), req.getMidTime()));
        IcolleagueProtocol.ChatingMessageResponse.Builder body = IcolleagueProtocol.ChatingMessageResponse.newBuilder();
        for (MessageRecord.Builder r : store.messagesUpTo(room, upTo == 0 ? Long.MAX_VALUE : upTo, req.getCount() > 0 ? req.getCount() : 20)) {
            body.addMessageRecord(store.forMember(room, r, userId));
        }
        ch.writeAndFlush(reply(msg, MSG.ChatingMessage_Response, Response.newBuilder().setResultFlag(true).setChatingMessage(body)));
    }

    private void setRead(Channel ch, Message msg) {
        ChatServerStore.Room room = store.room(msg.getIndication().getSetRead().getChatId());
        if (room == null) {
            return;
        }
        store.setRead(room, userId);
        List<MessageRecord.Builder> one = new ArrayList<MessageRecord.Builder>();
        one.add(command(store, room, userId, MessageRecord.Type.SetChatingRead));
        for (Channel c : store.channels(userId)) {
            if (c != ch) {
                c.writeAndFlush(push(store, one, false));
            }
        }
    }

    // ------------------------------------------------------------------ chats

    private void createChat(Channel ch, Message msg) {
        IcolleagueProtocol.CreateChatRequest req = msg.getRequest().getCreateChat();
        ChatServerStore.Room room = null;
        if (req.getChatType() == IcolleagueProtocol.ChatType.Private && req.getUserCount() > 0) {
            room = store.privateRoom(userId, req.getUser(0));
        }
        boolean created = room == null;
        if (created) {
            room = store.createRoom(req.getChatType(), userId, req.getUserList(), req.getTitle(), req.getDesc(),
                    req.hasSearchable() ? req.getSearchable().getNumber() : 1);
        }
        store.log("createchat " + userId + " " + room.id);
        ch.writeAndFlush(reply(msg, MSG.CreateChat_Response, Response.newBuilder().setResultFlag(true)
                .setCreateChat(IcolleagueProtocol.CreateChatResponse.newBuilder()
                        .setChat(store.chat(room, userId).setTempId(req.getTempId())))));
        if (created) {
            for (String member : room.members.keySet()) {
                if (!member.equals(userId)) {
                    List<MessageRecord.Builder> one = new ArrayList<MessageRecord.Builder>();
                    one.add(command(store, room, member, MessageRecord.Type.JoinChat));
                    for (Channel c : store.channels(member)) {
                        c.writeAndFlush(push(store, one, false));
                    }
                }
            }
        }
    }

    private void getChat(Channel ch, Message msg) {
        String chatId = msg.getRequest().getGetChat().getChatId();
        ChatServerStore.Room room = store.room(chatId);
        boolean member = room != null && room.members.containsKey(userId);
        IcolleagueProtocol.Chat.Builder chat = member ? store.chat(room, userId)
                : IcolleagueProtocol.Chat.newBuilder().setChatId(chatId).setStatus(0);
        ch.writeAndFlush(reply(msg, MSG.GetChat_Response, Response.newBuilder().setResultFlag(member)
                .setGetChat(IcolleagueProtocol.GetChatResponse.newBuilder().setChat(chat))));
    }

    private void getChatMember(Channel ch, Message msg) {
        IcolleagueProtocol.GetChatMemberRequest req = msg.getRequest().getGetChatmember();
        ChatServerStore.Room room = store.room(req.getChatId());
        if (room == null || !room.members.containsKey(userId)) {
            refuse(ch, msg, "聊天室不存在");
            return;
        }
        ch.writeAndFlush(reply(msg, MSG.GetChatMember_Response, Response.newBuilder().setResultFlag(true)
                .setGetChatmember(IcolleagueProtocol.GetChatMemberResponse.newBuilder()
                        .setChatmember(store.member(room, req.getUserId())))));
    }

    // ------------------------------------------------------------------ building messages

    private boolean loggedIn(Channel ch, Message msg) {
        if (userId == null) {
            refuse(ch, msg, "未登录");
            return false;
        }
        return true;
    }

    /** Answers a request with resultFlag false (responses are numbered request + 1). */
    private void refuse(Channel ch, Message msg, String why) {
        MSG type = msg.getType().getNumber() < 1000 ? MSG.forNumber(msg.getType().getNumber() + 1) : null;
        if (type != null && msg.getSequence() != 0) {
            ch.writeAndFlush(reply(msg, type, Response.newBuilder().setResultFlag(false).setErrorDescription(why)));
        }
    }

    static Message reply(Message request, MSG type, Response.Builder response) {
        return Message.newBuilder().setType(type).setSequence(request.getSequence() + 1).setResponse(response).build();
    }

    static Message push(ChatServerStore store, List<MessageRecord.Builder> records, boolean ring) {
        IcolleagueProtocol.MessageIndication.Builder body = IcolleagueProtocol.MessageIndication.newBuilder();
        for (MessageRecord.Builder r : records) {
            body.addMessageRecord(r);
        }
        return Message.newBuilder().setType(MSG.Message_Indication).setSequence(0).setMsgid(store.newId("p"))
                .setIndication(IcolleagueProtocol.Indication.newBuilder().setMsg(body)
                        .setRing(ring ? IcolleagueProtocol.Ring.alert : IcolleagueProtocol.Ring.none))
                .build();
    }

    /** A command record {chatId} of a chat for one user. */
    static MessageRecord.Builder command(ChatServerStore store, ChatServerStore.Room room, String userId, MessageRecord.Type type) {
        JsonObject content = new JsonObject();
        content.addProperty("chatId", room.id);
        return MessageRecord.newBuilder().setMsgId(store.newId("m")).setChatId(room.id).setChatType(room.type)
                .setMessageType(IcolleagueProtocol.MessageType.Command).setType(type).setContent(content.toString())
                .setSendtime(store.now()).setUserId(userId).setUserName(store.name(userId));
    }

    static Message logoutIndication(ChatServerStore store) {
        return Message.newBuilder().setType(MSG.Logout_Indication).setSequence(0)
                .setIndication(IcolleagueProtocol.Indication.newBuilder()
                        .setLogout(IcolleagueProtocol.LogoutIndication.newBuilder()))
                .build();
    }
}
