/*
 * Part of the replacement chat server (see ChatServer): what it keeps in memory. Users and passwords
 * from data.json, login tokens, the connections of each user, chats with their members, messages and
 * each member's unread count, the chat-structure and system records kept for each user (replayed by the
 * session sync), the interactive requests (apply to join, invitation, transfer) waiting for an answer,
 * and the acknowledged push ids. All methods are synchronized.
 */
package com.velnevik.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.ChatType;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MessageRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import io.netty.channel.Channel;

public class ChatServerStore {

    /** A chat room. Member levels: 1 owner, 2 admin, 3 member. */
    static class Room {
        String id;
        ChatType type;
        String title = "";
        String desc = "";
        String creatorId;
        int searchable = 1;
        long createTime;
        long lastAction;
        final LinkedHashMap<String, Integer> members = new LinkedHashMap<String, Integer>();
        final Set<String> top = new HashSet<String>();
        final List<MessageRecord.Builder> messages = new ArrayList<MessageRecord.Builder>();
        final Map<String, Integer> unread = new HashMap<String, Integer>();
    }

    /** An apply to join, invitation or transfer waiting for the answer of one of its handlers. */
    static class Pending {
        String id;
        /** Apply, Invit or Transfer_Chat */
        MessageRecord.Type kind;
        String chatId;
        /** who asked: the applicant, the inviter, the owner */
        String from;
        /** who joins or becomes the owner */
        String target;
        /** who may answer: the owner and admins (apply), the invitee or the new owner */
        final List<String> handlers = new ArrayList<String>();
        /** MessageRecord.MessageStatus number: 0 open, 1 accepted, 2 refused */
        int status;
    }

    private final StubData data;
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, Set<Channel>> online = new HashMap<String, Set<Channel>>();
    private final LinkedHashMap<String, Room> rooms = new LinkedHashMap<String, Room>();
    private final Map<String, List<MessageRecord.Builder>> notices = new HashMap<String, List<MessageRecord.Builder>>();
    private final Map<String, Pending> pending = new HashMap<String, Pending>();
    private final Set<String> acked = new HashSet<String>();
    private final List<String> log = new ArrayList<String>();
    private long lastTime;
    private long nextId = 1;

    public ChatServerStore(StubData data) {
        this.data = data;
        JsonObject chat = data.root().getAsJsonObject("chat");
        if (chat != null && chat.has("chats")) {
            for (JsonElement e : chat.getAsJsonArray("chats")) {
                JsonObject c = e.getAsJsonObject();
                Room room = new Room();
                room.id = c.get("chatId").getAsString();
                room.type = ChatType.forNumber(c.get("chatType").getAsInt());
                room.title = c.has("title") ? c.get("title").getAsString() : "";
                room.desc = c.has("desc") ? c.get("desc").getAsString() : "";
                room.searchable = c.has("searchable") ? c.get("searchable").getAsInt() : 1;
                room.creatorId = c.get("creatorId").getAsString();
                room.createTime = now();
                room.lastAction = room.createTime;
                for (JsonElement m : c.getAsJsonArray("members")) {
                    room.members.put(m.getAsString(), m.getAsString().equals(room.creatorId) ? 1 : 3);
                }
                rooms.put(room.id, room);
            }
        }
    }

    /** Epoch ms, strictly increasing, so records of one chat never share a send time. */
    public synchronized long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    public synchronized String newId(String prefix) {
        return prefix + (nextId++) + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    // ------------------------------------------------------------------ users, tokens, connections

    /** The display name of a user id. */
    public String name(String userId) {
        JsonObject u = data.user(userId);
        return u == null ? userId : u.get("name").getAsString();
    }

    public boolean isUser(String userId) {
        JsonObject u = data.user(userId);
        return u != null && u.get("userId").getAsString().equals(userId);
    }

    /** The user for a correct user name (any case) and password, else null. */
    public JsonObject checkPassword(String userCode, String password) {
        JsonObject u = data.user(userCode);
        if (u != null && u.get("password").getAsString().equals(password)) {
            return u;
        }
        return null;
    }

    public synchronized String newToken(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    public synchronized String userOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public synchronized void dropToken(String token) {
        tokens.remove(token);
    }

    public synchronized void dropTokens(String userId) {
        tokens.values().removeIf(userId::equals);
    }

    public synchronized void bind(String userId, Channel channel) {
        Set<Channel> set = online.get(userId);
        if (set == null) {
            set = new HashSet<Channel>();
            online.put(userId, set);
        }
        set.add(channel);
    }

    public synchronized void unbind(String userId, Channel channel) {
        Set<Channel> set = online.get(userId);
        if (set != null) {
            set.remove(channel);
        }
    }

    public synchronized List<Channel> channels(String userId) {
        Set<Channel> set = online.get(userId);
        return set == null ? new ArrayList<Channel>() : new ArrayList<Channel>(set);
    }

    synchronized void closeAll() {
        for (Set<Channel> set : online.values()) {
            for (Channel c : set) {
                c.close();
            }
        }
        online.clear();
    }

    // ------------------------------------------------------------------ what happened (for tests and the start log)

    public synchronized void log(String line) {
        log.add(line);
    }

    /** Lines such as "init", "login u1001", "login-refused ZHANGSAN", "ping u1001", "synsys u1001". */
    public synchronized List<String> log() {
        return new ArrayList<String>(log);
    }

    public synchronized void ack(String msgid) {
        acked.add(msgid);
    }

    public synchronized boolean isAcked(String msgid) {
        return acked.contains(msgid);
    }

    // ------------------------------------------------------------------ chats

    synchronized Room room(String chatId) {
        return rooms.get(chatId);
    }

    synchronized List<Room> rooms() {
        return new ArrayList<Room>(rooms.values());
    }

    /** The chats the user is a member of. */
    synchronized List<Room> roomsOf(String userId) {
        List<Room> list = new ArrayList<Room>();
        for (Room r : rooms.values()) {
            if (r.members.containsKey(userId)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The private chat of two users, or null. */
    synchronized Room privateRoom(String a, String b) {
        for (Room r : rooms.values()) {
            if (r.type == ChatType.Private && r.members.containsKey(a) && r.members.containsKey(b)) {
                return r;
            }
        }
        return null;
    }

    synchronized Room createRoom(ChatType type, String creatorId, List<String> users, String title, String desc, int searchable) {
        Room room = new Room();
        room.id = newId("c");
        room.type = type;
        room.creatorId = creatorId;
        room.title = title == null ? "" : title;
        room.desc = desc == null ? "" : desc;
        room.searchable = searchable;
        room.createTime = now();
        room.lastAction = room.createTime;
        room.members.put(creatorId, 1);
        for (String u : users) {
            if (!room.members.containsKey(u)) {
                room.members.put(u, 3);
            }
        }
        if (room.title.isEmpty() && type != ChatType.Private) {
            StringBuilder sb = new StringBuilder();
            for (String u : room.members.keySet()) {
                sb.append(sb.length() == 0 ? "" : "、").append(name(u));
            }
            room.title = sb.toString();
        }
        rooms.put(room.id, room);
        return room;
    }

    /** Stores a chat message and counts it unread for every member but the sender. */
    synchronized void addMessage(Room room, MessageRecord.Builder record) {
        room.messages.add(record);
        room.lastAction = record.getSendtime();
        for (String member : room.members.keySet()) {
            if (!member.equals(record.getUserId())) {
                Integer n = room.unread.get(member);
                room.unread.put(member, n == null ? 1 : n + 1);
            }
        }
    }

    synchronized int unread(Room room, String userId) {
        Integer n = room.unread.get(userId);
        return n == null ? 0 : n;
    }

    synchronized void setRead(Room room, String userId) {
        room.unread.remove(userId);
    }

    /** Chat messages of a room newer than the given time, oldest first. */
    synchronized List<MessageRecord.Builder> messagesAfter(Room room, long time) {
        List<MessageRecord.Builder> list = new ArrayList<MessageRecord.Builder>();
        for (MessageRecord.Builder r : room.messages) {
            if (r.getSendtime() > time) {
                list.add(r);
            }
        }
        return list;
    }

    /** Up to count chat messages of a room sent at or before the time, newest first. */
    synchronized List<MessageRecord.Builder> messagesUpTo(Room room, long time, int count) {
        List<MessageRecord.Builder> list = new ArrayList<MessageRecord.Builder>();
        for (int i = room.messages.size() - 1; i >= 0 && list.size() < count; i--) {
            if (room.messages.get(i).getSendtime() <= time) {
                list.add(room.messages.get(i));
            }
        }
        return list;
    }

    /** Leaves a chat; the chat goes when its last member has left. */
    synchronized void removeMember(Room room, String userId) {
        room.members.remove(userId);
        room.top.remove(userId);
        room.unread.remove(userId);
        if (room.members.isEmpty()) {
            rooms.remove(room.id);
        }
    }

    synchronized void removeRoom(Room room) {
        rooms.remove(room.id);
    }

    /** The level of a member (1 owner, 2 admin, 3 member), 0 for a non-member. */
    synchronized int level(Room room, String userId) {
        Integer level = room.members.get(userId);
        return level == null ? 0 : level;
    }

    /** Removes the chat messages of the given ids that the user may delete: his own, or any if he is owner or admin. */
    synchronized List<String> removeMessages(Room room, List<String> ids, String userId) {
        List<String> removed = new ArrayList<String>();
        boolean manager = level(room, userId) == 1 || level(room, userId) == 2;
        for (int i = room.messages.size() - 1; i >= 0; i--) {
            MessageRecord.Builder r = room.messages.get(i);
            if (ids.contains(r.getMsgId()) && (manager || r.getUserId().equals(userId))) {
                room.messages.remove(i);
                removed.add(r.getMsgId());
            }
        }
        return removed;
    }

    /** Colleague groups open to search (searchable 1 inner users, 2 outer users too) whose title holds the keyword, or of that id. */
    synchronized List<Room> search(String keyword) {
        List<Room> list = new ArrayList<Room>();
        String k = keyword.trim().toLowerCase();
        for (Room r : rooms.values()) {
            if (r.type == ChatType.Colleague && r.searchable > 0 && !k.isEmpty()
                    && (r.title.toLowerCase().contains(k) || r.id.equals(keyword.trim()))) {
                list.add(r);
            }
        }
        return list;
    }

    /** Keeps a chat-structure or system record for a user, replayed by his next session sync. */
    synchronized void addNotice(String userId, MessageRecord.Builder record) {
        List<MessageRecord.Builder> list = notices.get(userId);
        if (list == null) {
            list = new ArrayList<MessageRecord.Builder>();
            notices.put(userId, list);
        }
        list.add(record);
    }

    synchronized List<MessageRecord.Builder> noticesAfter(String userId, long time) {
        List<MessageRecord.Builder> list = new ArrayList<MessageRecord.Builder>();
        List<MessageRecord.Builder> all = notices.get(userId);
        if (all != null) {
            for (MessageRecord.Builder r : all) {
                if (r.getSendtime() > time) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    synchronized Pending newPending(MessageRecord.Type kind, Room room, String from, String target) {
        Pending p = new Pending();
        p.id = newId("i");
        p.kind = kind;
        p.chatId = room.id;
        p.from = from;
        p.target = target;
        pending.put(p.id, p);
        return p;
    }

    synchronized Pending pending(String id) {
        return id == null ? null : pending.get(id);
    }

    // ------------------------------------------------------------------ protocol views

    /** A chat as one member sees it: a private chat is titled with, and "created by", the peer. */
    synchronized IcolleagueProtocol.Chat.Builder chat(Room room, String viewerId) {
        IcolleagueProtocol.Chat.Builder chat = IcolleagueProtocol.Chat.newBuilder()
                .setChatId(room.id).setChatType(room.type).setTitle(room.title).setDesc(room.desc)
                .setCreatorId(room.creatorId).setStatus(1)
                .setSearchable(IcolleagueProtocol.Chat.Searchable.forNumber(room.searchable))
                .setIsTop(room.top.contains(viewerId)).setCreateTime(room.createTime).setLastAction(room.lastAction);
        if (room.type == ChatType.Private) {
            for (String u : room.members.keySet()) {
                if (!u.equals(viewerId)) {
                    chat.setCreatorId(u).setTitle(name(u));
                }
            }
        }
        for (Map.Entry<String, Integer> m : room.members.entrySet()) {
            chat.addChatMember(member(room, m.getKey()));
        }
        return chat;
    }

    synchronized IcolleagueProtocol.ChatMember.Builder member(Room room, String userId) {
        Integer level = room.members.get(userId);
        return IcolleagueProtocol.ChatMember.newBuilder().setChatId(room.id).setUserId(userId).setUserName(name(userId))
                .setMemberLevel(IcolleagueProtocol.ChatMember.MemberLevel.forNumber(level == null ? 3 : level))
                .setActiveStatus(level == null ? 0 : 1).setLastAction(room.lastAction).setIsOuter(0);
    }

    /** A stored chat record as one member receives it: the chat title he sees and his unread count. */
    synchronized MessageRecord.Builder forMember(Room room, MessageRecord.Builder record, String userId) {
        String title = room.type == ChatType.Private ? name(record.getUserId()) : room.title;
        if (room.type == ChatType.Private && record.getUserId().equals(userId)) {
            for (String u : room.members.keySet()) {
                if (!u.equals(userId)) {
                    title = name(u);
                }
            }
        }
        return record.clone().setTitle(title).setCount(unread(room, userId));
    }
}
