/*
 * Converts chat-room data between server protocol messages, view and UI objects, SQLite column
 * values and cursor rows, and the ChatRoomEntity used by the message store. Builder methods turn a
 * protocol Chat, a MessageRecord, an office-account bean, a circle notice or an app message into
 * an entity. setContentValues turns an entity or a just-sent message into column values, and the
 * Cursor readers rebuild entities, UI objects and view objects by fixed column index. Numeric and
 * enum type codes are translated by the private switch tables here and by MessageFactory and
 * AttachFactory. The class keeps no state apart from its lazily created singleton.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.appstore.model.AppInfoVo;
import com.velnevik.icolleague2.cmp.appstore.model.AppMsgVo;
import com.velnevik.icolleague2.cmp.message.model.ChatRoomVo;
import com.velnevik.icolleague2.cmp.message.model.ChatType;
import com.velnevik.icolleague2.cmp.message.model.MessageType;
import com.velnevik.icolleague2.cmp.message.model.MimeType;
import com.velnevik.icolleague2.cmp.message.model.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.bean.OfficeAccountChatBean;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.cmp.workingcircle.model.WCNoticeMsgVo;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.initdata.InitConfig;

import java.util.ArrayList;
import java.util.List;

public class ChatFactory {
    /**
     * Lazily created single instance. It is assigned only inside getInstance and never cleared.
     */
    private static ChatFactory instance;

    /**
     * Private, so getInstance is the only way to obtain the factory.
     */
    private ChatFactory() {

    }

    /**
     * 实例化工厂
     */
    public synchronized static ChatFactory getInstance() {
        // The method is synchronized, so two threads making the first call cannot each create an
        // instance. Every later call returns the stored one.
        if (instance == null) {
            instance = new ChatFactory();
        }
        return instance;
    }

    /**
     * 构造聊天室实体
     *
     * @param chatVo 聊天室vo
     */
    public ChatRoomEntity buildChatRoomEntity(IcolleagueProtocol.Chat chatVo) {
        // Maps a protocol Chat field by field into a fresh entity. The last-message fields
        // (content, sender, send time, message id) are left unset, so setContentValues will omit
        // those columns unless they are filled in later.
        ChatRoomEntity chatRoomEntity = new ChatRoomEntity();
        chatRoomEntity.setChatId(chatVo.getChatId());
        chatRoomEntity.setChatType(getChatEntityType(chatVo.getChatType()));
        chatRoomEntity.setCreaterId(chatVo.getCreatorId());
        // Only status 1 counts as enabled; 0, 2 or any other status gives a disabled room.
        chatRoomEntity.setEnabled(chatVo.getStatus() == 1);
        chatRoomEntity.setIntroduction(chatVo.getDesc());
        chatRoomEntity.setLastAction(chatVo.getLastAction());
        chatRoomEntity.setTitle(chatVo.getTitle());
        // Rooms built from the server are always marked visible, whatever the chat's status.
        chatRoomEntity.setVisible(true);
        chatRoomEntity.setCreateTime(chatVo.getCreateTime());
        // Only searchable number 2 makes the room visible to outsiders. For example, 1 gives false
        // and 2 gives true.
        chatRoomEntity.setOuterVisible(chatVo.getSearchable().getNumber() == 2 ? true : false);
        // The protocol's boolean top flag is stored as the int 1 or 0, which setContentValues
        // writes straight into is_top.
        chatRoomEntity.setTop(chatVo.getIsTop() ? 1 : 0);
        chatRoomEntity.setMember(chatVo.getChatMemberList());
        chatRoomEntity.setMenu(chatVo.getMenu());
        chatRoomEntity.setOrderNumber(chatVo.getOrderNumber());
        return chatRoomEntity;
    }

    /**
     * 公众号构建聊天室实体
     *
     * @param chatVo 聊天室vo
     */
    public ChatRoomEntity buildChatRoomEntity(OfficeAccountChatBean chatVo) {
        // Office-account rooms carry no status on the bean, so they are always enabled and
        // visible. No description, last action or outer-visibility is set here.
        ChatRoomEntity chatRoomEntity = new ChatRoomEntity();
        chatRoomEntity.setChatId(chatVo.chatId);
        chatRoomEntity.setChatType(getChatEntityType(chatVo.chatType));
        chatRoomEntity.setCreaterId(chatVo.creatorId);
        chatRoomEntity.setEnabled(true);
        chatRoomEntity.setTitle(chatVo.title);
        chatRoomEntity.setVisible(true);
        // Create time and send time are both fixed at 1000 here. Because both are positive,
        // setContentValues will write 1000 into create_time and send_time instead of omitting
        // them.
        chatRoomEntity.setCreateTime(1000);
        chatRoomEntity.setTop(chatVo.isTop);
        chatRoomEntity.setSendTime(1000);
        chatRoomEntity.setMenu(chatVo.menu);
        chatRoomEntity.setOrderNumber(chatVo.orderNumber);
        return chatRoomEntity;
    }

    /**
     * 构造聊天室实体
     *
     * @param wcNoticeMsgVo 朋友圈聊天室vo
     */
    public ChatRoomEntity buildChatRoomEntityByWc(WCNoticeMsgVo wcNoticeMsgVo) {
        // Builds the single circle-notice room. The latest notice supplies the preview content,
        // sender, message id and unread count, and the notice date supplies every timestamp.
        ChatRoomEntity chatRoomEntity = new ChatRoomEntity();
        chatRoomEntity.setChatType(ChatEntityType.WC); // 朋友圈
        chatRoomEntity.setTitle("圈动态");// 聊天总标题为圈动态

        // 最近的一条朋友圈消息
        chatRoomEntity.setContent(wcNoticeMsgVo.title); // 消息内容
        // The entity message type is obtained by passing NOTIFY's numeric value through
        // MessageFactory rather than by using the constant directly.
        chatRoomEntity.setMessageType(MessageFactory.getInstance().getMessageEntityType(MessageEntityType.NOTIFY.getValue())); // 该条消息为通知
        chatRoomEntity.setMimeType(MimeEntityType.EXPANDTEXT); // 消息类型为扩展消息
        chatRoomEntity.setSenderId(wcNoticeMsgVo.createBy + "");
        chatRoomEntity.setSendStatus(SendEntityStatus.SEND_SUCCESS); // 设置该消息发送成功
        chatRoomEntity.setMessageId(wcNoticeMsgVo.id + "");
        // The notice's own count becomes the unread badge of the room.
        chatRoomEntity.setNoticeCount(wcNoticeMsgVo.noticeCount);

        // Every entity built here carries the same fixed chat id "wc". Whichever notice is passed
        // in, it therefore describes the same room.
        chatRoomEntity.setChatId("wc");
        chatRoomEntity.setCreaterId(wcNoticeMsgVo.createBy + "");
        chatRoomEntity.setEnabled(true);
        chatRoomEntity.setIntroduction(wcNoticeMsgVo.content);
        // The notice date is used for last action, create time and send time alike, so all three
        // timestamps of the room are equal.
        chatRoomEntity.setLastAction(wcNoticeMsgVo.date);
        chatRoomEntity.setVisible(true);
        chatRoomEntity.setCreateTime(wcNoticeMsgVo.date);
        chatRoomEntity.setSendTime(wcNoticeMsgVo.date);
        chatRoomEntity.setOuterVisible(true);
        return chatRoomEntity;
    }

    /**
     * 构造聊天室实体
     *
     * @param appMsg 应用消息
     */
    public ChatRoomEntity buildChatRoomEntityByAppMsg(AppMsgVo appMsg) {
        // Builds the single aggregated app-message room from the newest app message. Its badge
        // becomes the unread count, and its title and body become the preview content and
        // description.
        ChatRoomEntity chatRoomEntity = new ChatRoomEntity();
        ChatRoomUiVo chatRoomUiVo = new ChatRoomUiVo();

        // A configured default app-message title overrides the built-in Chinese title. An empty or
        // null setting falls back to the built-in one.
        if (TextUtils.isEmpty(InitConfig.getInstance().defaultAppMessage)) {
            chatRoomEntity.setTitle("应用消息");
        } else {
            chatRoomEntity.setTitle(InitConfig.getInstance().defaultAppMessage);
        }
        chatRoomEntity.setChatType(ChatEntityType.APP); // 应用
        // The fixed chat id "APP_MESSAGE" means every app message maps onto the same room.
        chatRoomEntity.setChatId("APP_MESSAGE");
        chatRoomEntity.setNoticeCount(appMsg.getBadge());
        chatRoomUiVo.setMessageType(MessageType.NOTIFY);
        chatRoomUiVo.setOuterVisible(true);


        // 最近的一条应用消息
        chatRoomEntity.setContent(appMsg.getTitle()); // 消息内容
        chatRoomEntity.setMessageType(MessageFactory.getInstance().getMessageEntityType(MessageEntityType.NOTIFY.getValue())); // 该条消息为通知
        chatRoomEntity.setMimeType(MimeEntityType.EXPANDTEXT); // 消息类型为扩展消息
        chatRoomEntity.setSendStatus(SendEntityStatus.SEND_SUCCESS); // 设置该消息发送成功

        chatRoomEntity.setChatId("APP_MESSAGE");
        chatRoomEntity.setEnabled(true);
        chatRoomEntity.setIntroduction(appMsg.getBody());
        // The message's send time is used for last action, create time and send time alike. Top is
        // forced to 0, so this room is never pinned by this builder.
        chatRoomEntity.setLastAction(appMsg.getSendTime());
        chatRoomEntity.setVisible(true);
        chatRoomEntity.setCreateTime(appMsg.getSendTime());
        chatRoomEntity.setSendTime(appMsg.getSendTime());
        chatRoomEntity.setOuterVisible(true);
        chatRoomEntity.setTop(0);
        return chatRoomEntity;
    }

    /**
     * 构造聊天室实体列表
     *
     * @param chatList 聊天室vo列表
     */
    public List<ChatRoomEntity> buildChatRoomList(List<IcolleagueProtocol.Chat> chatList) {
        // Converts each Chat with buildChatRoomEntity in list order. An empty list gives an empty
        // result, and a null list throws NullPointerException from the for-each loop.
        List<ChatRoomEntity> chatRoomList = new ArrayList<>(); // 聊天室对象集合

        // 遍历聊天室vo列表，构造聊天室集合
        for (IcolleagueProtocol.Chat chatVo : chatList) {
            chatRoomList.add(buildChatRoomEntity(chatVo));
        }

        return chatRoomList;
    }

    /**
     * 构造聊天室实体
     *
     * @param messageRecord 消息记录
     */
    public ChatRoomEntity buildChatRoomEntity(IcolleagueProtocol.MessageRecord messageRecord) {
        // Builds a room entity whose last-message fields come from one message record. The
        // record's own content is used first and may be replaced below for rich-text attachments.
        ChatRoomEntity chatRoomEntity = new ChatRoomEntity();
        chatRoomEntity.setChatId(messageRecord.getChatId());
        chatRoomEntity.setChatType(getChatEntityType(messageRecord.getChatType()));
        chatRoomEntity.setContent(messageRecord.getContent());
        chatRoomEntity.setMessageId(messageRecord.getMsgId());
        chatRoomEntity.setMessageType(MessageFactory.getInstance().getMessageEntityType(messageRecord.getMessageType()));
        // With an attachment, the mime type comes from AttachFactory's mapping of the attachment
        // type.
        if (messageRecord.hasAttachment()) {
            IcolleagueProtocol.Attachment attach = messageRecord.getAttachment();
            IcolleagueProtocol.AttachmmentType type = attach.getAttachmentType();

            chatRoomEntity.setMimeType(AttachFactory.getInstance().getMimeEntityType(type));

            // For rich text, the attachment body replaces the record content as the preview. Every
            // other attachment type keeps the record's content.
            if (type.equals(IcolleagueProtocol.AttachmmentType.RICHTEXT)) {
                chatRoomEntity.setContent(attach.getContent());
            }
        } else {
            // A record without an attachment is treated as plain text.
            chatRoomEntity.setMimeType(MimeEntityType.TEXT);

        }
        // The record's count becomes the unread badge, and the send status is always success
        // because the record came from the server.
        chatRoomEntity.setNoticeCount(messageRecord.getCount());
        chatRoomEntity.setSenderId(messageRecord.getUserId());
        chatRoomEntity.setSendStatus(SendEntityStatus.SEND_SUCCESS);
        chatRoomEntity.setSendTime(messageRecord.getSendtime());
        chatRoomEntity.setTitle(messageRecord.getTitle());
        chatRoomEntity.setSenderName(messageRecord.getUserName());
        chatRoomEntity.setVisible(true);
        return chatRoomEntity;
    }

    /**
     * 构造插入聊天室插入的数据
     *
     * @param chatRoomEntity 聊天室实体
     */
    public ContentValues setContentValues(ChatRoomEntity chatRoomEntity) {
        // Turns an entity into column values for the chat-room row. Nullable strings and enums are
        // added only when present, while flags and counters are always written. When the result is
        // used for an update, absent keys leave those stored columns unchanged.
        ContentValues chatRoomValues = new ContentValues(); // 聊天室插入内容
        String chatId = chatRoomEntity.getChatId();
        String createId = chatRoomEntity.getCreaterId();
        String title = chatRoomEntity.getTitle();
        ChatEntityType chatType = chatRoomEntity.getChatType();
        long lastAction = chatRoomEntity.getLastAction();
        boolean enabled = chatRoomEntity.isEnabled();
        String headPicPath = chatRoomEntity.getHeadPicPath();
        int noticeCount = chatRoomEntity.getNoticeCount();
        String senderId = chatRoomEntity.getSenderId();
        String senderName = chatRoomEntity.getSenderName();
        String content = chatRoomEntity.getContent();
        long sendTime = chatRoomEntity.getSendTime();
        String messageId = chatRoomEntity.getMessageId();
        MessageEntityType messageType = chatRoomEntity.getMessageType();
        String introduction = chatRoomEntity.getIntroduction();
        boolean visibleToOuter = chatRoomEntity.isOuterVisible();
        int isTop = chatRoomEntity.isTop();
        long createtTime = chatRoomEntity.getCreateTime();
        MimeEntityType mimeType = chatRoomEntity.getMimeType();
        SendEntityStatus sendStatus = chatRoomEntity.getSendStatus();
        boolean isVisible = chatRoomEntity.isVisible();

        // Empty and null strings are both skipped by TextUtils.isEmpty. An empty title, for
        // example, never overwrites a stored one.
        if (!TextUtils.isEmpty(chatId)) {
            chatRoomValues.put("chat_id", chatId);
        }
        if (!TextUtils.isEmpty(createId)) {
            chatRoomValues.put("creater_id", createId);
        }
        if (!TextUtils.isEmpty(title)) {
            chatRoomValues.put("title", title);
        }
        if (chatType != null) {
            chatRoomValues.put("chat_type", chatType.getValue());
        }
        // last_action, enabled and notice_count are written unconditionally, so a zero
        // notice_count clears the badge.
        chatRoomValues.put("last_action", lastAction);
        chatRoomValues.put("enabled", enabled ? 1 : 0);
        if (!TextUtils.isEmpty(headPicPath)) {
            chatRoomValues.put("head_pic_path", headPicPath);
        }
        chatRoomValues.put("notice_count", noticeCount);
        if (!TextUtils.isEmpty(senderId)) {
            chatRoomValues.put("sender_id", senderId);
        }
        if (!TextUtils.isEmpty(senderName)) {
            chatRoomValues.put("sender_name", senderName);
        }
        if (!TextUtils.isEmpty(content)) {
            chatRoomValues.put("content", content);
        }
        // A missing send time falls back to the create time. For example, sendTime 0 and
        // createTime 1500 gives send_time 1500, while both 0 leaves send_time out entirely. A
        // negative value is also left out.
        if (sendTime == 0) {
            sendTime = createtTime;
        }
        if (sendTime > 0) {
            chatRoomValues.put("send_time", sendTime);
        }
        if (!TextUtils.isEmpty(messageId)) {
            chatRoomValues.put("message_id", messageId);
        }
        // A null message type is stored as INFO's value rather than omitted.
        chatRoomValues.put("message_type", messageType == null ? MessageEntityType.INFO.getValue() : messageType.getValue());
        if (!TextUtils.isEmpty(introduction)) {
            chatRoomValues.put("introduction", introduction);
        }
        chatRoomValues.put("visible_to_outer", visibleToOuter ? 1 : 0);
        chatRoomValues.put("is_top", isTop);
        // create_time is written only when positive, so a zero default never overwrites a stored
        // creation time.
        if (createtTime > 0) {
            chatRoomValues.put("create_time", createtTime);
        }
        if (mimeType != null) {
            chatRoomValues.put("mime_type", mimeType.getValue());
        }
        // A null send status is written as the literal 2.
        chatRoomValues.put("send_status", sendStatus == null ? 2 : sendStatus.getValue());
        chatRoomValues.put("is_visible", isVisible ? 1 : 0);

        if (!TextUtils.isEmpty(chatRoomEntity.getMenu())) {
            chatRoomValues.put("menu", chatRoomEntity.getMenu());
        }
        // order_num is written only when positive. A zero or negative order number leaves the
        // stored value alone.
        if (chatRoomEntity.getOrderNumber() > 0) {
            chatRoomValues.put("order_num", chatRoomEntity.getOrderNumber());
        }
        return chatRoomValues;
    }

    /**
     * 构造插入聊天室插入的数据
     *
     * @param msgUiVo 消息
     */
    public ContentValues setContentValues(MessageUiVo msgUiVo) {
        // Builds the values that refresh a room's last-message columns after a message is sent or
        // received. Title, creator, chat type and flags other than enabled and visible are not
        // included, so those stored columns stay as they are.
        ContentValues chatRoomValues = new ContentValues(); // 聊天室插入内容
        String chatId = msgUiVo.getChatId();
        // The message send time doubles as the room's last action.
        long lastAction = msgUiVo.getSendTime(); // 时间是sendTime
        boolean enabled = true;// 默认是Enable
        // The unread count is always reset to 0 here.
        int noticeCount = 0; // 设置为0，清空未读标记
        String senderId = msgUiVo.getSenderId();
        String senderName = msgUiVo.getSenderName();
        String content = msgUiVo.getContent();
        long sendTime = msgUiVo.getSendTime();
        String messageId = msgUiVo.getMessageId();
        // msgUiVo must have a non-null message type, and a non-null mime type further down,
        // because both are dereferenced without a check.
        MessageEntityType messageType = MessageFactory.getInstance().getMessageEntityType(msgUiVo.getMessageType().getVlaue());
        boolean isVisible = true;// 默认是Visible

        if (!TextUtils.isEmpty(chatId)) {
            chatRoomValues.put("chat_id", chatId);
        }
        chatRoomValues.put("last_action", lastAction);
        chatRoomValues.put("enabled", enabled ? 1 : 0);
        chatRoomValues.put("notice_count", noticeCount);
        if (!TextUtils.isEmpty(senderId)) {
            chatRoomValues.put("sender_id", senderId);
        }
        if (!TextUtils.isEmpty(senderName)) {
            chatRoomValues.put("sender_name", senderName);
        }
        if (!TextUtils.isEmpty(content)) {
            chatRoomValues.put("content", content);
        }
        // Unlike the entity overload, there is no create-time fallback: a send time of 0 or less
        // simply omits send_time.
        if (sendTime > 0) {
            chatRoomValues.put("send_time", sendTime);
        }
        if (!TextUtils.isEmpty(messageId)) {
            chatRoomValues.put("message_id", messageId);
        }
        chatRoomValues.put("message_type", messageType == null ? MessageEntityType.INFO.getValue() : messageType.getValue());
        chatRoomValues.put("mime_type", msgUiVo.getMimeType().getVlaue());
        // send_status is written as the literal 1 regardless of the message's own status.
        chatRoomValues.put("send_status", 1);
        chatRoomValues.put("is_visible", isVisible ? 1 : 0);

        return chatRoomValues;
    }

    /**
     * 设置聊天室实体对象
     *
     * @param cursor 游标
     */
    public ChatRoomEntity setChatRoomEntity(Cursor cursor) {
        // Reads a row by fixed column position and expects 20 columns, 0 to 19, in this order. The
        // query must select exactly this layout, or fields shift into the wrong setters.
        ChatRoomEntity chatRoomEntity = new ChatRoomEntity(); // 聊天室bean

        // 设置值
        chatRoomEntity.setChatId(cursor.getString(0));
        chatRoomEntity.setCreaterId(cursor.getString(1));
        chatRoomEntity.setTitle(cursor.getString(2));
        chatRoomEntity.setChatType(getChatEntityType(cursor.getInt(3)));
        chatRoomEntity.setLastAction(cursor.getLong(4));
        chatRoomEntity.setEnabled(cursor.getInt(5) == 1 ? true : false);
        chatRoomEntity.setHeadPicPath(cursor.getString(6));
        chatRoomEntity.setNoticeCount(cursor.getInt(7));
        chatRoomEntity.setSenderId(cursor.getString(8));
        // Content is at index 9 in this layout. There is no sender-name column, so the indexes
        // from here on are one lower than in setChatRoomUiVo.
        chatRoomEntity.setContent(cursor.getString(9));
        chatRoomEntity.setSendTime(cursor.getLong(10));
        chatRoomEntity.setMessageId(cursor.getString(11));
        // The message type goes through this class's private table (unknown codes become INFO),
        // while mime type and send status go through MessageFactory.
        chatRoomEntity.setMessageType(getMessageEntityType(cursor.getInt(12)));
        chatRoomEntity.setIntroduction(cursor.getString(13));
        chatRoomEntity.setOuterVisible(cursor.getInt(14) == 1 ? true : false);
        chatRoomEntity.setTop(cursor.getInt(15));
        chatRoomEntity.setCreateTime(cursor.getLong(16));
        chatRoomEntity.setMimeType(MessageFactory.getInstance().getMimeEntityType(cursor.getInt(17)));
        chatRoomEntity.setSendStatus(MessageFactory.getInstance().getSendEntityStatus(cursor.getInt(18)));
        chatRoomEntity.setVisible(cursor.getInt(19) == 1 ? true : false);
        return chatRoomEntity;
    }

    /**
     * 设置聊天室实体对象
     *
     * @param chatRoomVo 聊天室vo
     */
    public ChatRoomEntity setChatRoomEntity(ChatRoomVo chatRoomVo) {
        // Copies the room-level fields of a view object into a new entity. Last-message fields,
        // send status and sender data are not copied.
        String chatId = chatRoomVo.getChatId();
        ChatType chatType = chatRoomVo.getChatType();
        String createId = chatRoomVo.getCreaterId();
        long createTime = chatRoomVo.getCreateTime();
        String headPicPath = chatRoomVo.getHeadPicPath();
        String introduction = chatRoomVo.getIntroduction();
        long lastAction = chatRoomVo.getLastAction();
        int noticeCount = chatRoomVo.getNoticeCount();
        String title = chatRoomVo.getTitle();
        boolean enabled = chatRoomVo.isEnabled();
        boolean outerVisible = chatRoomVo.isOuterVisible();
        int isTop = chatRoomVo.isTop();
        boolean isVisible = chatRoomVo.isVisible();

        ChatRoomEntity chatRoomEntity = new ChatRoomEntity();
        // Empty strings are not copied, so the entity keeps whatever its own default is for those
        // fields.
        if (!TextUtils.isEmpty(chatId)) {
            chatRoomEntity.setChatId(chatId);
        }
        // A null or unmatched chat type maps to SYS through the enum overload of
        // getChatEntityType.
        chatRoomEntity.setChatType(getChatEntityType(chatType));
        if (!TextUtils.isEmpty(createId)) {
            chatRoomEntity.setCreaterId(createId);
        }
        chatRoomEntity.setCreateTime(createTime);
        if (!TextUtils.isEmpty(headPicPath)) {
            chatRoomEntity.setHeadPicPath(headPicPath);
        }
        if (!TextUtils.isEmpty(introduction)) {
            chatRoomEntity.setIntroduction(introduction);
        }
        chatRoomEntity.setLastAction(lastAction);
        chatRoomEntity.setNoticeCount(noticeCount);
        if (!TextUtils.isEmpty(title)) {
            chatRoomEntity.setTitle(title);
        }
        chatRoomEntity.setEnabled(enabled);
        chatRoomEntity.setOuterVisible(outerVisible);
        chatRoomEntity.setTop(isTop);
        chatRoomEntity.setVisible(isVisible);

        // Menu and order number are copied even when empty or zero. setContentValues then decides
        // whether to write them.
        chatRoomEntity.setMenu(chatRoomVo.getMenu());
        chatRoomEntity.setOrderNumber(chatRoomVo.getOrderNumber());
        return chatRoomEntity;
    }

    /**
     * 设置聊天室实体对象
     *
     * @param chatRoomVo 聊天室ui vo
     */
    public ChatRoomEntity setChatRoomEntity(ChatRoomUiVo chatRoomVo) {
        // Same room-level copy as the ChatRoomVo overload, plus the send status.
        String chatId = chatRoomVo.getChatId();
        ChatType chatType = chatRoomVo.getChatType();
        String createId = chatRoomVo.getCreaterId();
        long createTime = chatRoomVo.getCreateTime();
        String headPicPath = chatRoomVo.getHeadPicPath();
        String introduction = chatRoomVo.getIntroduction();
        long lastAction = chatRoomVo.getLastAction();
        int noticeCount = chatRoomVo.getNoticeCount();
        String title = chatRoomVo.getTitle();
        boolean enabled = chatRoomVo.isEnabled();
        boolean outerVisible = chatRoomVo.isOuterVisible();
        int isTop = chatRoomVo.isTop();
        boolean isVisible = chatRoomVo.isVisible();

        ChatRoomEntity chatRoomEntity = new ChatRoomEntity();
        if (!TextUtils.isEmpty(chatId)) {
            chatRoomEntity.setChatId(chatId);
        }
        chatRoomEntity.setChatType(getChatEntityType(chatType));
        if (!TextUtils.isEmpty(createId)) {
            chatRoomEntity.setCreaterId(createId);
        }
        chatRoomEntity.setCreateTime(createTime);
        if (!TextUtils.isEmpty(headPicPath)) {
            chatRoomEntity.setHeadPicPath(headPicPath);
        }
        if (!TextUtils.isEmpty(introduction)) {
            chatRoomEntity.setIntroduction(introduction);
        }
        chatRoomEntity.setLastAction(lastAction);
        chatRoomEntity.setNoticeCount(noticeCount);
        if (!TextUtils.isEmpty(title)) {
            chatRoomEntity.setTitle(title);
        }
        chatRoomEntity.setEnabled(enabled);
        chatRoomEntity.setOuterVisible(outerVisible);
        chatRoomEntity.setTop(isTop);
        chatRoomEntity.setVisible(isVisible);

        // Send status is translated by its numeric value: 1 gives SEND_SUCCESS, 2 gives SENDING
        // and 0 gives SEND_FAIL. Any other value, or a null status, leaves the entity's send
        // status untouched.
        if (chatRoomVo.getSendStatus() != null) {
            if (chatRoomVo.getSendStatus().getVlaue() == 1) {
                chatRoomEntity.setSendStatus(SendEntityStatus.SEND_SUCCESS);
            } else if (chatRoomVo.getSendStatus().getVlaue() == 2) {
                chatRoomEntity.setSendStatus(SendEntityStatus.SENDING);
            } else if (chatRoomVo.getSendStatus().getVlaue() == 0) {
                chatRoomEntity.setSendStatus(SendEntityStatus.SEND_FAIL);
            }
        }
        chatRoomEntity.setOrderNumber(chatRoomVo.getOrderNumber());
        return chatRoomEntity;
    }

    /**
     * 设置聊天室实体对象
     *
     * @param cursor 游标
     */
    public ChatRoomUiVo setChatRoomUiVo(Cursor cursor) {
        // Reads a full 23-column row (indexes 0 to 22) into a UI object. The order must match the
        // query exactly.
        ChatRoomUiVo chatRoomEntity = new ChatRoomUiVo(); // 聊天室bean

        // 设置值
        chatRoomEntity.setChatId(cursor.getString(0));
        chatRoomEntity.setCreaterId(cursor.getString(1));
        chatRoomEntity.setTitle(cursor.getString(2));
        chatRoomEntity.setChatType(getChatType(cursor.getInt(3)));
        chatRoomEntity.setLastAction(cursor.getLong(4));
        chatRoomEntity.setEnabled(cursor.getInt(5) == 1 ? true : false);
        chatRoomEntity.setHeadPicPath(cursor.getString(6));
        chatRoomEntity.setNoticeCount(cursor.getInt(7));
        chatRoomEntity.setSenderId(cursor.getString(8));
        // The sender name sits at index 9 in this layout, which pushes content to 10 and every
        // later column one place right compared with setChatRoomEntity(Cursor).
        chatRoomEntity.setSenderName(cursor.getString(9));
        chatRoomEntity.setContent(cursor.getString(10));
        chatRoomEntity.setSendTime(cursor.getLong(11));
        chatRoomEntity.setMessageId(cursor.getString(12));
        // Message type, mime type and send status are decoded by MessageFactory into UI-side enums
        // rather than entity enums.
        chatRoomEntity.setMessageType(MessageFactory.getInstance().getMessageType(cursor.getInt(13)));
        chatRoomEntity.setIntroduction(cursor.getString(14));
        chatRoomEntity.setOuterVisible(cursor.getInt(15) == 1 ? true : false);
        chatRoomEntity.setTop(cursor.getInt(16));
        chatRoomEntity.setCreateTime(cursor.getLong(17));
        chatRoomEntity.setMimeType(MessageFactory.getInstance().getMimeType(cursor.getInt(18)));
        chatRoomEntity.setSendStatus(MessageFactory.getInstance().getSendStatus(cursor.getInt(19)));
        chatRoomEntity.setVisible(cursor.getInt(20) == 1 ? true : false);
        // Menu and order number occupy the last two columns, 21 and 22.
        chatRoomEntity.setMenu(cursor.getString(21));
        chatRoomEntity.setOrderNumber(cursor.getInt(22));
        return chatRoomEntity;
    }

    /**
     * 系统消息需要设置的ui参数
     *
     * @param msgEntity 系统消息实体
     * @param unread    未读消息个数
     */
    public ChatRoomUiVo setSysChatRoomUiVo(MessageUiVo msgEntity, int unread) {
        // Builds the pinned system-messages row for the list UI. The fixed fields are set first,
        // and the latest system message, if any, fills the rest.
        ChatRoomUiVo chatRoomEntity = new ChatRoomUiVo(); // 聊天室bean
        chatRoomEntity.setTitle("系统消息");
        chatRoomEntity.setChatType(ChatType.SYS);
        chatRoomEntity.setHeadPicPath("");
        chatRoomEntity.setNoticeCount(unread);
        chatRoomEntity.setIntroduction("");
        chatRoomEntity.setOuterVisible(true);
        // The system room is always pinned with top 1.
        chatRoomEntity.setTop(1);
        chatRoomEntity.setMimeType(MimeType.TEXT);
        chatRoomEntity.setSendStatus(SendStatus.SEND_SUCCESS);
        chatRoomEntity.setVisible(true);


        // With a null message only the fixed fields and the unread count are set. Chat id, times,
        // content and message type stay at the UI object's defaults.
        if (msgEntity != null) {
            chatRoomEntity.setChatId(msgEntity.getChatId());
            // The creator id is filled from the sender name, not from the sender id.
            chatRoomEntity.setCreaterId(msgEntity.getSenderName());
            chatRoomEntity.setLastAction(msgEntity.getSendTime());
            chatRoomEntity.setEnabled(true);
            chatRoomEntity.setSenderId(msgEntity.getSenderId());
            chatRoomEntity.setContent(msgEntity.getContent());
            chatRoomEntity.setSendTime(msgEntity.getSendTime());
            chatRoomEntity.setMessageId(msgEntity.getMessageId());
            chatRoomEntity.setMessageType(msgEntity.getMessageType());
            // Create time and last action both take the message's send time.
            chatRoomEntity.setCreateTime(msgEntity.getSendTime());
        }
        return chatRoomEntity;
    }

    /**
     * 应用消息需要设置的ui参数
     *
     * @param appMsg 应用消息
     * @param unread 未读消息个数
     */
    public ChatRoomUiVo setAppMsgChatRoomUiVo(AppMsgVo appMsg, int unread) {
        // Builds the pinned app-messages row, titled from the configured default when one is set.
        // It is always pinned with NOTIFY type, text mime type and success status.
        ChatRoomUiVo chatRoomEntity = new ChatRoomUiVo(); // 聊天室bean

        if (TextUtils.isEmpty(InitConfig.getInstance().defaultAppMessage)) {
            chatRoomEntity.setTitle("应用消息");
        } else {
            chatRoomEntity.setTitle(InitConfig.getInstance().defaultAppMessage);
        }
        chatRoomEntity.setChatType(ChatType.APP);
        chatRoomEntity.setNoticeCount(unread);
        chatRoomEntity.setMessageType(MessageType.NOTIFY);
        chatRoomEntity.setOuterVisible(true);
        chatRoomEntity.setTop(1);
        chatRoomEntity.setMimeType(MimeType.TEXT);
        chatRoomEntity.setSendStatus(SendStatus.SEND_SUCCESS);


        // Ids, sender, head picture and description are set to empty strings in both branches, so
        // none of them is left null.
        if (appMsg != null) {
            chatRoomEntity.setChatId("");
            chatRoomEntity.setCreaterId("");
            chatRoomEntity.setSenderId("");
            chatRoomEntity.setHeadPicPath("");
            chatRoomEntity.setIntroduction("");
            // With a message, its send time fills last action, send time and create time, and its
            // title is the preview text.
            chatRoomEntity.setLastAction(appMsg.getSendTime());
            chatRoomEntity.setEnabled(true);
            chatRoomEntity.setContent(appMsg.getTitle());
            chatRoomEntity.setSendTime(appMsg.getSendTime());
            chatRoomEntity.setMessageId(appMsg.getMessageId());
            chatRoomEntity.setCreateTime(appMsg.getSendTime());
        } else {
            // Without a message, the preview is empty and the send time is 0. Last action and
            // create time are left at their defaults.
            chatRoomEntity.setContent("");
            chatRoomEntity.setChatId("");
            chatRoomEntity.setCreaterId("");
            chatRoomEntity.setSenderId("");
            chatRoomEntity.setHeadPicPath("");
            chatRoomEntity.setIntroduction("");
            chatRoomEntity.setSendTime(0);
        }
        chatRoomEntity.setVisible(true);
        return chatRoomEntity;
    }

    /**
     * 应用消息需要设置的ui参数
     *
     * @param app 应用信息
     */
    public ChatRoomUiVo setAppMsgChatRoomUiVo(AppInfoVo app) {

        // Fetches the app's latest message by id from the app-store controller. The result may be
        // null, which the branches below handle.
        AppMsgVo appMsg = ICContext.getInstance().getAppStoreController().getAppMsg(app.getLatestMsgID());

        ChatRoomUiVo chatRoomEntity = new ChatRoomUiVo(); // 聊天室bean
        // The app code serves as the chat id and the app name as the title, so each app gets its
        // own row.
        chatRoomEntity.setChatId(app.getAppCode());
        chatRoomEntity.setCreaterId("");
        chatRoomEntity.setTitle(app.getAppName());
        chatRoomEntity.setChatType(ChatType.APP);
        // Last action is fixed at 1 rather than taken from the message.
        chatRoomEntity.setLastAction(1);
        chatRoomEntity.setEnabled(true);
        chatRoomEntity.setHeadPicPath(app.getIconUrl());
        // The red-dot flag becomes a badge of exactly 1 or 0; no real unread count is used.
        chatRoomEntity.setNoticeCount(app.isHasRedDot() ? 1 : 0);
        chatRoomEntity.setSenderId("");
        if (appMsg != null) {
            chatRoomEntity.setContent(appMsg.getTitle());
            // The send time is set only when a message was found. Otherwise it keeps the UI
            // object's default.
            chatRoomEntity.setSendTime(appMsg.getSendTime());
        } else {
            chatRoomEntity.setContent("");
        }
        chatRoomEntity.setMessageId("");
        chatRoomEntity.setMessageType(MessageType.NOTIFY);
        chatRoomEntity.setIntroduction("");
        chatRoomEntity.setOuterVisible(true);
        chatRoomEntity.setTop(0);
        if (appMsg != null) {
            // Create time likewise comes from the latest message only when one exists.
            chatRoomEntity.setCreateTime(appMsg.getSendTime());
        }
        chatRoomEntity.setMimeType(MimeType.TEXT);
        chatRoomEntity.setSendStatus(SendStatus.SEND_SUCCESS);
        chatRoomEntity.setVisible(true);
        return chatRoomEntity;
    }


    /**
     * 设置聊天室vo对象
     *
     * @param cursor 游标
     */
    public ChatRoomVo setChatRoomVo(Cursor cursor) {
        // Reads the same 23-column layout as setChatRoomUiVo, but only the columns the view object
        // needs. Indexes 12, 13, 19 and 20 are not read.
        ChatRoomVo chatRoomVo = new ChatRoomVo(); // 聊天室vo

        // 设置值
        chatRoomVo.setChatId(cursor.getString(0));
        chatRoomVo.setCreaterId(cursor.getString(1));
        chatRoomVo.setTitle(cursor.getString(2));
        chatRoomVo.setChatType(getChatType(cursor.getInt(3)));
        chatRoomVo.setLastAction(cursor.getLong(4));
        chatRoomVo.setEnabled(cursor.getInt(5) == 1 ? true : false);
        chatRoomVo.setHeadPicPath(cursor.getString(6));
        chatRoomVo.setNoticeCount(cursor.getInt(7));
        chatRoomVo.setSender_id(cursor.getString(8));
        chatRoomVo.setSenderName(cursor.getString(9));
        // Content and send time are assigned to public fields directly, as the mime type is below.
        chatRoomVo.content = cursor.getString(10);
        chatRoomVo.sendTime = cursor.getLong(11);
        // Columns are read out of order here (16, 15, 18, 14, 17). The index, not the line order,
        // decides which value each field gets.
        chatRoomVo.setTop(cursor.getInt(16));
        chatRoomVo.setOuterVisible(cursor.getInt(15) == 1 ? true : false);
        chatRoomVo.mimeType = MessageFactory.getInstance().getMimeType(cursor.getInt(18));
        chatRoomVo.setIntroduction(cursor.getString(14));
        chatRoomVo.setCreateTime(cursor.getLong(17));
        chatRoomVo.setMenu(cursor.getString(21));
        chatRoomVo.setOrderNumber(cursor.getInt(22));
        return chatRoomVo;
    }

    /**
     * 获取消息的真实类型 int -> 枚举
     */
    private MessageEntityType getMessageEntityType(int messageType) {
        // Decodes the stored message-type code. 0 to 3 map to INFO, NOTIFY, COMMAND and
        // INTERACTIVE, and any other code falls back to INFO; for example, 7 gives INFO.
        MessageEntityType messageEntityType;
        switch (messageType) {
            case 0:
                messageEntityType = MessageEntityType.INFO;
                break;
            case 1:
                messageEntityType = MessageEntityType.NOTIFY;
                break;
            case 2:
                messageEntityType = MessageEntityType.COMMAND;
                break;
            case 3:
                messageEntityType = MessageEntityType.INTERACTIVE;
                break;
            default:
                messageEntityType = MessageEntityType.INFO;
                break;
        }
        return messageEntityType;
    }

    /**
     * 获取聊天室类型 协议枚举 -> 枚举
     */
    public ChatEntityType getChatEntityType(IcolleagueProtocol.ChatType chatType) {
        // Checks the protocol types one by one. Any protocol value not listed, and null, because
        // equals returns false for null, falls through to WC.
        return IcolleagueProtocol.ChatType.Depart.equals(chatType) ? (ChatEntityType.DEPART) :
                IcolleagueProtocol.ChatType.Private.equals(chatType) ? (ChatEntityType.PRIVATE) :
                        IcolleagueProtocol.ChatType.Colleague.equals(chatType) ? (ChatEntityType.COLLEAGUE) :
                                IcolleagueProtocol.ChatType.Discuss.equals(chatType) ? (ChatEntityType.DISCUSS) :
                                        IcolleagueProtocol.ChatType.Subscribe.equals(chatType) ? (ChatEntityType.SUBSCRIBE) :
                                                IcolleagueProtocol.ChatType.Sys.equals(chatType) ? (ChatEntityType.SYS) :
                                                        IcolleagueProtocol.ChatType.Biz.equals(chatType) ? (ChatEntityType.Biz) : ChatEntityType.WC;
    }

    /**
     * 获取聊天室类型 枚举 -> 枚举
     */
    public ChatEntityType getChatEntityType(ChatType chatType) {
        // Maps the UI-side chat type onto the entity enum. Anything not matched, including
        // ChatType.SYS and null, ends at the final SYS fallback.
        return ChatType.COLLEAGUE.equals(chatType) ? (ChatEntityType.COLLEAGUE) :
                ChatType.DEPART.equals(chatType) ? (ChatEntityType.DEPART) :
                        ChatType.DISCUSS.equals(chatType) ? (ChatEntityType.DISCUSS) :
                                ChatType.PRIVATE.equals(chatType) ? (ChatEntityType.PRIVATE) :
                                        ChatType.SUBSCRIBE.equals(chatType) ? (ChatEntityType.SUBSCRIBE) :
                                                ChatType.Biz.equals(chatType) ? (ChatEntityType.Biz) :
                                                        ChatType.WC.equals(chatType) ? (ChatEntityType.WC) :
                                                                ChatType.TOP.equals(chatType) ? (ChatEntityType.TOP) :
                                                                        ChatType.APP.equals(chatType) ? (ChatEntityType.APP) : ChatEntityType.SYS;
    }

    /**
     * 获取聊天室类型 int -> 枚举
     */
    private ChatEntityType getChatEntityType(int chatType) {
        // Decodes a stored chat-type code into the entity enum. Codes 1 to 7 are the server chat
        // kinds, and 101 to 103 are the app, top and circle rooms.
        ChatEntityType chatEntityType;
        switch (chatType) {
            case 1:
                chatEntityType = ChatEntityType.PRIVATE;
                break;
            case 2:
                chatEntityType = ChatEntityType.DEPART;
                break;
            case 3:
                chatEntityType = ChatEntityType.COLLEAGUE;
                break;
            case 4:
                chatEntityType = ChatEntityType.DISCUSS;
                break;
            case 5:
                chatEntityType = ChatEntityType.SYS;
                break;
            case 6:
                chatEntityType = ChatEntityType.SUBSCRIBE;
                break;
            case 7:
                chatEntityType = ChatEntityType.Biz;
                break;
            // The local room codes are not contiguous with the server codes: 101 is APP, 102 is
            // TOP and 103 is WC.
            case 103:// 朋友圈类型
                chatEntityType = ChatEntityType.WC;
                break;
            case 101:
                chatEntityType = ChatEntityType.APP;
                break;
            case 102:
                chatEntityType = ChatEntityType.TOP;
                break;
            // Unknown codes, such as 0 or 8, become DEPART rather than causing an error.
            default:
                chatEntityType = ChatEntityType.DEPART;
                break;
        }
        return chatEntityType;
    }

    /**
     * 获取真实聊天室类型
     *
     * @param chatType 类型值
     */
    private ChatType getChatType(int chatType) {
        // Same code table as the int overload of getChatEntityType, but it yields the UI-side
        // ChatType. The two tables must be kept in step when a code is added.
        ChatType type;
        switch (chatType) {
            case 1:
                type = ChatType.PRIVATE;
                break;
            case 2:
                type = ChatType.DEPART;
                break;
            case 3:
                type = ChatType.COLLEAGUE;
                break;
            case 4:
                type = ChatType.DISCUSS;
                break;
            case 5:
                type = ChatType.SYS;
                break;
            case 6:
                type = ChatType.SUBSCRIBE;
                break;
            case 7:
                type = ChatType.Biz;
                break;
            case 103:// 朋友圈类型
                type = ChatType.WC;
                break;
            case 101:
                type = ChatType.APP;
                break;
            case 102:
                type = ChatType.TOP;
                break;
            // As in the entity table, an unknown code such as 0 or 104 becomes DEPART.
            default:
                type = ChatType.DEPART;
                break;
        }
        return type;
    }

}
