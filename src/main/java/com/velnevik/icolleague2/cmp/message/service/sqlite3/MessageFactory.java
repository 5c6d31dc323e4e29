/*
 * Converts chat messages between three forms: the server's protocol MessageRecord, the
 * MessageEntity written to SQLite, and the MessageUiVo handed to the UI. Outgoing messages start
 * in the build*MessageEntity methods, which stamp the current user id from CacheUtil and a
 * temporary message id. buildContentValues then flattens an entity into a database row. Pushed
 * records become entities, optionally filtered by each chat's last operate time, or go straight to
 * view objects. Stored rows come back through a Cursor read by column position, and small lookup
 * methods map protocol enums and stored integer codes to enums, each with a fixed fallback for
 * unknown input.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.model.ChatType;
import com.velnevik.icolleague2.cmp.message.model.CommandType;
import com.velnevik.icolleague2.cmp.message.model.MessageType;
import com.velnevik.icolleague2.cmp.message.model.MimeType;
import com.velnevik.icolleague2.cmp.message.model.RingShakeStatus;
import com.velnevik.icolleague2.cmp.message.model.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.bean.AttachBean;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.CommandEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.DownloadEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.RingShakeEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息实体、视图VO与数据库ContentValues的构建工厂
 */

public class MessageFactory {
    /**
     * The single shared instance, created on the first getInstance call. The factory has no other
     * fields, so every conversion depends only on its arguments and on what it reads from
     * CacheUtil, ChatFactory and AttachFactory.
     */
    private static MessageFactory instance;

    private MessageFactory() {
    }

    /**
     * Synchronized so that two threads hitting the first call together cannot each create an
     * instance. Every later call still takes the lock but returns the same object.
     */
    public static synchronized MessageFactory getInstance() {
        if (instance == null) {
            instance = new MessageFactory();
        }
        return instance;
    }


    /**
     * Builds a row keyed by column name. Nullable enum fields get defaults: a missing message type
     * becomes INFO, ring/shake becomes DEFAULT, send status becomes SENDING, message status
     * becomes NONE and command type becomes -1. Strings go in only when non-empty, and download
     * and mime status only when non-null. With SQLiteDatabase, an update using this row leaves
     * those columns as stored, and an insert leaves them at the column default. send_time,
     * file_size, notice_count and is_read are always written, even when zero.
     */
    public ContentValues buildContentValues(MessageEntity message) {
        ContentValues values = new ContentValues();
        String messageId = message.getMessageId();
        int messageType;
        MessageEntityType messageEntityType = message.getMessageType();
        if (messageEntityType == null) {
            messageType = MessageEntityType.INFO.getValue();
        } else {
            messageType = messageEntityType.getValue();
        }

        String content = message.getContent();
        long sendTime = message.getSendTime();
        RingShakeEntityStatus ringShakeEntityStatus = message.getRingShakeStatus();
        int ringShakeStatus;
        if (ringShakeEntityStatus == null) {
            ringShakeStatus = RingShakeEntityStatus.DEFAULT.getValue();
        } else {
            ringShakeStatus = ringShakeEntityStatus.getValue();
        }

        String chatId = message.getChatId();

        String attachId = message.getAttachId();

        String senderId = message.getSenderId();

        int sendStatus;
        SendEntityStatus sendEntityStatus = message.getSendStatus();
        if (sendEntityStatus == null) {
            // An entity without a send status is stored as SENDING, so the row is treated as still
            // in flight until a later write sets a real status.
            sendStatus = SendEntityStatus.SENDING.getValue();
        } else {
            sendStatus = sendEntityStatus.getValue();
        }

        int commandType;
        CommandEntityType commandEntityType = message.getCommandType();
        if (commandEntityType == null) {
            // -1 stands for "no command type". When the row is read back, getCommandType turns it
            // into CHATING unless some CommandType constant carries -1.
            commandType = -1;
        } else {
            commandType = commandEntityType.getValue();
        }

        int inviteStatus;
        MessageStatus messageStatus = message.getMessageStatus();
        if (messageStatus == null) {
            inviteStatus = MessageStatus.NONE.getValue();
        } else {
            inviteStatus = messageStatus.getValue();
        }

        // Booleans are stored as 1 or 0. bulidMessageUiVo restores the flag by comparing column 12
        // with 1.
        int isRead = message.isRead() ? 1 : 0;
        // Unlike the enum fields above, chat type has no fallback, so the entity must carry a chat
        // type before it is written.
        int chatType = message.getChatType().getValue();
        String fileName = message.getFileName();
        String filePath = message.getFilePath();
        String md5 = message.getMd5();
        String voiceTime = message.getVoiceTime();
        DownloadEntityStatus downloadStatus = message.getDownloadStatus();
        MimeEntityType mimeEntityType = message.getMimeType();
        String senderName = message.getSenderName();
        int noticeCount = message.getNoticeCount();
        long fileSize = message.getFileSize();

        // TextUtils.isEmpty treats null and "" alike. An entity with an empty id therefore
        // produces a row with no message_id key, rather than one holding an empty string.
        if (!TextUtils.isEmpty(messageId)) {
            values.put("message_id", messageId);
        }

        values.put("message_type", messageType);

        if (!TextUtils.isEmpty(content)) {
            values.put("content", content);
        }

        values.put("send_time", sendTime);

        values.put("ring_shake_status", ringShakeStatus);

        if (!TextUtils.isEmpty(chatId)) {
            values.put("chat_id", chatId);
        }

        values.put("chat_type", chatType);

        if (!TextUtils.isEmpty(attachId)) {
            values.put("attach_id", attachId);
        }

        if (!TextUtils.isEmpty(senderId)) {
            values.put("sender_id", senderId);
        }

        values.put("send_status", sendStatus);
        values.put("command_type", commandType);
        values.put("message_status", inviteStatus);

        values.put("is_read", isRead);

        if (!TextUtils.isEmpty(fileName)){
            values.put("file_name", fileName);
        }

        if (!TextUtils.isEmpty(filePath)){
            values.put("file_path", filePath);
        }

        values.put("file_size", fileSize);

        if (!TextUtils.isEmpty(md5)){
            values.put("md5", md5);
        }

        if (!TextUtils.isEmpty(voiceTime)){
            values.put("voice_time", voiceTime);
        }

        // getVlaue is the accessor's name on DownloadEntityStatus. Because the column is only
        // written when a status is present, updating a message from an entity without one does not
        // reset a stored download status.
        if (downloadStatus != null){
            values.put("download_status", downloadStatus.getVlaue());
        }

        if (mimeEntityType != null){
            values.put("mime_type", mimeEntityType.getValue());
        }

        if (!TextUtils.isEmpty(senderName)){
            values.put("sender_name", senderName);
        }

        // Always written, so an entity whose count was never set writes the int default of 0 over
        // any stored count.
        values.put("notice_count", noticeCount);

        return values;
    }

    /**
     * 生成文本消息实体
     */
    public MessageEntity buildTextMessageEntity(String chatId, ChatEntityType chatType, String content,
                                                String tempMessageId, long sendTime, SendEntityStatus sendStatus) {
        // Builds an outgoing text message. The sender is the current user id from CacheUtil, and
        // tempMessageId serves as the message id. Empty content is not set, so buildContentValues
        // later omits the content column. Attachment fields and the read flag keep MessageEntity's
        // defaults.
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setChatId(chatId);
        messageEntity.setChatType(chatType);
        if (!TextUtils.isEmpty(content)) {
            messageEntity.setContent(content);
        }
        messageEntity.setMessageId(tempMessageId);
        messageEntity.setMessageType(MessageEntityType.INFO);
        messageEntity.setMimeType(MimeEntityType.TEXT);
        messageEntity.setSenderId(CacheUtil.getInstance().getUserId());
        messageEntity.setSendStatus(sendStatus);
        messageEntity.setSendTime(sendTime);
        return messageEntity;
    }

    /**
     * 生成图片消息实体
     */
    public MessageEntity buildImageMessageEntity(String chatId, ChatEntityType chatType, String attachId,
                                                 String fileName, String filePath, String md5,
                                                 String tempMessageId, long sendTime, SendEntityStatus sendStatus) {
        // Same pattern as the text builder, plus the attachment id, md5, file name and local path
        // passed in. File size is not set here, so the row gets whatever MessageEntity holds by
        // default.
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setChatId(chatId);
        messageEntity.setChatType(chatType);
        messageEntity.setMessageId(tempMessageId);
        messageEntity.setMessageType(MessageEntityType.INFO);
        messageEntity.setMimeType(MimeEntityType.IMAGE);
        messageEntity.setSenderId(CacheUtil.getInstance().getUserId());
        messageEntity.setSendStatus(sendStatus);
        messageEntity.setSendTime(sendTime);
        messageEntity.setAttachId(attachId);
        messageEntity.setMd5(md5);
        messageEntity.setFileName(fileName);
        messageEntity.setFilePath(filePath);
        return messageEntity;
    }

    /**
     * 生成文件消息实体
     */
    public MessageEntity buildFileMessageEntity(String chatId, ChatEntityType chatType, String attachId,
                                                String fileName, String filePath, String md5,
                                                String tempMessageId, long sendTime, SendEntityStatus sendStatus) {
        // Identical to the image builder except that the mime type is APPLICATION.
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setChatId(chatId);
        messageEntity.setChatType(chatType);
        messageEntity.setMessageId(tempMessageId);
        messageEntity.setMessageType(MessageEntityType.INFO);
        messageEntity.setMimeType(MimeEntityType.APPLICATION);
        messageEntity.setSenderId(CacheUtil.getInstance().getUserId());
        messageEntity.setSendStatus(sendStatus);
        messageEntity.setSendTime(sendTime);
        messageEntity.setAttachId(attachId);
        messageEntity.setMd5(md5);
        messageEntity.setFileName(fileName);
        messageEntity.setFilePath(filePath);
        return messageEntity;
    }

    /**
     * 生成语音消息实体
     */
    public MessageEntity buildVoiceMessageEntity(String chatId, ChatEntityType chatType, String attachId,
                                                 String fileName, String filePath, String md5, String voiceTime,
                                                 String tempMessageId, long sendTime, SendEntityStatus sendStatus) {
        // Like the file-style builders, but also carries voiceTime, the duration string that
        // buildContentValues stores in voice_time when non-empty.
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setChatId(chatId);
        messageEntity.setChatType(chatType);
        messageEntity.setMessageId(tempMessageId);
        messageEntity.setMessageType(MessageEntityType.INFO);
        messageEntity.setMimeType(MimeEntityType.AUDIO);
        messageEntity.setSenderId(CacheUtil.getInstance().getUserId());
        messageEntity.setSendStatus(sendStatus);
        messageEntity.setSendTime(sendTime);
        messageEntity.setAttachId(attachId);
        messageEntity.setMd5(md5);
        messageEntity.setFileName(fileName);
        messageEntity.setFilePath(filePath);
        messageEntity.setVoiceTime(voiceTime);
        return messageEntity;
    }

    /**
     * 生成视频消息实体
     */
    public MessageEntity buildVideoMessageEntity(String chatId, ChatEntityType chatType, String attachId,
                                                 String fileName, String filePath, String md5,
                                                 String tempMessageId, long sendTime, SendEntityStatus sendStatus) {
        // Identical to the image builder except that the mime type is VIDEO.
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setChatId(chatId);
        messageEntity.setChatType(chatType);
        messageEntity.setMessageId(tempMessageId);
        messageEntity.setMessageType(MessageEntityType.INFO);
        messageEntity.setMimeType(MimeEntityType.VIDEO);
        messageEntity.setSenderId(CacheUtil.getInstance().getUserId());
        messageEntity.setSendStatus(sendStatus);
        messageEntity.setSendTime(sendTime);
        messageEntity.setAttachId(attachId);
        messageEntity.setMd5(md5);
        messageEntity.setFileName(fileName);
        messageEntity.setFilePath(filePath);
        return messageEntity;
    }

    /**
     * Builds an outgoing EXPANDTEXT message with an attachment id. Content is set as given, even
     * when empty, unlike the text builder; an empty value is still dropped later by
     * buildContentValues.
     */
    public MessageEntity buildExpandMessageEntity(String chatId, ChatEntityType chatType, String attachId,
                                                  String tempMessageId, long sendTime, SendEntityStatus sendStatus, String content) {

        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setChatId(chatId);
        messageEntity.setChatType(chatType);
        messageEntity.setMessageId(tempMessageId);
        messageEntity.setMessageType(MessageEntityType.INFO);
        messageEntity.setMimeType(MimeEntityType.EXPANDTEXT);
        messageEntity.setSenderId(CacheUtil.getInstance().getUserId());
        messageEntity.setSendStatus(sendStatus);
        messageEntity.setSendTime(sendTime);
        messageEntity.setAttachId(attachId);
        messageEntity.setContent(content);
        return messageEntity;


    }

    /**
     * 收到服务器推送消息后，构建数据库操作实体
     */
    public MessageEntity bulidMessageEntity(IcolleagueProtocol.MessageRecord messageRecord) {
        // Turns one pushed record into an entity. It takes the record's content first, then the
        // attachment details, then the header fields. The entity is marked unread and
        // SEND_SUCCESS, since it arrived from the server rather than being sent from here.
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setContent(messageRecord.getContent());

        // A record without an attachment is plain TEXT. With one, the mime type comes from the
        // attachment type via getMimeEntityType.
        if (messageRecord.hasAttachment()) {
            //说明是带附件的消息
            IcolleagueProtocol.Attachment attachment = messageRecord.getAttachment();
            //设置附件
            messageEntity.setAttachId(attachment.getAttachId());
            messageEntity.setMimeType(getMimeEntityType(attachment.getAttachmentType()));
            // For RICHTEXT, the attachment's content replaces the record's content, so the stored
            // content is the rich payload rather than the record text.
            if (attachment.getAttachmentType().equals(IcolleagueProtocol.AttachmmentType.RICHTEXT)) {
                messageEntity.setContent(attachment.getContent());
            }
            // The attachment content is parsed as JSON into AttachBean, and any exception is
            // swallowed. Fields assigned before the throw stay set: with fileName "a.pdf" and
            // fileSize "12KB", the name is set, parseLong throws, and md5 and voice time stay
            // unset. Gson returns null for empty content, so the next line throws and no
            // attachment details are kept.
            try {
                AttachBean attachBean = new Gson().fromJson(attachment.getContent(), AttachBean.class);
                String fileSize = attachBean.getFileSize();
                messageEntity.setFileName(attachBean.getFileName());
                if (!TextUtils.isEmpty(fileSize)) {
                    // Only a size string that parses as a decimal long reaches the entity. An
                    // empty size leaves the size at the entity's default without throwing.
                    messageEntity.setFileSize(Long.parseLong(fileSize));
                }
                messageEntity.setMd5(attachBean.getMd5());
                messageEntity.setVoiceTime(attachBean.getTime());
            } catch (Exception e) {
                //附件内容无法解析时忽略附件信息
            }
        } else {
            messageEntity.setMimeType(MimeEntityType.TEXT);
        }

        messageEntity.setChatId(messageRecord.getChatId());
        messageEntity.setMessageType(getMessageEntityType(messageRecord.getMessageType()));
        messageEntity.setMessageId(messageRecord.getMsgId());
        // Chat type is decoded by ChatFactory, and command type by getCommandEntityType from the
        // record's Type.
        messageEntity.setChatType(ChatFactory.getInstance().getChatEntityType(messageRecord.getChatType()));
        IcolleagueProtocol.MessageRecord.Type type = messageRecord.getType();
        messageEntity.setCommandType(getCommandEntityType(type));
        messageEntity.setRead(false);

        long sendtime = messageRecord.getSendtime();
        messageEntity.setSendTime(sendtime);
        messageEntity.setSenderId(messageRecord.getUserId());
        messageEntity.setSenderName(messageRecord.getUserName());
        messageEntity.setSendStatus(SendEntityStatus.SEND_SUCCESS);
        messageEntity.setSendTime(messageRecord.getSendtime());


        return messageEntity;
    }

    /**
     * 根据服务器消息体的集合返回数据库实体的集合
     */
    public List<MessageEntity> buildMessageEntityList(List<IcolleagueProtocol.MessageRecord> messageRecordList) {
        // Converts a batch, keeping only records sent after their chat's last operate time, in
        // input order. The comparison is strict: with a last operate time of 1000, a record sent
        // at 1000 is dropped and one sent at 1001 is kept. An empty list gives an empty result,
        // and a null list throws NullPointerException when iterated.
        List<MessageEntity> messageEntityList = new ArrayList<MessageEntity>();

        for (IcolleagueProtocol.MessageRecord messageRecord : messageRecordList) {
            //只保留发送时间晚于该会话最后操作时间的消息
            String chatId = messageRecord.getChatId();
            // Looked up for each record, so a batch mixing several chats compares each record
            // against its own chat's time.
            long time = CacheUtil.getInstance().getLastChatRoomOperateTime(chatId);
            if (time < messageRecord.getSendtime()) {
                messageEntityList.add(bulidMessageEntity(messageRecord));
            }

        }

        return messageEntityList;


    }

    /**
     * 根据cursor封装新的MessageEntity
     * 只有三个数据
     * messageId,
     * messageType,
     * mimeType
     */
    public MessageEntity bulidMessageEntity(Cursor cursor) {
        // Reads only positions 0, 1 and 19, so the cursor must use the column order that
        // bulidMessageUiVo expects, where 19 is the mime type. Every other field keeps
        // MessageEntity's default.
        MessageEntity messageEntity = new MessageEntity();

        messageEntity.setMessageId(cursor.getString(0));
        messageEntity.setMessageType(getMessageEntityType(cursor.getInt(1)));
        messageEntity.setMimeType(getMimeEntityType(cursor.getInt(19)));
        return messageEntity;
    }

    /**
     * 根据游标返回消息视图
     */
    public MessageUiVo bulidMessageUiVo(Cursor cursor) {
        // Every field is read by position, so the query's projection must list the columns in
        // exactly this order, from message id at 0 to notice count at 21. Reordering or inserting
        // a column shifts every later field onto the wrong value.
        MessageUiVo messageVo = new MessageUiVo();
        messageVo.setMessageId(cursor.getString(0));

        // The stored int goes through the UI-side decoders; unknown codes fall back to INFO,
        // DEFAULT and PRIVATE respectively.
        messageVo.setMessageType(getMessageType(cursor.getInt(1)));
        messageVo.setContent(cursor.getString(2));
        messageVo.setSendTime(cursor.getLong(3));

        messageVo.setRingShakeStatus(getRingShakeStatus(cursor.getInt(4)));


        messageVo.setChatId(cursor.getString(5));
        messageVo.setChatType(getChatType(cursor.getInt(6)));

        messageVo.setAttachId(cursor.getString(7));

        messageVo.setSenderId(cursor.getString(8));

        messageVo.setSendStatus(getSendStatus(cursor.getInt(9)));

        messageVo.setCommandType(getCommandType(cursor.getInt(10)));

        // Message status is copied as the raw stored int, not decoded through getMessageStatus.
        messageVo.setMessageStatus(cursor.getInt(11));

        messageVo.setRead(cursor.getInt(12) == 1);

        messageVo.setFileName(cursor.getString(13));
        messageVo.setFilePath(cursor.getString(14));
        messageVo.setMd5(cursor.getString(15));
        messageVo.setVoiceTime(cursor.getString(16));
        messageVo.setFileSize(cursor.getLong(17));
        // The download status code is decoded by AttachFactory, not by a method in this class.
        messageVo.setDownloadStatus(AttachFactory.getInstance().getDownloadStatus(cursor.getInt(18)));
        messageVo.setMimeType(getMimeType(cursor.getInt(19)));
        messageVo.setSenderName(cursor.getString(20));
        messageVo.setNoticeCount(cursor.getInt(21));

        return messageVo;
    }

    /**
     * 根据服务器发推送来的消息实体返回消息视图实体
     */
    public MessageUiVo buildMessageUiVo(IcolleagueProtocol.MessageRecord messageRecord) {
        // Builds a view object straight from a pushed record, without the database. It follows
        // bulidMessageEntity but also copies the title and notice count. Send status is fixed at
        // SEND_SUCCESS.
        MessageUiVo vo = new MessageUiVo();

        String content = messageRecord.getContent();
        if (!TextUtils.isEmpty(content)) {
            vo.setContent(content);
        }
        vo.setChatId(messageRecord.getChatId());
        vo.setMessageId(messageRecord.getMsgId());
        vo.setChatType(getChatType(messageRecord.getChatType()));
        MessageEntityType messageEntityType = getMessageEntityType(messageRecord.getMessageType());
        // The protocol type is first mapped to the entity enum, then its numeric value goes
        // through getMessageType. The UI type therefore matches only when that value is one of the
        // switch's cases 0 to 3; any other value becomes INFO.
        vo.setMessageType(getMessageType(messageEntityType.getValue()));
        vo.setSenderId(messageRecord.getUserId());
        vo.setSenderName(messageRecord.getUserName());
        vo.setSendStatus(SendStatus.SEND_SUCCESS);
        long sendtime = messageRecord.getSendtime();
        vo.setSendTime(sendtime);
        vo.setTitle(messageRecord.getTitle());
        if (messageRecord.hasAttachment()) {
            //说明是带附件的消息
            IcolleagueProtocol.Attachment attachment = messageRecord.getAttachment();
            IcolleagueProtocol.AttachmmentType attachmmentType = attachment.getAttachmentType();
            // Runs after the non-empty content set above, so for RICHTEXT the attachment content
            // overrides the record text, as in the entity builder.
            if (attachment.getAttachmentType().equals(IcolleagueProtocol.AttachmmentType.RICHTEXT)) {
                vo.setContent(attachment.getContent());
            }
            vo.setAttachId(attachment.getAttachId());
            // Same parsing and same swallowed failure as in bulidMessageEntity. Fields set before
            // an exception stay on the view object.
            try {
                Gson gson = new Gson();
                AttachBean attachBean = gson.fromJson(attachment.getContent(), AttachBean.class);
                String fileSize = attachBean.getFileSize();
                vo.setFileName(attachBean.getFileName());
                if (!TextUtils.isEmpty(fileSize)) {
                    vo.setFileSize(Long.parseLong(fileSize));
                }
                vo.setMd5(attachBean.getMd5());
                vo.setVoiceTime(attachBean.getTime());
            } catch (Exception e) {
                //附件内容无法解析时忽略附件信息
            }
            // The mime type is set after the parse attempt, so an unreadable attachment body still
            // yields the attachment's mime type.
            vo.setMimeType(getMimeType(attachmmentType));
        } else {
            vo.setMimeType(MimeType.TEXT);
        }
        vo.setSenderName(messageRecord.getUserName());
        // The notice count comes from the record's count field; nothing in this file sets it on
        // the entity path.
        vo.setNoticeCount(messageRecord.getCount());
        return vo;
    }


    /**
     * Maps the protocol chat type to the UI enum; any type not listed becomes DEPART. equals is
     * called on the argument, so it must not be null.
     */
    public ChatType getChatType(IcolleagueProtocol.ChatType chatType) {
        return chatType.equals(IcolleagueProtocol.ChatType.Colleague) ? ChatType.COLLEAGUE :
                chatType.equals(IcolleagueProtocol.ChatType.Discuss) ? ChatType.DISCUSS :
                        chatType.equals(IcolleagueProtocol.ChatType.Private) ? ChatType.PRIVATE :
                                chatType.equals(IcolleagueProtocol.ChatType.Subscribe) ? ChatType.SUBSCRIBE :
                                        chatType.equals(IcolleagueProtocol.ChatType.Sys) ? ChatType.SYS : ChatType.DEPART;
    }

    /**
     * Decodes a stored message type code: 0 to 3 map to INFO, NOTIFY, COMMAND and INTERACTIVE. Any
     * other code, for example 7 or -1, becomes INFO.
     */
    public MessageEntityType getMessageEntityType(int msgType) {
        MessageEntityType messageType;
        switch (msgType) {
            case 0:
                messageType = MessageEntityType.INFO;
                break;
            case 1:
                messageType = MessageEntityType.NOTIFY;
                break;
            case 2:
                messageType = MessageEntityType.COMMAND;
                break;
            case 3:
                messageType = MessageEntityType.INTERACTIVE;
                break;
            default:
                messageType = MessageEntityType.INFO;
                break;
        }

        return messageType;
    }

    /**
     * Decodes a stored mime code: 0 to 4 and 102 have their own types. Everything else, including
     * the whole gap from 5 to 101, falls back to TEXT, so 102 gives EXPANDTEXT while 5 gives TEXT.
     */
    public MimeType getMimeType(int mimeTypeValue) {
        MimeType mimeType;
        switch (mimeTypeValue) {
            case 0:
                mimeType = MimeType.TEXT;
                break;
            case 1:
                mimeType = MimeType.AUDIO;
                break;
            case 2:
                mimeType = MimeType.IMAGE;
                break;
            case 3:
                mimeType = MimeType.VIDEO;
                break;
            case 4:
                mimeType = MimeType.APPLICATION;
                break;
            case 102:
                mimeType = MimeType.EXPANDTEXT;
                break;
            default:
                mimeType = MimeType.TEXT;
                break;
        }
        return mimeType;
    }

    /**
     * Maps the protocol attachment type to the entity mime type; RICHTEXT becomes EXPANDTEXT and
     * any unlisted type becomes TEXT. The argument must not be null because equals is called on
     * it.
     */
    public MimeEntityType getMimeEntityType(IcolleagueProtocol.AttachmmentType attachmmentType) {

        return attachmmentType.equals(IcolleagueProtocol.AttachmmentType.AUDIO) ? MimeEntityType.AUDIO :
                attachmmentType.equals(IcolleagueProtocol.AttachmmentType.IMAGE) ? MimeEntityType.IMAGE :
                        attachmmentType.equals(IcolleagueProtocol.AttachmmentType.VIDEO) ? MimeEntityType.VIDEO :
                                attachmmentType.equals(IcolleagueProtocol.AttachmmentType.APPLICATION) ?
                                        MimeEntityType.APPLICATION : attachmmentType.equals(IcolleagueProtocol.AttachmmentType.RICHTEXT) ?
                                        MimeEntityType.EXPANDTEXT : MimeEntityType.TEXT;
    }

    /**
     * The same mapping as the entity version but producing the UI enum. Both must be changed
     * together, or stored and pushed messages will disagree on mime type.
     */
    public MimeType getMimeType(IcolleagueProtocol.AttachmmentType attachmmentType) {

        return attachmmentType.equals(IcolleagueProtocol.AttachmmentType.AUDIO) ? MimeType.AUDIO :
                attachmmentType.equals(IcolleagueProtocol.AttachmmentType.IMAGE) ? MimeType.IMAGE :
                        attachmmentType.equals(IcolleagueProtocol.AttachmmentType.VIDEO) ? MimeType.VIDEO :
                                attachmmentType.equals(IcolleagueProtocol.AttachmmentType.APPLICATION) ?
                                        MimeType.APPLICATION : attachmmentType.equals(IcolleagueProtocol.AttachmmentType.RICHTEXT) ?
                                        MimeType.EXPANDTEXT : MimeType.TEXT;
    }

    /**
     * 根据类型标志位获取类型
     */
    public MimeEntityType getMimeEntityType(int mimeTypeValue) {
        // Uses the same codes and TEXT fallback as getMimeType(int). bulidMessageEntity(Cursor)
        // uses it for column 19.
        MimeEntityType mimeType;
        switch (mimeTypeValue) {
            case 0:
                mimeType = MimeEntityType.TEXT;
                break;
            case 1:
                mimeType = MimeEntityType.AUDIO;
                break;
            case 2:
                mimeType = MimeEntityType.IMAGE;
                break;
            case 3:
                mimeType = MimeEntityType.VIDEO;
                break;
            case 4:
                mimeType = MimeEntityType.APPLICATION;
                break;
            case 102:
                mimeType = MimeEntityType.EXPANDTEXT;
                break;
            default:
                mimeType = MimeEntityType.TEXT;
                break;
        }
        return mimeType;
    }

    /**
     * UI counterpart of getMessageEntityType(int), with the same codes 0 to 3 and the same INFO
     * fallback.
     */
    public MessageType getMessageType(int msgType) {
        MessageType messageType;
        switch (msgType) {
            case 0:
                messageType = MessageType.INFO;
                break;
            case 1:
                messageType = MessageType.NOTIFY;
                break;
            case 2:
                messageType = MessageType.COMMAND;
                break;
            case 3:
                messageType = MessageType.INTERACTIVE;
                break;
            default:
                messageType = MessageType.INFO;
                break;
        }

        return messageType;
    }

    /**
     * Decodes the ring/shake column: 0 to 3 map to DEFAULT, RING, SHAKE and SHAKE_AND_RING. Any
     * other code becomes DEFAULT.
     */
    private RingShakeStatus getRingShakeStatus(int status) {
        RingShakeStatus threadStatus;
        switch (status) {
            case 0:
                threadStatus = RingShakeStatus.DEFAULT;
                break;
            case 1:
                threadStatus = RingShakeStatus.RING;
                break;
            case 2:
                threadStatus = RingShakeStatus.SHAKE;
                break;
            case 3:
                threadStatus = RingShakeStatus.SHAKE_AND_RING;
                break;
            default:
                threadStatus = RingShakeStatus.DEFAULT;
                break;
        }
        return threadStatus;
    }

    /**
     * The stored codes run 1 to 7 and 101 to 103; anything else, including 0 or 8, becomes
     * PRIVATE. The protocol version of getChatType instead falls back to DEPART.
     */
    private ChatType getChatType(int type) {
        ChatType threadType;
        switch (type) {
            case 1:
                threadType = ChatType.PRIVATE;
                break;
            case 2:
                threadType = ChatType.DEPART;
                break;
            case 3:
                threadType = ChatType.COLLEAGUE;
                break;
            case 4:
                threadType = ChatType.DISCUSS;
                break;
            case 5:
                threadType = ChatType.SYS;
                break;
            case 6:
                threadType = ChatType.SUBSCRIBE;
                break;
            case 7:
                threadType = ChatType.Biz;
                break;
            case 101:
                threadType = ChatType.APP;
                break;
            case 102:
                threadType = ChatType.TOP;
                break;
            case 103:
                threadType = ChatType.WC;
                break;

            default:
                threadType = ChatType.PRIVATE;
                break;
        }
        return threadType;
    }

    /**
     * 0 is SEND_FAIL, 1 is SEND_SUCCESS and 2 is SENDING. An unknown stored code reads as
     * SEND_SUCCESS, while buildContentValues writes SENDING when the entity has no status.
     */
    public SendStatus getSendStatus(int status) {
        SendStatus sendStatus;
        switch (status) {
            case 0:
                sendStatus = SendStatus.SEND_FAIL;
                break;
            case 1:
                sendStatus = SendStatus.SEND_SUCCESS;
                break;
            case 2:
                sendStatus = SendStatus.SENDING;
                break;
            default:
                sendStatus = SendStatus.SEND_SUCCESS;
                break;
        }
        return sendStatus;
    }

    /**
     * Decodes the invite-style status, 0 to 4, into NONE, ACCEPT, REFUSE, IGNORE and CANCEL.
     * Unknown codes become NONE, the same value buildContentValues writes for a missing status.
     */
    public MessageStatus getMessageStatus(int status) {
        MessageStatus sendStatus;
        switch (status) {
            case 0:
                sendStatus = MessageStatus.NONE;
                break;
            case 1:
                sendStatus = MessageStatus.ACCEPT;
                break;
            case 2:
                sendStatus = MessageStatus.REFUSE;
                break;
            case 3:
                sendStatus = MessageStatus.IGNORE;
                break;
            case 4:
                sendStatus = MessageStatus.CANCEL;
                break;
            default:
                sendStatus = MessageStatus.NONE;
                break;
        }
        return sendStatus;
    }

    /**
     * Entity-side counterpart of getSendStatus, with the same codes and the same SEND_SUCCESS
     * fallback.
     */
    public SendEntityStatus getSendEntityStatus(int status) {
        SendEntityStatus sendStatus;
        switch (status) {
            case 0:
                sendStatus = SendEntityStatus.SEND_FAIL;
                break;
            case 1:
                sendStatus = SendEntityStatus.SEND_SUCCESS;
                break;
            case 2:
                sendStatus = SendEntityStatus.SENDING;
                break;
            default:
                sendStatus = SendEntityStatus.SEND_SUCCESS;
                break;
        }
        return sendStatus;
    }

    /**
     * Each comparison calls equals on the constant, so a null argument yields INFO instead of
     * throwing; any unlisted protocol type also becomes INFO.
     */
    public MessageEntityType getMessageEntityType(IcolleagueProtocol.MessageType messageType) {
        return IcolleagueProtocol.MessageType.Command.equals(messageType) ? MessageEntityType.COMMAND :
                IcolleagueProtocol.MessageType.Info.equals(messageType) ? MessageEntityType.INFO :
                        IcolleagueProtocol.MessageType.Inter_active.equals(messageType) ? MessageEntityType.INTERACTIVE :
                                IcolleagueProtocol.MessageType.Notify.equals(messageType) ? MessageEntityType.NOTIFY :
                                        MessageEntityType.INFO;
    }

    /**
     * Checks each constant's getVlaue against the code in order, and the first match wins if two
     * constants share a value. A code that matches none falls back to CHATING.
     */
    private CommandType getCommandType(int commandValue) {
        return CommandType.CHATING.getVlaue() == commandValue ? CommandType.CHATING :
                CommandType.JOIN_CHAT.getVlaue() == commandValue ? CommandType.JOIN_CHAT :
                        CommandType.QUIT_CHAT.getVlaue() == commandValue ? CommandType.QUIT_CHAT :
                                CommandType.KICK_CHAT.getVlaue() == commandValue ? CommandType.KICK_CHAT :
                                        CommandType.DISSOLVE_CHAT.getVlaue() == commandValue ? CommandType.DISSOLVE_CHAT :
                                                CommandType.INTERACTIVE_HANDLE.getVlaue() == commandValue ? CommandType.INTERACTIVE_HANDLE :
                                                        CommandType.CHANGE_TITLE.getVlaue() == commandValue ? CommandType.CHANGE_TITLE :
                                                                CommandType.CHANGE_MEMBER_STATUS.getVlaue() == commandValue ? CommandType.CHANGE_MEMBER_STATUS :
                                                                        CommandType.CHANGE_TOP.getVlaue() == commandValue ? CommandType.CHANGE_TOP :
                                                                                CommandType.CHANGE_SEARCHABLE.getVlaue() == commandValue ? CommandType.CHANGE_SEARCHABLE :
                                                                                        CommandType.CHANGE_DESC.getVlaue() == commandValue ? CommandType.CHANGE_DESC :
                                                                                                CommandType.CHANGE_MANAGER_LEVEL.getVlaue() == commandValue ? CommandType.CHANGE_MANAGER_LEVEL :
                                                                                                        CommandType.NOTIFY.getVlaue() == commandValue ? CommandType.NOTIFY :
                                                                                                                CommandType.SHAKE_NOTIFY.getVlaue() == commandValue ? CommandType.SHAKE_NOTIFY :
                                                                                                                        CommandType.SET_CHATING_READ.getVlaue() == commandValue ? CommandType.SET_CHATING_READ :
                                                                                                                                CommandType.SET_CHAT_INTERACTIVE_READ.getVlaue() == commandValue ? CommandType.SET_CHAT_INTERACTIVE_READ :
                                                                                                                                        CommandType.SET_FRIEND_INTERACTIVE_READ.getVlaue() == commandValue ? CommandType.SET_FRIEND_INTERACTIVE_READ :
                                                                                                                                                CommandType.TRANSFER_CHAT.getVlaue() == commandValue ? CommandType.TRANSFER_CHAT :
                                                                                                                                                        CommandType.INVIT.getVlaue() == commandValue ? CommandType.INVIT :
                                                                                                                                                                CommandType.APPLY.getVlaue() == commandValue ? CommandType.APPLY :
                                                                                                                                                                        CommandType.ADD_FRIENDS.getVlaue() == commandValue ? CommandType.ADD_FRIENDS :
                                                                                                                                                                                CommandType.CHATING;
    }

    /**
     * The comparisons call equals on the constants, so a null or unlisted Type becomes CHATING
     * rather than throwing.
     */
    public CommandEntityType getCommandEntityType(IcolleagueProtocol.MessageRecord.Type type) {
        return IcolleagueProtocol.MessageRecord.Type.Chating.equals(type) ? CommandEntityType.CHATING :
                IcolleagueProtocol.MessageRecord.Type.JoinChat.equals(type) ? CommandEntityType.JOIN_CHAT :
                        IcolleagueProtocol.MessageRecord.Type.QuitChat.equals(type) ? CommandEntityType.QUIT_CHAT :
                                IcolleagueProtocol.MessageRecord.Type.KickChat.equals(type) ? CommandEntityType.KICK_CHAT :
                                        IcolleagueProtocol.MessageRecord.Type.Dissolve_Chat.equals(type) ? CommandEntityType.DISSOLVE_CHAT :
                                                IcolleagueProtocol.MessageRecord.Type.InterActive_Handle.equals(type) ? CommandEntityType.INTERACTIVE_HANDLE :
                                                        IcolleagueProtocol.MessageRecord.Type.ChangeTitle.equals(type) ? CommandEntityType.CHANGE_TITLE :
                                                                IcolleagueProtocol.MessageRecord.Type.ChangeMemberStatus.equals(type) ? CommandEntityType.CHANGE_MEMBER_STATUS :
                                                                        IcolleagueProtocol.MessageRecord.Type.ChangeTop.equals(type) ? CommandEntityType.CHANGE_TOP :
                                                                                IcolleagueProtocol.MessageRecord.Type.ChangeSearchable.equals(type) ? CommandEntityType.CHANGE_SEARCHABLE :
                                                                                        IcolleagueProtocol.MessageRecord.Type.ChangeDesc.equals(type) ? CommandEntityType.CHANGE_DESC :
                                                                                                IcolleagueProtocol.MessageRecord.Type.ChangeManagerLevel.equals(type) ? CommandEntityType.CHANGE_MANAGER_LEVEL :
                                                                                                        IcolleagueProtocol.MessageRecord.Type.Notify.equals(type) ? CommandEntityType.NOTIFY :
                                                                                                                IcolleagueProtocol.MessageRecord.Type.ShakeNotify.equals(type) ? CommandEntityType.SHAKE_NOTIFY :
                                                                                                                        IcolleagueProtocol.MessageRecord.Type.SetChatingRead.equals(type) ? CommandEntityType.SET_CHATING_READ :
                                                                                                                                IcolleagueProtocol.MessageRecord.Type.SetChatInterActiveRead.equals(type) ? CommandEntityType.SET_CHAT_INTERACTIVE_READ :
                                                                                                                                        IcolleagueProtocol.MessageRecord.Type.SetFriendInterActiveRead.equals(type) ? CommandEntityType.SET_FRIEND_INTERACTIVE_READ :
                                                                                                                                                IcolleagueProtocol.MessageRecord.Type.Transfer_Chat.equals(type) ? CommandEntityType.TRANSFER_CHAT :
                                                                                                                                                        IcolleagueProtocol.MessageRecord.Type.Invit.equals(type) ? CommandEntityType.INVIT :
                                                                                                                                                                IcolleagueProtocol.MessageRecord.Type.Apply.equals(type) ? CommandEntityType.APPLY :
                                                                                                                                                                        IcolleagueProtocol.MessageRecord.Type.AddFriends.equals(type) ? CommandEntityType.ADD_FRIENDS :
                                                                                                                                                                                CommandEntityType.CHATING;
    }
}
