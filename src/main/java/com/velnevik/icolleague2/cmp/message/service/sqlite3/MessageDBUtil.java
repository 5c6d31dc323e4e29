/*
 * Stores, reads and rewrites chat messages in a SQLite database, mainly in messagetbl, and keeps
 * the per-chat summary row in chatroomtbl and the per-chat history row in message_history_tbl in
 * step with it. One shared instance comes from getInstance. Each method that touches the database
 * gets it from MessageDBManager, runs one or a few statements, and calls closeDatabase in a
 * finally block, so callers never hold the database themselves. Rows are turned into MessageUiVo
 * or MessageEntity objects by MessageFactory, and writes use ContentValues that the same factory
 * or the method builds. Exceptions are caught and printed, so a failure shows only as a fallback
 * return value such as -1, 0, null or an empty list.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.model.ChatType;
import com.velnevik.icolleague2.cmp.message.model.CommandType;
import com.velnevik.icolleague2.cmp.message.model.SendStatus;
import com.velnevik.icolleague2.cmp.message.model.SysInfoBean;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.SearchFliterVo;
import com.velnevik.icolleague2.utils.CacheUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton data access class for message rows. The single instance is kept in msgInstance, a
 * static field this class inherits from BaseDBUtil, because it is not declared here.
 */
public class MessageDBUtil extends BaseDBUtil {

    private Context context;

    /**
     * Private so that instances can only be obtained through getInstance.
     */
    private MessageDBUtil() {
        
    }

    /**
     * Creates the instance lazily on first call. The method is synchronized so two threads cannot
     * both see null and each build their own instance.
     */
    public static synchronized MessageDBUtil getInstance() {
        if (msgInstance == null) {
            msgInstance = new MessageDBUtil();
        }
        return msgInstance;
    }

    /**
     * Deletes the given messages, then rebuilds the chatroomtbl summary of the chat that the first
     * id belongs to from that chat's newest remaining message. It returns the number of
     * chatroomtbl rows updated, not the number of messages deleted. It stays -1 when the list is
     * null or empty, when the first id is not found, or when a statement throws. The method is
     * synchronized, so two deletes through this instance cannot interleave.
     */
    public synchronized long deleteMessages(ArrayList<String> mIDS) {
        long result = -1;
        if (mIDS == null || mIDS.size() == 0) {
            return result;
        }

        // one bound placeholder per message id
        StringBuffer selfStr = new StringBuffer();
        for (int i = 0; i < mIDS.size(); i++) {
            selfStr.append("?,");

        }
        // Drops the trailing comma. For three ids the buffer goes from "?,?,?," to "?,?,?". The
        // list is non-empty here, so there is always a comma to remove.
        selfStr.deleteCharAt(selfStr.length() - 1);

        int count = -1;
        Cursor cursor = null;

        // Stays empty when the first id has no row; the summary refresh below is then skipped.
        String update_chat_id = "";
        MessageUiVo message = null;

        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();

            // Only the first id is looked up. If the list spans several chats, every listed
            // message is still deleted, but only the first id's chat gets its summary rebuilt.
            cursor = db.query("messagetbl", null, " message_id = ? ", new String[] {
                mIDS.get(0) }, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                update_chat_id = cursor.getString(cursor.getColumnIndex("chat_id"));
            }
            // Closed here because the variable is reused for the second query; the finally block
            // only closes whatever cursor it holds last.
            if (cursor != null) {
                cursor.close();
            }

            String deleteSql = "delete from messagetbl where message_id in (" + selfStr.toString() + " )";
            // The ids are bound to the placeholders built above, in list order.
            db.execSQL(deleteSql, mIDS.toArray());

            if (!TextUtils.isEmpty(update_chat_id)) {
                // Runs after the delete, so it finds the newest message still left in that chat by
                // send_time.
                cursor = db.query("messagetbl", null, "chat_id = ? ", new String[] {
                    update_chat_id }, null, null, " send_time desc ", "1");

                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        message = MessageFactory.getInstance().bulidMessageUiVo(cursor);
                    }
                }

                // Fallbacks for a chat that is now empty. Its summary is blanked to empty strings
                // and zeros rather than left pointing at a deleted message.
                String lastContent = "";
                String lastMsgId = "";
                String senderID = "";
                String SenderName = "";
                long sendTime = 0;
                int message_type = 0, mime = 0;

                ContentValues initialValues = new ContentValues();
                if (message != null) {
                    lastContent = message.getContent();
                    sendTime = message.getSendTime();
                    lastMsgId = message.getMessageId();
                    senderID = message.getSenderId();
                    SenderName = message.getSenderName();
                    // A null message or mime type is stored as 0 instead of calling getVlaue on
                    // null.
                    if (message.getMessageType() == null) {
                        message_type = 0;
                    } else {
                        message_type = message.getMessageType().getVlaue();
                    }
                    if (message.getMimeType() == null) {
                        mime = 0;
                    } else {
                        mime = message.getMimeType().getVlaue();
                    }

                }

                initialValues.put("content", lastContent);
                initialValues.put("mime_type", mime);
                initialValues.put("message_type", message_type);
                // The summary's send_status is always written as SEND_SUCCESS, whatever the status
                // of the message it now shows.
                initialValues.put("send_status", SendStatus.SEND_SUCCESS.getVlaue());

                initialValues.put("message_id", lastMsgId);
                initialValues.put("send_time", sendTime);
                initialValues.put("sender_id", senderID);
                initialValues.put("sender_name", SenderName);
                // The summary row is matched by chat_id. The count of updated rows becomes the
                // return value.
                count = db.update("chatroomtbl", initialValues, " chat_id = ? ",
                    new String[] { update_chat_id });
                result = count;
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            if (cursor != null) {
                cursor.close();
            }
            MessageDBManager.getInstance().closeDatabase();

        }

        return result;
    }

    /**
     * Writes the entity as an upsert on message_id: it updates the existing row if the id is
     * present and inserts a new row otherwise.
     */
    public long addMessage(MessageEntity entity) {

        Log.i("testLog", "MessageDBUtil addMessage()");

        ContentValues initialValues = MessageFactory.getInstance().buildContentValues(entity);

        long result = -1;

        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();

            Cursor cursor = db.query("messagetbl", null, " message_id = ? ", new String[] {
                entity.getMessageId() }, null, null, null, null);

            // A null cursor is treated like an existing row, so the update branch runs; it changes
            // nothing if the id is absent.
            if (cursor == null || cursor.getCount() > 0) {
                result = db.update("messagetbl", initialValues, " message_id = ? ", new String[] {
                    entity.getMessageId() });
            } else {
                result = db.insert("messagetbl", null, initialValues);
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            MessageDBManager.getInstance().closeDatabase();

        }

        // Holds the update's row count, or the new row id from insert (-1 if the insert fails). It
        // also stays -1 when an exception is caught.
        return result;

    }

    /**
     * Returns true when at least one row has this message_id. It returns false when there is no
     * such row or the query throws.
     */
    public boolean queryMessageById(String mid) {

        Cursor cursor = null;
        boolean result = false;
        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();

            cursor = db.query("messagetbl", null, " message_id = ? ", new String[] {
                mid }, null, null, null, null);

            result = cursor.moveToNext();

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            try {

                if (cursor != null) {
                    cursor.close();
                }

                MessageDBManager.getInstance().closeDatabase();

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return result;
    }

    /**
     * Upserts every entity by message_id inside one transaction, using the same existence check as
     * addMessage for each item.
     */
    public long batchAddMessages(List<MessageEntity> list) {

        ContentValues initialValues = null;

        long result = -1;
        SQLiteDatabase db = null;
        try {
            db = MessageDBManager.getInstance().openDatabase();
            // One transaction for the whole list, so the many writes are committed together.
            db.beginTransaction();
            for (MessageEntity entity : list) {
                initialValues = MessageFactory.getInstance().buildContentValues(entity);

                String mMessageId = entity.getMessageId();

                Cursor cursor = db.query("messagetbl", null, " message_id = ? ", new String[] {
                    mMessageId }, null, null, null, null);

                // The count is read and the cursor closed before the write, so no cursor stays
                // open across loop iterations.
                boolean exists = cursor.getCount() > 0;
                cursor.close();
                if (exists) {

                    result = db.update("messagetbl", initialValues, " message_id = ? ",
                        new String[] {
                            mMessageId });

                } else {
                    // A failed insert is caught here, so one bad row does not stop the remaining
                    // entities.
                    try {
                        result = db.insert("messagetbl", null, initialValues);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    // The transaction is marked successful in finally. Writes done before an
                    // exception in the loop are therefore committed, not rolled back.
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    MessageDBManager.getInstance().closeDatabase();

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

        }

        // Reflects only the last entity handled: an update count or an insert row id. It is -1 for
        // an empty list.
        return result;

    }

    /**
     * Moves every message of chatRoomId to newChatroomID by rewriting chat_id. Returns the number
     * of rows moved, or -1 on failure.
     */
    public int updateMessage(String newChatroomID, String chatRoomId) {

        int count = -1;

        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();

            ContentValues initialValues = new ContentValues();
            initialValues.put("chat_id", newChatroomID);
            count = db.update("messagetbl", initialValues, " chat_id = ? ", new String[] {
                chatRoomId });

        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            MessageDBManager.getInstance().closeDatabase();

        }

        return count;

    }

    /**
     * Sets is_read to 1 on the message with this id. Returns the number of rows changed, or -1 on
     * failure.
     */
    public int updateMessageReadState(String messageID) {

        int count = -1;

        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();

            ContentValues initialValues = new ContentValues();
            initialValues.put("is_read", 1);
            count = db.update("messagetbl", initialValues, " message_id = ? ", new String[] {
                messageID });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            MessageDBManager.getInstance().closeDatabase();
        }
        return count;
    }

    /**
     * Stores attachId on the message with this id. Returns the number of rows changed, or -1 on
     * failure.
     */
    public int updateAttachMessage(String messageID, String attachId) {

        int count = -1;

        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();

            ContentValues initialValues = new ContentValues();
            initialValues.put("attach_id", attachId);
            count = db.update("messagetbl", initialValues, " message_id = ? ", new String[] {
                messageID });

        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            MessageDBManager.getInstance().closeDatabase();

        }

        return count;

    }

    /**
     * Matches the row by its local id and replaces that id with serverMessageID, along with the
     * send time and status. After this call the row can only be found by serverMessageID.
     */
    public int updateSendMessage(String localMessageID, String serverMessageID, long send_time, SendEntityStatus sendStatus) {
        ContentValues initialValues = new ContentValues();
        int result = -1;
        initialValues.put("message_id", serverMessageID);
        initialValues.put("send_time", send_time);
        initialValues.put("send_status", sendStatus.getValue());
        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();

            result = db.update("messagetbl", initialValues, "message_id = ? ", new String[] {
                localMessageID });

        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            MessageDBManager.getInstance().closeDatabase();
        }
        return result;
    }

    /**
     * Updates only send time and status; the message id is left unchanged.
     */
    public int updateSendMessage(String messageID, long send_time, SendEntityStatus sendStatus) {
        ContentValues initialValues = new ContentValues();
        int count = -1;
        initialValues.put("send_time", send_time);
        initialValues.put("send_status", sendStatus.getValue());

        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();

            count = db.update("messagetbl", initialValues, "message_id = ? ", new String[] {
                messageID });

        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            MessageDBManager.getInstance().closeDatabase();
        }
        return count;
    }

    /**
     * Sets invite_status and marks the matching rows read. Returns the number of rows changed, or
     * -1 on failure.
     */
    public int updateSysMsgByChatId(String chatId, MessageStatus inviteStaus) {
        ContentValues initialValues = new ContentValues();

        initialValues.put("invite_status", inviteStaus.getValue());
        initialValues.put("is_read", "1");
        int result = -1;
        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();

            result = db.update("messagetbl", initialValues, "chat_id = ?  and created = ?", new String[] {
                    "0", chatId });

        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            MessageDBManager.getInstance().closeDatabase();
        }
        return result;

    }

    /**
     * Builds the view object for this id; if several rows match, the last one read wins. Returns
     * null when no row matches or the query throws.
     */
    public MessageUiVo queryMessageUiById(String mid) {
        MessageUiVo result = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();

            cursor = db.query("messagetbl", null, " message_id = ? ", new String[] {
                mid }, null, null, null, null);

            while (cursor.moveToNext()) {
                result = MessageFactory.getInstance().bulidMessageUiVo(cursor);
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            try {

                if (cursor != null) {

                    cursor.close();
                }

                MessageDBManager.getInstance().closeDatabase();

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return result;
    }

    /**
     * Returns the largest send_time in the chat, taken from the single newest row. Returns 0 when
     * the chat has no messages or the query fails.
     */
    public long queryLastChatRoomTime(String chatRoomID) {
        long time = 0;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();

            cursor = db.query("messagetbl", null, " chat_id = ? ", new String[] {
                chatRoomID }, null, null, " send_time desc ", "1");

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    time = cursor.getLong(cursor.getColumnIndex("send_time"));
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            try {

                if (cursor != null) {
                    cursor.close();
                }

                MessageDBManager.getInstance().closeDatabase();

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return time;

    }

    /**
     * Same as queryLastChatRoomTime but across all chats in messagetbl.
     */
    public long queryLastChatTime() {
        long time = 0;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();

            cursor = db.query("messagetbl", null, null, null, null, null, " send_time desc ", "1");

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    time = cursor.getLong(cursor.getColumnIndex("send_time"));
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            try {

                if (cursor != null) {
                    cursor.close();
                }

                MessageDBManager.getInstance().closeDatabase();

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return time;

    }

    /**
     * Returns the newest message of the chat by send_time, or null when the chat is empty or the
     * query fails.
     */
    public MessageUiVo queryLastMessageUiVo(String chatRoomId) {
        Cursor cursor = null;
        MessageUiVo message = null;
        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();

            cursor = db.query("messagetbl", null, "chat_id = ? ", new String[] {
                chatRoomId }, null, null, " send_time desc ", "1");

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    message = new MessageUiVo();
                    message = MessageFactory.getInstance().bulidMessageUiVo(cursor);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            try {
                if (cursor != null) {
                    cursor.close();
                }

                MessageDBManager.getInstance().closeDatabase();

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return message;
    }

    /**
     * 根据chatId、消息类型和关键字搜索最新一条消息
     * 
     * @param chatId
     * @param mimeType
     * @param keyWord
     * @return
     */
    public MessageUiVo queryExpandMessageUiVoByChatIdAndKeyword(String chatId, int mimeType, String keyWord) {
        // The keyword is wrapped as %keyword%, so % and _ typed by the user act as LIKE wildcards.
        // The mime type is bound as text. Only the newest match is returned, or null when nothing
        // matches.
        Cursor cursor = null;
        MessageUiVo message = null;
        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();

            cursor = db.query("messagetbl", null,
                "chat_id = ? and mime_type = ? and content like ? ",
                new String[] { chatId, mimeType + "", "%" + keyWord + "%" }, null, null, " send_time desc ", "1");

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    message = new MessageUiVo();
                    message = MessageFactory.getInstance().bulidMessageUiVo(cursor);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            try {
                if (cursor != null) {
                    cursor.close();
                }

                MessageDBManager.getInstance().closeDatabase();

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return message;
    }

    /**
     * Only send_time is projected, so it is read from column 0. Returns 0 when there are no rows
     * with the system chat type.
     */
    public long querySysMsgLastTime() {
        long time = 0;
        Cursor cursor = null;

        String chatType = ChatEntityType.SYS.getValue() + "";

        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();

            cursor = db.query("messagetbl", new String[] { "send_time" }, " chat_type = ?", new String[] {
                chatType }, null, null, " send_time desc ", "1");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    time = cursor.getLong(0);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            try {

                if (cursor != null) {
                    cursor.close();
                }

                MessageDBManager.getInstance().closeDatabase();

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return time;

    }

    /**
     * Marks messages failed that are still SENDING with a send_time older than now minus 300000.
     * With millisecond times that is five minutes. For example, now = 1,000,000 gives a cutoff of
     * 700,000. Returns the number of rows changed, or 0 on failure.
     */
    public long updateSendingMessage(long now) {
        ContentValues initialValues = new ContentValues();
        int count = 0;
        long time = now - 5 * 60 * 1000;
        initialValues.put("send_status", SendEntityStatus.SEND_FAIL.getValue());

        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();

            count = db.update("messagetbl", initialValues, "  send_status = ? and send_time < ? ", new String[] {
                    SendEntityStatus.SENDING.getValue() + "", time + "" });

        } catch (Exception e) {
            e.printStackTrace();
        }

        finally {
            MessageDBManager.getInstance().closeDatabase();
        }

        return (long) count;

    }

    /**
     * Marks every SENDING message as SEND_FAIL regardless of its age. Returns the number of rows
     * changed, or 0 on failure.
     */
    public long updateSendingMessage() {
        ContentValues initialValues = new ContentValues();
        int count = 0;
        initialValues.put("send_status", SendEntityStatus.SEND_FAIL.getValue());

        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();
            while (db.isDbLockedByCurrentThread()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            count = db.update("messagetbl", initialValues, "  send_status = ? ",
                new String[] {
                    SendEntityStatus.SENDING.getValue() + "" });

        } catch (Exception e) {
            e.printStackTrace();
        }

        finally {
            MessageDBManager.getInstance().closeDatabase();
        }

        return (long) count;

    }

    /**
     * Returns every row whose chat_id is "0", newest first, as entities. An empty list means no
     * such rows or a failed query.
     */
    public ArrayList<MessageEntity> querySysMsgByUserId() {
        ArrayList<MessageEntity> entityList = new ArrayList<MessageEntity>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();

            cursor = db.query("messagetbl", null, "  chat_id = ?", new String[] {
                "0" }, null, null, " send_time desc ");

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MessageEntity entity = new MessageEntity();
                    entity = MessageFactory.getInstance().bulidMessageEntity(cursor);
                    entityList.add(entity);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            try {
                if (cursor != null) {
                    cursor.close();
                }

                MessageDBManager.getInstance().closeDatabase();

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return entityList;
    }

    /**
     * Finds a private chat that involves the contact. It returns "-1" when none exists. There is
     * no ORDER BY, so with several matching rows it is not defined which row supplies the chat id.
     */
    public String queryChatMessageByContact(String contactId) {
        Cursor cursor = null;
        String getChatId = "-1";
        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();
            cursor = db.query("messagetbl", new String[] { "chat_id" }, " chat_type = ? and contact_id = ?", new String[] {
                ChatEntityType.PRIVATE.getValue() + "", contactId }, null, null, null, "1");
            while (cursor.moveToNext()) {
                getChatId = cursor.getString(0);
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            try {

                if (cursor != null) {
                    cursor.close();
                }

                MessageDBManager.getInstance().closeDatabase();

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return getChatId;
    }

    /**
     * First page of a chat, newest first. The upper bound is inclusive (<=), so a message sent
     * exactly at sendTime is included. Messages at or before the time CacheUtil reports for this
     * chat are excluded. For example, sendTime 500, operate time 100 and pageSize 20 return up to
     * 20 rows with 100 < send_time <= 500.
     */
    public ArrayList<MessageUiVo> queryFirstPageMessagesByChatId(String chatId, long sendTime, int pageSize) {

        ArrayList<MessageUiVo> messageList = new ArrayList<MessageUiVo>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();
            cursor = db.query("messagetbl", null, " chat_id = ? and send_time <= ? and send_time > ? ", new String[] {
                chatId, sendTime + "", CacheUtil.getInstance().getLastChatRoomOperateTime(chatId) + "" }, null, null, " send_time desc", pageSize + "");

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MessageUiVo message = MessageFactory.getInstance().bulidMessageUiVo(cursor);

                    messageList.add(message);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            try {
                if (cursor != null) {
                    cursor.close();
                }

                MessageDBManager.getInstance().closeDatabase();

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return messageList;

    }

    /**
     * Later pages use a strict upper bound (<). Passing the oldest time of the previous page
     * therefore does not return that message again, but any other message with exactly that
     * send_time is also left out.
     */
    public ArrayList<MessageUiVo> queryPageMessagesByChatId(String chatId, long sendTime, int pageSize) {

        ArrayList<MessageUiVo> messageList = new ArrayList<MessageUiVo>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();
            cursor = db.query("messagetbl", null, " chat_id = ? and send_time < ? and send_time > ? ", new String[] {
                chatId, sendTime + "", CacheUtil.getInstance().getLastChatRoomOperateTime(chatId) + "" }, null, null, " send_time desc", pageSize + "");

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MessageUiVo message = MessageFactory.getInstance().bulidMessageUiVo(cursor);

                    messageList.add(message);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            try {
                if (cursor != null) {
                    cursor.close();
                }

                MessageDBManager.getInstance().closeDatabase();

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return messageList;

    }

    /**
     * Returns at most 15 messages newer than sendTime, newest first. If more than 15 have arrived,
     * only the newest 15 come back.
     */
    public ArrayList<MessageEntity> queryRufushMessagesByChatId(String chatId, long sendTime) {

        ArrayList<MessageEntity> messageList = new ArrayList<MessageEntity>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();
            cursor = db.query("messagetbl", null, " chat_id = ? and send_time > ? ", new String[] {
                chatId, sendTime + "" }, null, null, " send_time desc", "15");

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MessageEntity message = new MessageEntity();
                    message = MessageFactory.getInstance().bulidMessageEntity(cursor);

                    messageList.add(message);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            try {
                if (cursor != null) {
                    cursor.close();
                }

                MessageDBManager.getInstance().closeDatabase();

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return messageList;

    }

    /**
     * Loads every message of the chat with no limit, newest first.
     */
    public ArrayList<MessageUiVo> queryMessagesByChatId(String chatId) {

        ArrayList<MessageUiVo> messageList = new ArrayList<MessageUiVo>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();
            cursor = db.query("messagetbl", null, " chat_id = ?", new String[] { chatId }, null, null, " send_time desc",
                null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MessageUiVo message = new MessageUiVo();
                    message = MessageFactory.getInstance().bulidMessageUiVo(cursor);

                    messageList.add(message);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            try {
                if (cursor != null) {
                    cursor.close();
                }

                MessageDBManager.getInstance().closeDatabase();

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return messageList;

    }

    /**
     * 获取最新一条系统消息
     * 
     * @return
     */
    public MessageUiVo queryRcentSysMessage() {
        // Returns the newest row with the system chat type, skipping message_type 2. Returns null
        // when there is none.
        Cursor cursor = null;
        MessageUiVo message = null;
        String chatType = ChatEntityType.SYS.getValue() + "";
        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();
            // Waits in 50 ms steps while any thread holds the database lock, and asks
            // MessageDBManager for the database again after each wait.
            while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
                try {
                    Thread.sleep(50);
                    db = MessageDBManager.getInstance().openDatabase();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            cursor = db.query("messagetbl", null, " chat_type = ? and message_type!=2",
                new String[] { chatType }, null, null, " send_time desc", "1");

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    message = new MessageUiVo();
                    message = MessageFactory.getInstance().bulidMessageUiVo(cursor);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            try {
                if (cursor != null) {
                    cursor.close();
                }
                MessageDBManager.getInstance().closeDatabase();
            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return message;
    }

    /**
     * Marks every row whose chat_type equals the ChatType.SYS value as read. Returns the number of
     * rows changed, or -1 on failure.
     */
    public long updateSysMessageBadgeNum() {
        int result = -1;
        try {

            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();

            ContentValues initialValues = new ContentValues();
            initialValues.put("is_read", 1);
            result = db.update("messagetbl", initialValues, " chat_type = ? ", new String[] {
                ChatType.SYS.getVlaue() + ""
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            MessageDBManager.getInstance().closeDatabase();
        }
        return result;
    }

    /**
     * 获取系统消息列表未读总数
     * 
     * @return
     */

    public synchronized int queryTotalChatNoticeCount() {
        // Adds up notice_count over system-type rows, skipping message_type 2. The method is
        // synchronized, so calls through this instance run one at a time.
        Cursor cursor = null;
        int count = 0;

        SQLiteDatabase db = null;
        try {
            db = MessageDBManager.getInstance().openDatabase();
            while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The read runs inside a transaction, which is marked successful and ended in the
            // finally block.
            db.beginTransaction();

            // SUM always yields exactly one row. With no matching rows its value is NULL, which
            // getInt reads as 0.
            cursor = db.query("messagetbl", new String[] { " sum(notice_count) " },
                " chat_type = ? and message_type!=2 ", new String[] { ChatType.SYS
                .getVlaue() + ""
            }, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                if (cursor != null) {

                    cursor.close();
                }
                if (db != null) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    MessageDBManager.getInstance().closeDatabase();
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return count;

    }

    /**
     * Loads the system message list, parses each row's content as SysInfoBean JSON, and compares
     * the bean's id with MessageId. The match is against the id inside the JSON, not the row's
     * message_id. Each matching row's message_status is then set, using that row's own message_id.
     * The database is opened and closed once per match.
     */
    public void updateSysMessageList(String MessageId, String status) {
        List<MessageUiVo> mDataList = querySysMessageList();
        for (int i = 0; i < mDataList.size(); i++) {
            MessageUiVo vo = mDataList.get(i);
            SysInfoBean sysInfoBean = new Gson().fromJson(vo.getContent(), SysInfoBean.class);
            if (sysInfoBean.id != null) {
                if (sysInfoBean.id.equals(MessageId)) {

                    ContentValues values = new ContentValues();
                    values.put("message_status", status);
                    SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();
                    try {

                        db.update("messagetbl", values, "message_id=?", new String[] { vo
                            .getMessageId() });

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        MessageDBManager.getInstance().closeDatabase();
                    }
                }
            }
        }
    }

    /**
     * 获取系统消息列表
     * 
     * @return
     */
    public ArrayList<MessageUiVo> querySysMessageList() {
        // Returns the system-type messages whose command_type is one of five CommandType values,
        // newest first.
        Cursor cursor = null;
        String chatType = ChatEntityType.SYS.getValue() + "";
        // 只查询以下命令类型的系统消息
        StringBuilder sb = new StringBuilder();
        ArrayList<MessageUiVo> messageList = new ArrayList<MessageUiVo>();
        // The five values are joined with commas and written straight into the SQL text by
        // String.format. Only chat_type is passed as a bound argument.
        sb.append(CommandType.NOTIFY.getVlaue()).append(",").append(CommandType.TRANSFER_CHAT.getVlaue()).append(",").append(CommandType.INVIT.getVlaue()).append(",").
            append(CommandType.APPLY.getVlaue()).append(",").append(CommandType.ADD_FRIENDS.getVlaue());
        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();
            cursor = db.query("messagetbl", null, " chat_type = ? AND "
                + String.format(" command_type IN (%s)", sb.toString()), new String[] { chatType }, null, null, " send_time desc", null);
            TextUtils.join(",", Collections.nCopies(5, "?"));

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MessageUiVo message = new MessageUiVo();
                    message = MessageFactory.getInstance().bulidMessageUiVo(cursor);
                    messageList.add(message);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            try {
                if (cursor != null) {
                    cursor.close();
                }
                MessageDBManager.getInstance().closeDatabase();
            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return messageList;
    }

    /**
     * 删除系统消息列表
     */
    public void delSysMessageList() {
        // Deletes exactly the set that querySysMessageList returns. The two methods build the same
        // command list and must keep it identical, or the list and the delete will cover different
        // rows.
        Cursor cursor = null;
        String chatType = ChatEntityType.SYS.getValue() + "";
        // 只删除以下命令类型的系统消息
        StringBuilder sb = new StringBuilder();
        ArrayList<MessageUiVo> messageList = new ArrayList<MessageUiVo>();
        sb.append(CommandType.NOTIFY.getVlaue()).append(",").append(CommandType.TRANSFER_CHAT.getVlaue()).append(",").append(CommandType.INVIT.getVlaue()).append(",").
            append(CommandType.APPLY.getVlaue()).append(",").append(CommandType.ADD_FRIENDS.getVlaue());
        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();
            db.delete("messagetbl", " chat_type = ? AND " + String.format(" command_type IN (%s)", sb.toString()), new String[]{chatType});
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            try {
                if (cursor != null) {
                    cursor.close();
                }
                MessageDBManager.getInstance().closeDatabase();
            } catch (Exception e) {

                e.printStackTrace();
            }

        }

    }

    /**
     * 获取未读系统消息数
     * 
     * @return
     */
    public int queryUnreadSysMessageNum() {
        // Counts unread system-type rows, skipping message_type 2. The count is taken from the
        // cursor's row count. Returns 0 when there are none or the query fails.
        Cursor cursor = null;
        String chatType = ChatEntityType.SYS.getValue() + "";
        int counts = 0;
        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();
            cursor = db.query("messagetbl", null, " is_read = ? and chat_type = ? and message_type!=2",
                new String[] { "0", chatType }, null, null, " send_time desc", null);

            if (cursor != null && cursor.getCount() > 0) {
                counts = cursor.getCount();
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            try {
                if (cursor != null) {
                    cursor.close();
                }
                MessageDBManager.getInstance().closeDatabase();
            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return counts;
    }

    /**
     * Matches the keyword against contact_name or title. Rows are grouped by chat_id, so each chat
     * appears at most once in the result.
     */
    public ArrayList<MessageEntity> querySearchMessages(String krysWord) {

        ArrayList<MessageEntity> entityList = new ArrayList<MessageEntity>();

        Cursor cursor = null;

        try {

            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();

            cursor = db.query("messagetbl", null, "  contact_name like ? or title like ? ",
                new String[]{"%" + krysWord + "%", "%" + krysWord + "%" }, " chat_id ", null, " send_time desc", null);

            if (cursor != null && cursor.getCount() > 0) {

                while (cursor.moveToNext()) {

                    MessageEntity entity = new MessageEntity();

                    entity = MessageFactory.getInstance().bulidMessageEntity(cursor);

                    entityList.add(entity);

                }

            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            try {

                if (cursor != null) {

                    cursor.close();
                }

                MessageDBManager.getInstance().closeDatabase();

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return entityList;
    }

    /**
     * Matches the keyword anywhere in content. The result is ordered by chat_id descending, so
     * hits from the same chat sit together rather than in time order.
     */
    public ArrayList<MessageUiVo> queryMessagesByKeyWord(String krysWord) {

        ArrayList<MessageUiVo> messageList = new ArrayList<MessageUiVo>();
        List<String> queryParams = new ArrayList<String>();
        queryParams.add("%" + krysWord + "%");
        String[] params = new String[0];
        params = queryParams.toArray(params);
        Cursor cursor = null;

        try {

            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();

            cursor = db.query("messagetbl", null,
                " content like ? ", params, null, null, " chat_id desc", null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    MessageUiVo message = new MessageUiVo();

                    message = MessageFactory.getInstance().bulidMessageUiVo(cursor);

                    messageList.add(message);

                }

            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            try {

                if (cursor != null) {

                    cursor.close();
                }

                MessageDBManager.getInstance().closeDatabase();

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return messageList;
    }

    /**
     * 搜索
     * 
     * @param krysWord
     * @param searchFliterVo
     * @return
     */
    public ArrayList<MessageUiVo> queryMessagesByKeyWord(String krysWord, SearchFliterVo searchFliterVo) {

        // Argument order must match placeholder order: the two LIKE patterns first, then the
        // filter's arguments in the order of the placeholders in its toSelection text. That text
        // is appended directly after the content LIKE clause.
        ArrayList<MessageUiVo> messageList = new ArrayList<MessageUiVo>();
        List<String> queryParams = new ArrayList<String>();
        queryParams.add("%" + krysWord + "%");
        queryParams.add("%" + krysWord + "%");
        queryParams.addAll(searchFliterVo.toSelectionArg());
        String[] params = new String[0];
        params = queryParams.toArray(params);
        Cursor cursor = null;

        try {

            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();
            cursor = db.query("messagetbl", null,
                " sender_name like ? or content like ? " + searchFliterVo
                    .toSelection(), params, null, null, " chat_id desc", null);

            if (cursor != null && cursor.getCount() > 0) {

                while (cursor.moveToNext()) {

                    MessageUiVo message = new MessageUiVo();

                    message = MessageFactory.getInstance().bulidMessageUiVo(cursor);

                    messageList.add(message);

                }

            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            try {

                if (cursor != null) {

                    cursor.close();
                }

                MessageDBManager.getInstance().closeDatabase();

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return messageList;
    }

    public ArrayList<MessageUiVo> queryMessagesByKeyWord(String kekWord, String chatId) {

        // Searches content and sender_name within one chat. The parentheses keep the OR inside the
        // chat_id condition. Arguments are the chat id followed by the same pattern twice.
        ArrayList<MessageUiVo> messageList = new ArrayList<MessageUiVo>();
        List<String> queryParams = new ArrayList<String>();
        queryParams.add(chatId);
        queryParams.add("%" + kekWord + "%");
        queryParams.add("%" + kekWord + "%");
        String[] params = new String[0];
        params = queryParams.toArray(params);
        Cursor cursor = null;

        try {

            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();

            cursor = db.query("messagetbl", null,
                " chat_id =? and ( content like ? or sender_name like ? ) ", params, null, null, " send_time desc", null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    MessageUiVo message = new MessageUiVo();

                    message = MessageFactory.getInstance().bulidMessageUiVo(cursor);

                    messageList.add(message);

                }

            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            try {

                if (cursor != null) {

                    cursor.close();
                }

                MessageDBManager.getInstance().closeDatabase();

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return messageList;
    }

    /**
     * Clears a chat's messages. Before deleting, it records in message_history_tbl the operate
     * time (now) and the newest message time. It then blanks the chatroomtbl summary and deletes
     * all messagetbl rows of the chat. Returns the number of messages deleted, or -1 if a step
     * throws; steps already run stay applied.
     */
    public long deleteMessageByChatRoom(String chatRoomID) {

        long result = -1;
        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();

            ContentValues values = new ContentValues();
            long now = System.currentTimeMillis();
            values.put("last_operate_time", now);
            // Fallback when the chat has no messages: last_message_time becomes the current time.
            long time = now;

            Cursor cursor = db.query("messagetbl", null,
                " chat_id = ? ", new String[]{chatRoomID }, null, null, " send_time desc ", "1");

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // The query is sorted by send_time desc with limit 1. For example, messages at
                    // 100 and 200 give last_message_time 200.
                    time = cursor.getLong(cursor.getColumnIndex("send_time"));
                }
            }

            values.put("last_message_time", time);

            if (cursor != null) {
                cursor.close();
            }
            cursor = db.query("message_history_tbl", null,
                " chat_id =?", new String[]{chatRoomID }, null, null, null, null);

            // Upsert on message_history_tbl keyed by chat_id; chat_id is added to the values only
            // for the insert.
            if (cursor != null && cursor.getCount() > 0) {
                db.update("message_history_tbl", values,
                    "chat_id=?", new String[]{chatRoomID });
            } else {
                values.put("chat_id", chatRoomID);
                db.insert("message_history_tbl", null, values);
            }
            if (cursor != null) {
                cursor.close();
            }

            ContentValues initialValues = new ContentValues();
            initialValues.put("content", "");
            initialValues.put("notice_count", "");
            initialValues.put("mime_type", "");
            // This result is overwritten by the delete below, so only the delete count is
            // returned.
            result = db.update("chatroomtbl", initialValues,
                " chat_id = ? ", new String[]{chatRoomID });

            result = db.delete("messagetbl", "chat_id = ? ",
                new String[]{chatRoomID });
        } catch (Exception e) {
            // failures are ignored; the last successful result is returned
        } finally {
            MessageDBManager.getInstance().closeDatabase();
        }

        return result;

    }

    /**
     * 获取会话最后操作时间
     * 
     * @param chatRoomID
     * @return 最后操作时间
     */
    public long getMessageOperateime(String chatRoomID) {
        // Returns last_message_time, not last_operate_time, from the chat's history row. Returns
        // -1 when the chat has no history row or the query fails.
        long result = -1;
        try {
            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();
            Cursor cursor = db.query("message_history_tbl", new String[]{"last_message_time" }, " chat_id =?", new String[]{
                chatRoomID }, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    result = cursor.getLong(0);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            MessageDBManager.getInstance().closeDatabase();
        }
        return result;
    }

    /**
     * Empties messagetbl, chatroomtbl and chatmembertbl in that order; message_history_tbl is left
     * as it is. The statements are not in a transaction, so a failure partway leaves the tables
     * already emptied as they are.
     */
    public void clearData() {
        try {

            SQLiteDatabase db = MessageDBManager.getInstance().openDatabase();

            String sql = "delete from messagetbl";

            db.execSQL(sql);

            sql = "delete from chatroomtbl";

            db.execSQL(sql);

            sql = "delete from chatmembertbl";

            db.execSQL(sql);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            MessageDBManager.getInstance().closeDatabase();
        }

    }

}
