/*
 * Part of the replacement chat server (see ChatServer): answers one connection's messages. A reply
 * carries the request's sequence + 1; pushes (Message_Indication) carry sequence 0 and a msgid the client
 * acknowledges. Init → Init_Response; Login → token (a wrong password is refused); SynSysMessage with a
 * token → the user's chats with their members and the chat-structure/system records kept for him since
 * the time he names (an unknown token is refused and the session kicked); Online → Online_Response,
 * then the chat messages the client lacks; Ping → Ping_Response; Logout drops the token; Say →
 * Say_Response and a push to the other members; ChatingMessage → history; SetRead → unread count
 * cleared; CreateChat / GetChat / GetChatMember; ModifyChat (title, introduction, searchable: owner or
 * admin of a group; pin to top: per user), QuitChat, DissolveChat (owner), TransferChat (owner; the new
 * owner answers a system notice), ManageChatMember (kick: owner or admin; admin: owner), AddMember (a
 * discussion takes them at once, a group invites them by system notice), SearchChat, ApplyForJoinChat
 * (a system notice to the owner and admins), InterActive (the answer to a notice: carried out, the
 * handlers' notices marked, the asker told), DeleteMessage / RescindMessage (removed on the server,
 * DEL_MESSAGE pushed). Each change reaches the members as the records the client handles (100-115, 104,
 * 200, 300-302, 399). Any other request is answered with resultFlag false, so the client's 10 s request
 * timeout never fires. All handling of one message holds the store's lock.
 */
package com.velnevik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MSG;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MessageRecord;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MessageType;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Response;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

/**
 * Serves one chat connection, or with ChatServer.act a request made as a user from no live
 * connection, by keeping that connection's user and running each decoded Message through dispatch
 * while the shared store's lock is held. Each request method checks that the user belongs to the
 * room and has the right level (1 owner, 2 admin, 3 plain member, 0 not a member), changes the
 * rooms in ChatServerStore, and answers through reply with the request's sequence plus one.
 * Changes reach the other users through post and deliver. These write push messages to each bound
 * channel, and deliver also keeps each record for the user's next SynSysMessage. The static
 * builders are shared with ChatServer, which calls them while holding the same store lock.
 */
public class ChatServerHandler extends SimpleChannelInboundHandler<Message> {

    /**
     * Shared by every handler and by ChatServer. Its monitor is the one lock that orders all room,
     * token and message changes across connections.
     */
    private final ChatServerStore store;
    /** The user of this connection, once logged in or resumed by token. */
    private String userId;

    /**
     * Per-connection handler. userId stays null until a Login, or a SynSysMessage with a known
     * token, binds the connection to a user.
     */
    ChatServerHandler(ChatServerStore store) {
        this.store = store;
    }

    /** A handler for requests made as this user from no connection of his (ChatServer.act). */
    ChatServerHandler(ChatServerStore store, String userId) {
        // userId is set from the start, so loggedIn passes without a Login. The EmbeddedChannel
        // that act passes is never bound in the store, so replies stay in its outbound queue for
        // act to read, and pushes go to all of the user's real connections.
        this.store = store;
        this.userId = userId;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Message msg) {
        // The pipeline has already unwrapped the ICMessage frame (ChatServer.Unwrap), so msg is
        // the inner Message.
        handle(ctx.channel(), msg);
    }

    /**
     * Shared entry for Netty and ChatServer.act. Holding the lock covers the state changes and the
     * queuing of writes, so two requests never interleave their changes.
     */
    void handle(Channel ch, Message msg) {
        synchronized (store) {
            dispatch(ch, msg);
        }
    }

    private void dispatch(Channel ch, Message msg) {
        // Requests that need a user go through loggedIn, which refuses them with resultFlag false
        // when nobody is bound. SetRead_Indication only checks userId, because an indication has
        // no response to refuse with.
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
                // Ping is answered whether or not anyone is logged in.
                store.log("ping " + userId);
                ch.writeAndFlush(reply(msg, MSG.Ping_Response, Response.newBuilder().setResultFlag(true)));
                break;
            case Logout_Request:
                store.log("logout " + userId);
                // The token is dropped and the connection unbound, but no Logout_Response is
                // written.
                store.dropToken(msg.getRequest().getLogout().getToken());
                unbind(ch);
                break;
            case MessageReceived_Indication:
                // The client's acknowledgement of a push, matched by the msgid that push() gave
                // it.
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
            case ModifyChat_Request:
                if (loggedIn(ch, msg)) {
                    modifyChat(ch, msg);
                }
                break;
            case QuitChat_Request:
                if (loggedIn(ch, msg)) {
                    quit(ch, msg);
                }
                break;
            case DissolveChat_Request:
                if (loggedIn(ch, msg)) {
                    dissolve(ch, msg);
                }
                break;
            case TransferChat_Request:
                if (loggedIn(ch, msg)) {
                    transfer(ch, msg);
                }
                break;
            case ManageChatMember_Request:
                if (loggedIn(ch, msg)) {
                    manage(ch, msg);
                }
                break;
            case AddMember_Request:
                if (loggedIn(ch, msg)) {
                    addMember(ch, msg);
                }
                break;
            case SearchChat_Request:
                if (loggedIn(ch, msg)) {
                    search(ch, msg);
                }
                break;
            case ApplyForJoinChat_Request:
                if (loggedIn(ch, msg)) {
                    apply(ch, msg);
                }
                break;
            case InterActive_Request:
                if (loggedIn(ch, msg)) {
                    interActive(ch, msg);
                }
                break;
            case DeleteMessage_Request:
                if (loggedIn(ch, msg)) {
                    // DeleteMessage carries a list of ids and RescindMessage a single id, wrapped
                    // as a one-item list. Both share deleteMessages and differ only in the
                    // response type.
                    IcolleagueProtocol.DeleteMessageRequest del = msg.getRequest().getDeleteMessage();
                    deleteMessages(ch, msg, del.getChatId(), del.getMsgIdList(), MSG.DeleteMessage_Response);
                }
                break;
            case RescindMessage_Request:
                if (loggedIn(ch, msg)) {
                    IcolleagueProtocol.RescindMessageRequest rescind = msg.getRequest().getRescindMessage();
                    deleteMessages(ch, msg, rescind.getChatId(), Arrays.asList(rescind.getMsgId()), MSG.RescindMessage_Response);
                }
                break;
            default:
                // Unknown request types still get an answer through refuse, unless no response
                // type follows them or they carry sequence 0.
                refuse(ch, msg, "不支持的请求");
                break;
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // Removes this channel from the user's set so pushes stop going to it. The token is kept,
        // so a reconnecting client can resume with SynSysMessage.
        unbind(ctx.channel());
        super.channelInactive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // Any pipeline error closes the connection. channelInactive then unbinds it.
        ctx.close();
    }

    /**
     * Clearing userId makes a second call a no-op, so Logout followed by the channel closing
     * unbinds only once.
     */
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
        // num is a random value from 0 to Integer.MAX_VALUE - 1. Only the chosen algorithm name is
        // sent back.
        IcolleagueProtocol.InitResponse.Builder body = IcolleagueProtocol.InitResponse.newBuilder()
                .setNum(new SecureRandom().nextInt(Integer.MAX_VALUE)).addAlg(alg);
        ch.writeAndFlush(reply(msg, MSG.Init_Response, Response.newBuilder().setResultFlag(true).setAlgInit(body)));
    }

    private void login(Channel ch, Message msg) {
        IcolleagueProtocol.LoginRequest login = msg.getRequest().getLogin();
        // Null when the user code is unknown or the password does not match. Both cases give the
        // same refusal.
        JsonObject user = store.checkPassword(login.getUserCode(), login.getPassword());
        Response.Builder response = Response.newBuilder();
        if (user == null) {
            store.log("login-refused " + login.getUserCode());
            response.setResultFlag(false).setErrorDescription("用户名或密码错误");
        } else {
            // Unbinds first, so logging in as another user on the same connection moves the
            // channel out of the previous user's set.
            unbind(ch);
            userId = user.get("userId").getAsString();
            store.bind(userId, ch);
            store.log("login " + userId);
            // Each login gets a fresh token from the store and a random session id. Earlier tokens
            // of the user are not dropped here.
            response.setResultFlag(true).setLogin(IcolleagueProtocol.LoginResponse.newBuilder()
                    .setToken(store.newToken(userId)).setUserId(userId).setSessionId(UUID.randomUUID().toString()));
        }
        ch.writeAndFlush(reply(msg, MSG.Login_Response, response));
    }

    private void synSys(Channel ch, Message msg) {
        IcolleagueProtocol.SynSysMessageRequest req = msg.getRequest().getSynSysMessage();
        String user = store.userOfToken(req.getToken());
        // An unknown or dropped token (see Logout and ChatServer.kick) is refused.
        // Logout_Indication, with sequence 0, then tells the client its session is over.
        if (user == null) {
            store.log("synsys-refused");
            ch.writeAndFlush(reply(msg, MSG.SynSysMessage_Response,
                    Response.newBuilder().setResultFlag(false).setErrorDescription("会话已失效")));
            ch.writeAndFlush(logoutIndication(store));
            return;
        }
        // A valid token binds this connection to the token's user, so a reconnected client resumes
        // without logging in again. If the same user is already bound, nothing changes.
        if (!user.equals(userId)) {
            unbind(ch);
            userId = user;
            store.bind(userId, ch);
        }
        store.log("synsys " + userId);
        IcolleagueProtocol.SynSysMessageResponse.Builder body = IcolleagueProtocol.SynSysMessageResponse.newBuilder()
                .setServerTime(store.now());
        // Every chat the user belongs to is listed, each built for this user, whatever time he
        // names.
        for (ChatServerStore.Room room : store.roomsOf(userId)) {
            body.addChat(store.chat(room, userId));
        }
        // the chats come here with the records kept since the client's last system record, their messages after Online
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
        // The response is written before the backlog pushes. Writes on one channel keep their
        // order, so the client sees Online_Response first.
        ch.writeAndFlush(reply(msg, MSG.Online_Response, Response.newBuilder().setResultFlag(true)));
        // Maps chatId to the last time the client already has. A chat missing from the list counts
        // as 0. Example: a client that names chat A at 500 and omits chat B gets A's messages
        // after 500 and all of B's.
        Map<String, Long> known = new HashMap<String, Long>();
        for (IcolleagueProtocol.SynChatMessage s : msg.getRequest().getOnline().getSynChatMessageList()) {
            known.put(s.getChatId(), s.getLastAction());
        }
        for (ChatServerStore.Room room : store.roomsOf(userId)) {
            Long since = known.get(room.id);
            List<MessageRecord.Builder> missed = new ArrayList<MessageRecord.Builder>();
            for (MessageRecord.Builder r : store.messagesAfter(room, since == null ? 0 : since)) {
                // forMember gives each record the form this member should see.
                missed.add(store.forMember(room, r, userId));
            }
            if (!missed.isEmpty()) {
                // One push per room with all its missed messages. It does not ring, since these
                // are catch-up.
                ch.writeAndFlush(push(store, missed, false));
            }
        }
    }

    // ------------------------------------------------------------------ chatting

    private void say(Channel ch, Message msg) {
        IcolleagueProtocol.SayRequest say = msg.getRequest().getSay();
        // Passing this channel as the exception means the sender's own connection gets the
        // Say_Response instead of a push, while his other devices get the push.
        MessageRecord.Builder record = post(store, userId, say.getChatId(), say.getContent(), say.getAttachmentId(), ch);
        if (record == null) {
            // Null from post means the chat is unknown or the user is not a member.
            refuse(ch, msg, "聊天室不存在");
            return;
        }
        store.log("say " + userId + " " + say.getChatId());
        // tempId is echoed back so the client can match its locally pending message to the
        // server's msgId and send time.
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
        // Null (the Say refusal) for an unknown chat or a sender who is not a member.
        // ChatServer.post then returns null.
        if (room == null || !room.members.containsKey(from)) {
            return null;
        }
        MessageRecord.Builder record = MessageRecord.newBuilder().setMsgId(store.newId("m")).setChatId(chatId)
                .setChatType(room.type).setMessageType(IcolleagueProtocol.MessageType.Info)
                .setType(MessageRecord.Type.Chating).setSendtime(store.now()).setUserId(from).setUserName(store.name(from));
        // Example: an attachment with text "hi" becomes RICHTEXT with content "hi". An attachment
        // with no text uses the uploaded file's type number and content. When attachment() returns
        // null or the number maps to no type, it becomes APPLICATION with content "{}".
        if (attachId != null && !attachId.isEmpty()) {
            // text sent with an attachment is a rich-text message
            boolean rich = content != null && !content.isEmpty();
            // an uploaded file is sent with its type and {fileName,fileSize,md5,time} (MsguiRoutes)
            MsguiRoutes.Upload upload = rich ? null : MsguiRoutes.attachment(attachId);
            IcolleagueProtocol.AttachmmentType type = upload == null ? null : IcolleagueProtocol.AttachmmentType.forNumber(upload.type);
            record.setAttachment(IcolleagueProtocol.Attachment.newBuilder().setAttachId(attachId)
                    .setAttachmentType(rich ? IcolleagueProtocol.AttachmmentType.RICHTEXT : type != null ? type : IcolleagueProtocol.AttachmmentType.APPLICATION)
                    .setContent(rich ? content : upload != null ? upload.content() : "{}"));
        } else {
            // A message without an attachment keeps its text, and null is stored as an empty
            // string.
            record.setContent(content == null ? "" : content);
        }
        // Stored before any push, so a member whose Online runs later still finds it in
        // messagesAfter.
        store.addMessage(room, record);
        // Every member is visited, the sender included. His other devices get the push without
        // ringing, and the other members' devices ring.
        for (String member : room.members.keySet()) {
            // A fresh one-item list per member, because forMember may shape the record differently
            // for each recipient.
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
        // Unknown chats and non-members get the same refusal, so a non-member cannot tell whether
        // the chat exists.
        if (room == null || !room.members.containsKey(userId)) {
            refuse(ch, msg, "聊天室不存在");
            return;
        }
        // The largest of the three times is the upper bound, and 0 means no bound. Example: start
        // 0, end 0, mid 1700 reads up to 1700. All zero reads from the newest. count defaults to
        // 20 when 0 or less.
        long upTo = Math.max(req.getStartTime(), Math.max(req.getEndTime(), req.getMidTime()));
        IcolleagueProtocol.ChatingMessageResponse.Builder body = IcolleagueProtocol.ChatingMessageResponse.newBuilder();
        for (MessageRecord.Builder r : store.messagesUpTo(room, upTo == 0 ? Long.MAX_VALUE : upTo, req.getCount() > 0 ? req.getCount() : 20)) {
            body.addMessageRecord(store.forMember(room, r, userId));
        }
        ch.writeAndFlush(reply(msg, MSG.ChatingMessage_Response, Response.newBuilder().setResultFlag(true).setChatingMessage(body)));
    }

    private void setRead(Channel ch, Message msg) {
        ChatServerStore.Room room = store.room(msg.getIndication().getSetRead().getChatId());
        // An unknown chat is ignored without an answer, since an indication has no response.
        if (room == null) {
            return;
        }
        // After clearing the unread count, the user's other devices get a SetChatingRead command
        // so their counts clear as well. The connection that sent the indication is skipped.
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
        // A private chat with an existing pair reuses their room, so created is false and nobody
        // gets JoinChat again. Only the first listed user counts for a private chat.
        if (req.getChatType() == IcolleagueProtocol.ChatType.Private && req.getUserCount() > 0) {
            room = store.privateRoom(userId, req.getUser(0));
        }
        boolean created = room == null;
        if (created) {
            // searchable defaults to 1 when the request leaves it unset.
            room = store.createRoom(req.getChatType(), userId, req.getUserList(), req.getTitle(), req.getDesc(),
                    req.hasSearchable() ? req.getSearchable().getNumber() : 1);
        }
        store.log("createchat " + userId + " " + room.id);
        ch.writeAndFlush(reply(msg, MSG.CreateChat_Response, Response.newBuilder().setResultFlag(true)
                .setCreateChat(IcolleagueProtocol.CreateChatResponse.newBuilder()
                        .setChat(store.chat(room, userId).setTempId(req.getTempId())))));
        // Only a new room tells its other members by a JoinChat command. These are direct writes,
        // not deliver, so they are not kept. An offline member gets the chat in the chat list of
        // his next SynSysMessage.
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
        // Unknown chats and non-members get resultFlag false and a chat carrying only its id and
        // status 0.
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

    // ------------------------------------------------------------------ managing chats

    private void modifyChat(Channel ch, Message msg) {
        IcolleagueProtocol.ModifyChatRequest req = msg.getRequest().getModifyChat();
        ChatServerStore.Room room = store.room(req.getChatId());
        // Level 0 covers both an unknown room and a user who is not in it.
        int level = room == null ? 0 : store.level(room, userId);
        if (level == 0) {
            refuse(ch, msg, "聊天室不存在");
            return;
        }
        // First pass only checks every change, so one bad field refuses the whole request before
        // anything is applied. Example: a valid title together with top "5" changes nothing.
        for (IcolleagueProtocol.ModifyChat change : req.getModifyCahtList()) {
            String value = change.getValue();
            // Pinning is per user, so any member may set it, even a plain member of a group. The
            // continue skips the owner and admin check below.
            if (change.getChatField() == IcolleagueProtocol.ModifyChat.ChatField.top) {
                if (!"0".equals(value) && !"1".equals(value)) {
                    refuse(ch, msg, "置顶取值错误");
                    return;
                }
                continue;
            }
            // a group's name, introduction and visibility are its owner's and admins'
            if (room.type == IcolleagueProtocol.ChatType.Colleague && level == 3) {
                // Only groups are limited. In a discussion any member may change the title,
                // introduction and visibility.
                refuse(ch, msg, "只有群主和管理员可以修改群资料");
                return;
            }
            if (change.getChatField() == IcolleagueProtocol.ModifyChat.ChatField.title && value.trim().isEmpty()) {
                refuse(ch, msg, "群名称不能为空");
                return;
            }
            if (change.getChatField() == IcolleagueProtocol.ModifyChat.ChatField.searchable
                    && !"0".equals(value) && !"1".equals(value) && !"2".equals(value)) {
                refuse(ch, msg, "可见范围取值错误");
                return;
            }
        }
        // Second pass applies the changes in request order. Each one is delivered as its own
        // record to every member, or, for top, only to this user.
        for (IcolleagueProtocol.ModifyChat change : req.getModifyCahtList()) {
            String value = change.getValue();
            switch (change.getChatField()) {
                case title:
                    room.title = value;
                    deliver(store, room.members.keySet(), indication(store, room, MessageRecord.Type.ChangeTitle, null, value), null);
                    break;
                case desc:
                    room.desc = value;
                    deliver(store, room.members.keySet(), indication(store, room, MessageRecord.Type.ChangeDesc, null, value), null);
                    break;
                case searchable:
                    // parseInt cannot throw here, since the first pass admitted only 0, 1 or 2.
                    room.searchable = Integer.parseInt(value);
                    deliver(store, room.members.keySet(), indication(store, room, MessageRecord.Type.ChangeSearchable, null, value), null);
                    break;
                case top:
                    // pinned per user: only his own devices are told
                    if ("1".equals(value)) {
                        room.top.add(userId);
                    } else {
                        room.top.remove(userId);
                    }
                    deliver(store, Arrays.asList(userId), indication(store, room, MessageRecord.Type.ChangeTop, null, value), null);
                    break;
            }
        }
        store.log("modifychat " + userId + " " + room.id);
        ch.writeAndFlush(reply(msg, MSG.ModifyChat_Response, Response.newBuilder().setResultFlag(true)));
    }

    private void quit(Channel ch, Message msg) {
        ChatServerStore.Room room = store.room(msg.getRequest().getQuitChat().getChatId());
        int level = room == null ? 0 : store.level(room, userId);
        // Private chats cannot be quit and get the same answer as an unknown chat.
        if (level == 0 || room.type == IcolleagueProtocol.ChatType.Private) {
            refuse(ch, msg, "聊天室不存在");
            return;
        }
        // A group owner must transfer or dissolve the group first. A discussion owner may leave.
        if (level == 1 && room.type == IcolleagueProtocol.ChatType.Colleague) {
            refuse(ch, msg, "群主不能退出群，请先转让或解散该群");
            return;
        }
        // The member is removed before the indication, so it reaches only those who stay. The
        // leaver is told separately by the QuitChat command below.
        store.removeMember(room, userId);
        store.log("quit " + userId + " " + room.id);
        deliver(store, room.members.keySet(), indication(store, room, MessageRecord.Type.ChangeMemberStatus, userId, "0"), null);
        // If the owner was the last member, the room stays with no members and no heir is chosen.
        if (level == 1 && !room.members.isEmpty()) {
            // a discussion's owner leaves it to the longest-standing member
            String heir = room.members.keySet().iterator().next();
            room.members.put(heir, 1);
            deliver(store, room.members.keySet(), indication(store, room, MessageRecord.Type.ChangeManagerLevel, heir, "1"), null);
        }
        // QuitChat reaches the leaver's other devices. This connection is skipped because it gets
        // the response.
        deliver(store, Arrays.asList(userId), command(store, room, userId, MessageRecord.Type.QuitChat), ch);
        ch.writeAndFlush(reply(msg, MSG.QuitChat_Response, Response.newBuilder().setResultFlag(true)));
    }

    private void dissolve(Channel ch, Message msg) {
        ChatServerStore.Room room = store.room(msg.getRequest().getDissolveChat().getChatId());
        if (room == null || store.level(room, userId) != 1 || room.type == IcolleagueProtocol.ChatType.Private) {
            refuse(ch, msg, "只有群主可以解散群");
            return;
        }
        // The room is removed from the store, but its members map is still read afterwards, so
        // every member except this connection is told.
        store.removeRoom(room);
        store.log("dissolve " + userId + " " + room.id);
        deliver(store, room.members.keySet(), command(store, room, userId, MessageRecord.Type.Dissolve_Chat), ch);
        ch.writeAndFlush(reply(msg, MSG.DissolveChat_Response, Response.newBuilder().setResultFlag(true)));
    }

    private void transfer(Channel ch, Message msg) {
        IcolleagueProtocol.TransferChatRequest req = msg.getRequest().getTransferChat();
        ChatServerStore.Room room = store.room(req.getChatId());
        if (room == null || store.level(room, userId) != 1 || room.type != IcolleagueProtocol.ChatType.Colleague) {
            refuse(ch, msg, "只有群主可以转让群");
            return;
        }
        // The new owner must be a current member other than the owner himself.
        if (store.level(room, req.getUserId()) == 0 || req.getUserId().equals(userId)) {
            refuse(ch, msg, "只能转让给群成员");
            return;
        }
        // The transfer waits as a Pending until the named member answers through InterActive.
        // Nothing changes before that.
        ChatServerStore.Pending p = store.newPending(MessageRecord.Type.Transfer_Chat, room, userId, req.getUserId());
        p.handlers.add(req.getUserId());
        store.log("transfer " + userId + " " + room.id + " " + req.getUserId());
        // The notice goes only to the handler, with value "0" meaning not yet answered.
        deliver(store, p.handlers, notice(store, p, MessageRecord.Type.Transfer_Chat, MessageType.Info, userId, "0",
                store.name(userId) + "请你成为群「" + room.title + "」的群主"), null);
        ch.writeAndFlush(reply(msg, MSG.TransferChat_Response, Response.newBuilder().setResultFlag(true)
                .setTransferChat(IcolleagueProtocol.TransferChatResponse.newBuilder().setInfo("已发送转让请求"))));
    }

    private void manage(Channel ch, Message msg) {
        IcolleagueProtocol.ManageChatMemberRequest req = msg.getRequest().getManageChatMember();
        ChatServerStore.Room room = store.room(req.getChatId());
        int level = room == null ? 0 : store.level(room, userId);
        int target = room == null ? 0 : store.level(room, req.getUserId());
        // Example: an admin (2) removing a plain member (3) is allowed. An admin removing another
        // admin, or an admin changing anyone's level, is refused. The owner may do either to
        // anyone but himself.
        boolean kick = req.getManageChatMemberType() == IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType.KickMember;
        // the owner manages everyone; an admin may only remove plain members
        if (level == 0 || target == 0 || room.type == IcolleagueProtocol.ChatType.Private || req.getUserId().equals(userId)
                || !(level == 1 || (kick && level == 2 && target == 3))) {
            refuse(ch, msg, "没有管理该成员的权限");
            return;
        }
        if (kick) {
            // Once removed, the kicked user gets no ChangeMemberStatus and is told by the KickChat
            // command instead.
            store.removeMember(room, req.getUserId());
            store.log("kick " + userId + " " + room.id + " " + req.getUserId());
            deliver(store, room.members.keySet(), indication(store, room, MessageRecord.Type.ChangeMemberStatus, req.getUserId(), "0"), null);
            deliver(store, Arrays.asList(req.getUserId()), command(store, room, req.getUserId(), MessageRecord.Type.KickChat), null);
        } else {
            // Any manage type other than KickMember and SetAdmin sets the member back to level 3.
            String newLevel = req.getManageChatMemberType() == IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType.SetAdmin ? "2" : "3";
            room.members.put(req.getUserId(), Integer.parseInt(newLevel));
            store.log("level " + userId + " " + room.id + " " + req.getUserId() + " " + newLevel);
            deliver(store, room.members.keySet(), indication(store, room, MessageRecord.Type.ChangeManagerLevel, req.getUserId(), newLevel), null);
        }
        ch.writeAndFlush(reply(msg, MSG.ManageChatMember_Response, Response.newBuilder().setResultFlag(true)
                .setManageChatMember(IcolleagueProtocol.ManageChatMemberResponse.newBuilder())));
    }

    private void addMember(Channel ch, Message msg) {
        IcolleagueProtocol.AddMemberRequest req = msg.getRequest().getAddMember();
        ChatServerStore.Room room = store.room(req.getChatId());
        int level = room == null ? 0 : store.level(room, userId);
        // In a discussion a member of any level may add people. In a group a plain member may not.
        if (level == 0 || room.type == IcolleagueProtocol.ChatType.Private
                || (room.type == IcolleagueProtocol.ChatType.Colleague && level == 3)) {
            refuse(ch, msg, "没有邀请成员的权限");
            return;
        }
        List<String> users = new ArrayList<String>();
        for (String u : req.getUserIdList()) {
            // Users already in the room, unknown users and repeats are dropped. When none remain,
            // the whole request is refused.
            if (store.level(room, u) == 0 && store.isUser(u) && !users.contains(u)) {
                users.add(u);
            }
        }
        if (users.isEmpty()) {
            refuse(ch, msg, "所选人员已在群中");
            return;
        }
        for (String u : users) {
            if (room.type == IcolleagueProtocol.ChatType.Discuss) {
                // a discussion takes them at once
                join(room, u);
            } else {
                // In a group each invitee gets his own Pending, with himself as the only handler,
                // and joins only when he accepts.
                ChatServerStore.Pending p = store.newPending(MessageRecord.Type.Invit, room, userId, u);
                p.handlers.add(u);
                deliver(store, p.handlers, notice(store, p, MessageRecord.Type.Invit, MessageType.Info, userId, "0",
                        store.name(userId) + "邀请你加入群「" + room.title + "」"), null);
            }
        }
        store.log("addmember " + userId + " " + room.id + " " + users);
        ch.writeAndFlush(reply(msg, MSG.AddMember_Response, Response.newBuilder().setResultFlag(true)));
    }

    /** A new member: he is told of the chat, the others fetch him. */
    private void join(ChatServerStore.Room room, String user) {
        // The member list is copied before the new member is added, so he does not get
        // ChangeMemberStatus about himself and instead gets JoinChat.
        List<String> others = new ArrayList<String>(room.members.keySet());
        // Every new member starts at level 3, as a plain member.
        room.members.put(user, 3);
        deliver(store, others, indication(store, room, MessageRecord.Type.ChangeMemberStatus, user, "1"), null);
        deliver(store, Arrays.asList(user), command(store, room, user, MessageRecord.Type.JoinChat), null);
    }

    private void search(Channel ch, Message msg) {
        IcolleagueProtocol.SearchChatResponse.Builder body = IcolleagueProtocol.SearchChatResponse.newBuilder();
        // Any logged-in user may search. Which rooms match is decided by store.search.
        for (ChatServerStore.Room room : store.search(msg.getRequest().getSearchChat().getKeyword())) {
            body.addChat(IcolleagueProtocol.ChatForSearch.newBuilder().setChatId(room.id).setTitle(room.title)
                    .setDesc(room.desc).setMemberSize(room.members.size()));
        }
        store.log("search " + userId + " " + body.getChatCount());
        ch.writeAndFlush(reply(msg, MSG.SearchChat_Response, Response.newBuilder().setResultFlag(true).setSearchChat(body)));
    }

    private void apply(Channel ch, Message msg) {
        IcolleagueProtocol.ApplyForJoinChatRequest req = msg.getRequest().getApplyForJoinChat();
        ChatServerStore.Room room = store.room(req.getChatId());
        // Only groups can be applied to, and only while searchable is not 0.
        if (room == null || room.type != IcolleagueProtocol.ChatType.Colleague || room.searchable == 0) {
            refuse(ch, msg, "群不存在");
            return;
        }
        if (store.level(room, userId) != 0) {
            refuse(ch, msg, "你已是该群成员");
            return;
        }
        // The applicant is both the asker and the target. Every owner and admin (level below 3)
        // can answer, and the first answer settles it.
        ChatServerStore.Pending p = store.newPending(MessageRecord.Type.Apply, room, userId, userId);
        for (Map.Entry<String, Integer> m : room.members.entrySet()) {
            if (m.getValue() < 3) {
                p.handlers.add(m.getKey());
            }
        }
        String info = req.getAdditionalInfo().trim();
        store.log("apply " + userId + " " + room.id);
        deliver(store, p.handlers, notice(store, p, MessageRecord.Type.Apply, MessageType.Info, userId, "0",
                store.name(userId) + "申请加入群「" + room.title + "」" + (info.isEmpty() ? "" : "：" + info)), null);
        ch.writeAndFlush(reply(msg, MSG.ApplyForJoinChat_Response, Response.newBuilder().setResultFlag(true)
                .setApplyForJoinChat(IcolleagueProtocol.ApplyForJoinChatResponse.newBuilder().setInfo("已发送申请"))));
    }

    /** The answer to a system notice: the request is carried out or dropped, every handler's notice marked, the asker told. */
    private void interActive(Channel ch, Message msg) {
        IcolleagueProtocol.InterActiveRequest req = msg.getRequest().getInterActive();
        // interActiveId is the Pending id that notice() put in the content's "id".
        ChatServerStore.Pending p = store.pending(req.getInterActiveId());
        boolean accept = req.getMessageStatus() == MessageRecord.MessageStatus.Accept;
        // Status 0 means not yet answered. A second answer, an answer from someone who is not a
        // handler, or a status other than Accept or Refused is refused, so the first answer wins.
        if (p == null || !p.handlers.contains(userId) || p.status != 0
                || (!accept && req.getMessageStatus() != MessageRecord.MessageStatus.Refused)) {
            refuse(ch, msg, "该请求已处理");
            return;
        }
        ChatServerStore.Room room = store.room(p.chatId);
        if (accept) {
            // A transfer is checked again when it is accepted, because the asker may have lost
            // ownership or the target may have left since. A refusal here leaves the Pending open
            // (status stays 0).
            if (room == null || (p.kind == MessageRecord.Type.Transfer_Chat
                    && (store.level(room, p.from) != 1 || store.level(room, p.target) == 0))) {
                refuse(ch, msg, "群已解散或成员已变化");
                return;
            }
            if (p.kind == MessageRecord.Type.Transfer_Chat) {
                // Ownership swaps: the target becomes owner (1) and the former owner a plain
                // member (3).
                room.members.put(p.target, 1);
                room.members.put(p.from, 3);
                deliver(store, room.members.keySet(), indication(store, room, MessageRecord.Type.ChangeManagerLevel, p.target, "1"), null);
                deliver(store, room.members.keySet(), indication(store, room, MessageRecord.Type.ChangeManagerLevel, p.from, "3"), null);
            } else if (store.level(room, p.target) == 0) {
                join(room, p.target);
            }
        }
        // Status 1 means accepted and 2 refused. The same numbers go into both notices as their
        // value.
        p.status = accept ? 1 : 2;
        String title = room == null ? "" : room.title;
        store.log("interactive " + userId + " " + p.kind + " " + (accept ? "accept" : "refuse"));
        // InterActive_Handle goes to every handler, the answerer included, so each handler's copy
        // of the notice shows it as settled.
        deliver(store, p.handlers, notice(store, p, MessageRecord.Type.InterActive_Handle, MessageType.Command, userId,
                String.valueOf(p.status), ""), null);
        String what = p.kind == MessageRecord.Type.Apply ? "你加入群「" + title + "」的申请"
                : p.kind == MessageRecord.Type.Invit ? "你的邀请，" + (accept ? "" : "未") + "加入群「" + title + "」"
                : "群「" + title + "」的转让";
        // The asker is p.from: the applicant for Apply, the inviter for Invit, the old owner for a
        // transfer.
        deliver(store, Arrays.asList(p.from), notice(store, p, MessageRecord.Type.Notify, MessageType.Info, userId, String.valueOf(p.status),
                store.name(userId) + (accept ? "已同意" : "已拒绝") + what), null);
        ch.writeAndFlush(reply(msg, MSG.InterActive_Response, Response.newBuilder().setResultFlag(true)
                .setInterActive(IcolleagueProtocol.InterActiveResponse.newBuilder().setInfo(accept ? "已同意" : "已拒绝"))));
    }

    /** Deletes chat messages on the server (the sender's own, or any for the owner and admins) and tells the members' devices. */
    private void deleteMessages(Channel ch, Message msg, String chatId, List<String> ids, MSG answer) {
        ChatServerStore.Room room = store.room(chatId);
        // removeMessages returns only the ids it actually removed, applying who may delete what.
        // An unknown chat yields an empty list, which is refused.
        List<String> removed = room == null ? new ArrayList<String>() : store.removeMessages(room, ids, userId);
        if (removed.isEmpty()) {
            refuse(ch, msg, "没有可删除的消息");
            return;
        }
        JsonObject data = new JsonObject();
        JsonArray msgIds = new JsonArray();
        for (String id : removed) {
            msgIds.add(id);
        }
        data.add("msgIds", msgIds);
        store.log("delete " + userId + " " + removed);
        // Every member gets the DEL_MESSAGE record, and it is kept for their next sync so offline
        // devices also drop the messages.
        deliver(store, room.members.keySet(), thirdParty(store, "DEL_MESSAGE", data), null);
        ch.writeAndFlush(reply(msg, answer, Response.newBuilder().setResultFlag(true)));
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
        // For a request numbered n below 1000, the response is the MSG numbered n + 1, if one
        // exists. Sequence 0 marks a message that expects no reply, so nothing is written for it.
        MSG type = msg.getType().getNumber() < 1000 ? MSG.forNumber(msg.getType().getNumber() + 1) : null;
        if (type != null && msg.getSequence() != 0) {
            ch.writeAndFlush(reply(msg, type, Response.newBuilder().setResultFlag(false).setErrorDescription(why)));
        }
    }

    static Message reply(Message request, MSG type, Response.Builder response) {
        // Sequence plus one is how the client pairs a response with its pending request.
        return Message.newBuilder().setType(type).setSequence(request.getSequence() + 1).setResponse(response).build();
    }

    static Message push(ChatServerStore store, List<MessageRecord.Builder> records, boolean ring) {
        IcolleagueProtocol.MessageIndication.Builder body = IcolleagueProtocol.MessageIndication.newBuilder();
        for (MessageRecord.Builder r : records) {
            body.addMessageRecord(r);
        }
        // Pushes carry sequence 0 and a fresh "p" id. The client acknowledges that id with
        // MessageReceived_Indication, which reaches store.ack.
        return Message.newBuilder().setType(MSG.Message_Indication).setSequence(0).setMsgid(store.newId("p"))
                .setIndication(IcolleagueProtocol.Indication.newBuilder().setMsg(body)
                        .setRing(ring ? IcolleagueProtocol.Ring.alert : IcolleagueProtocol.Ring.none))
                .build();
    }

    /** A command record {chatId} of a chat for one user. */
    static MessageRecord.Builder command(ChatServerStore store, ChatServerStore.Room room, String userId, MessageRecord.Type type) {
        JsonObject content = new JsonObject();
        content.addProperty("chatId", room.id);
        // The content is {"chatId": id}. The record names the user it concerns, so QuitChat and
        // KickChat say who left.
        return MessageRecord.newBuilder().setMsgId(store.newId("m")).setChatId(room.id).setChatType(room.type)
                .setMessageType(IcolleagueProtocol.MessageType.Command).setType(type).setContent(content.toString())
                .setSendtime(store.now()).setUserId(userId).setUserName(store.name(userId));
    }

    /** A chat-structure record {chatId[, userId][, value]} (types 110-115). */
    static MessageRecord.Builder indication(ChatServerStore store, ChatServerStore.Room room, MessageRecord.Type type, String userId, String value) {
        JsonObject content = new JsonObject();
        content.addProperty("chatId", room.id);
        if (userId != null) {
            content.addProperty("userId", userId);
        }
        content.addProperty("value", value);
        // Unlike command(), these records carry no user and no user name. The member concerned is
        // only in the JSON content.
        return MessageRecord.newBuilder().setMsgId(store.newId("m")).setChatId(room.id).setChatType(room.type)
                .setMessageType(MessageType.Command).setType(type).setContent(content.toString()).setSendtime(store.now());
    }

    /**
     * A system notice of an interactive request {id, chatId, userId, value, disp} from the user: chat type
     * Sys under no chat id, so it is listed with the system notices and touches no chat row.
     */
    static MessageRecord.Builder notice(ChatServerStore store, ChatServerStore.Pending p, MessageRecord.Type type, MessageType messageType,
            String from, String value, String disp) {
        JsonObject content = new JsonObject();
        content.addProperty("id", p.id);
        content.addProperty("chatId", p.chatId);
        content.addProperty("userId", from);
        content.addProperty("value", value);
        content.addProperty("disp", disp);
        // The notice title is the room's title, or a fixed system title when the room no longer
        // exists, for example once it has been dissolved.
        ChatServerStore.Room room = store.room(p.chatId);
        return MessageRecord.newBuilder().setMsgId(store.newId("m")).setChatId("").setChatType(IcolleagueProtocol.ChatType.Sys)
                .setMessageType(messageType).setType(type).setContent(content.toString()).setSendtime(store.now())
                .setUserId(from).setUserName(store.name(from)).setTitle(room == null ? "系统通知" : room.title);
    }

    /** A third-party record (399) {type, data}: a system command record, kept out of every list. */
    static MessageRecord.Builder thirdParty(ChatServerStore store, String type, JsonObject data) {
        JsonObject content = new JsonObject();
        content.addProperty("type", type);
        if (data != null) {
            content.add("data", data);
        }
        // Chat id "" with type Sys keeps the record out of every chat. The payload is only in the
        // {type, data} content.
        return MessageRecord.newBuilder().setMsgId(store.newId("m")).setChatId("").setChatType(IcolleagueProtocol.ChatType.Sys)
                .setMessageType(MessageType.Command).setType(MessageRecord.Type.ThirdPartyMessage).setContent(content.toString())
                .setSendtime(store.now());
    }

    /**
     * Sends a record to every connection of the users but one, and keeps it for their next session sync.
     * An app message rings.
     */
    static void deliver(ChatServerStore store, Collection<String> users, MessageRecord.Builder record, Channel except) {
        // Ringing is decided by searching the compact Gson JSON for the APP_MESSAGE type. Every
        // other record, and every non-third-party record, is pushed silently.
        boolean ring = record.getType() == MessageRecord.Type.ThirdPartyMessage && record.getContent().contains("\"type\":\"APP_MESSAGE\"");
        for (String u : new ArrayList<String>(users)) {
            // The record is kept even for users with no open connection. That is how a user who is
            // offline later gets it through SynSysMessage.
            store.addNotice(u, record);
            List<MessageRecord.Builder> one = new ArrayList<MessageRecord.Builder>();
            one.add(record);
            for (Channel c : store.channels(u)) {
                if (c != except) {
                    c.writeAndFlush(push(store, one, ring));
                }
            }
        }
    }

    static Message logoutIndication(ChatServerStore store) {
        // Sequence 0 and no msgid: the client is told its session ended and is not asked to
        // acknowledge.
        return Message.newBuilder().setType(MSG.Logout_Indication).setSequence(0)
                .setIndication(IcolleagueProtocol.Indication.newBuilder()
                        .setLogout(IcolleagueProtocol.LogoutIndication.newBuilder()))
                .build();
    }
}
