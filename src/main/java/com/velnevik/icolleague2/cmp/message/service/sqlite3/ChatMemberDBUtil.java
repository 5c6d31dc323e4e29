/*
 * Reads and writes chat members through ChatMemberDBManager, opening the shared connection at the
 * start of each call and closing it in finally so the open count stays balanced. ChatMemberFactory
 * converts both ways: an entity into column values for writes, a cursor row into an entity or
 * screen object for reads. Errors are printed and swallowed, so callers get -1, 0 or an empty list
 * rather than an exception. Reads return only members whose active status is NORMAL.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnevik.icolleague2.cmp.message.model.ChatMemberVo;
import com.velnevik.icolleague2.cmp.message.service.entity.ActiveEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天室成员表 chatmembertbl 的读写；主键 (chat_id, contact_id)，同一成员再次写入时覆盖
 */
public class ChatMemberDBUtil extends BaseDBUtil {

    private ChatMemberDBUtil() {
    }

    /**
     * memberInstance is inherited from BaseDBUtil; it is created once, under the class lock.
     */
    public static synchronized ChatMemberDBUtil getInstance() {
        if (memberInstance == null) {
            memberInstance = new ChatMemberDBUtil();
        }
        return memberInstance;
    }

    /**
     * 添加（或覆盖）一个聊天室成员
     */
    public long addChatMember(ChatMemberEntity chatMemberEntity) {
        // Stays -1 when opening or inserting throws; insertWithOnConflict itself returns the new
        // row id, or -1 on failure.
        long result = -1;
        try {
            SQLiteDatabase db = ChatMemberDBManager.getInstance().openDatabase();
            // CONFLICT_REPLACE removes a row with the same key and inserts this one, so adding an
            // existing member overwrites it instead of failing.
            result = db.insertWithOnConflict(MessageDBOpenHelper.CHATMEMBER_TBL, null,
                    ChatMemberFactory.getInstance().setMemberContentValues(chatMemberEntity),
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ChatMemberDBManager.getInstance().closeDatabase();
        }
        return result;
    }

    /**
     * 批量添加（或覆盖）聊天室成员，在一个事务里完成
     */
    public void batchAllChatMembers(List<ChatMemberEntity> chatMemberEntities) {
        SQLiteDatabase db = null;
        try {
            db = ChatMemberDBManager.getInstance().openDatabase();
            // One transaction for the whole batch: if any insert throws, setTransactionSuccessful
            // is skipped and endTransaction rolls back every row of the batch.
            db.beginTransaction();
            // An empty list commits an empty transaction; a null list throws here and is caught,
            // leaving nothing written.
            for (ChatMemberEntity entity : chatMemberEntities) {
                db.insertWithOnConflict(MessageDBOpenHelper.CHATMEMBER_TBL, null,
                        ChatMemberFactory.getInstance().setMemberContentValues(entity),
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // inTransaction covers the case where opening or beginTransaction threw; a failure
                // in endTransaction is caught so closeDatabase still runs.
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ChatMemberDBManager.getInstance().closeDatabase();
        }
    }

    /**
     * 删除聊天室的全部成员
     */
    public int deleteAllChatMember(String chatId) {
        // Returns the number of rows removed; 0 both when the chat had no members and when the
        // delete failed.
        int count = 0;
        try {
            SQLiteDatabase db = ChatMemberDBManager.getInstance().openDatabase();
            count = db.delete(MessageDBOpenHelper.CHATMEMBER_TBL, "chat_id = ?", new String[] { chatId });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ChatMemberDBManager.getInstance().closeDatabase();
        }
        return count;
    }

    /**
     * 删除聊天室的一个成员
     */
    public int deleteChatMember(String chatId, String contactId) {
        // Returns rows removed; 0 when the member was absent or the delete failed.
        int count = 0;
        try {
            SQLiteDatabase db = ChatMemberDBManager.getInstance().openDatabase();
            count = db.delete(MessageDBOpenHelper.CHATMEMBER_TBL, "chat_id = ? and contact_id = ?",
                    new String[] { chatId, contactId });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ChatMemberDBManager.getInstance().closeDatabase();
        }
        return count;
    }

    /**
     * 更新一个成员的字段（如 member_level）
     */
    public int updateChatMember(ContentValues values, String userId, String chatId) {
        // values holds only the columns to change; other columns keep their values. userId is
        // matched against contact_id and goes second in the arguments, after chatId. Returns rows
        // changed, 0 on no match or failure.
        int count = 0;
        try {
            SQLiteDatabase db = ChatMemberDBManager.getInstance().openDatabase();
            count = db.update(MessageDBOpenHelper.CHATMEMBER_TBL, values, "chat_id = ? and contact_id = ?",
                    new String[] { chatId, userId });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ChatMemberDBManager.getInstance().closeDatabase();
        }
        return count;
    }

    /**
     * 查询聊天室的在群成员（状态为正常的）；没有时返回空列表
     */
    public ArrayList<ChatMemberEntity> queryChatMemberList(String chatId) {
        // Both public queries run the same query through queryChatMembers and differ only in how
        // each row is built.
        return queryChatMembers(chatId, cursor -> ChatMemberFactory.getInstance().buildChatMemberEntity(cursor));
    }

    /**
     * 查询聊天室成员（界面对象）；没有时返回空列表
     */
    public ArrayList<ChatMemberVo> queryChatMemberVoList(String chatId) {
        return queryChatMembers(chatId, cursor -> ChatMemberFactory.getInstance().buildChatMemberVo(cursor));
    }

    /** 由一行成员记录建出的对象 */
    private interface RowBuilder<T> {
        T build(Cursor cursor);
    }

    private <T> ArrayList<T> queryChatMembers(String chatId, RowBuilder<T> builder) {
        // Created before the query, so a failure still returns a non-null list; rows read before
        // the failure remain in it.
        ArrayList<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = ChatMemberDBManager.getInstance().openDatabase();
            cursor = queryMembers(db, chatId);
            while (cursor.moveToNext()) {
                list.add(builder.build(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the connection is released, so closeDatabase never
            // closes the database under an open cursor.
            if (cursor != null) {
                cursor.close();
            }
            ChatMemberDBManager.getInstance().closeDatabase();
        }
        return list;
    }

    /** 列顺序与 ChatMemberFactory.buildChatMemberEntity(Cursor) 一致；已退出（OUT）的成员不算在群 */
    private Cursor queryMembers(SQLiteDatabase db, String chatId) {
        // Matches active_status against NORMAL's int value as text; with no match the cursor is
        // empty and the caller's loop adds nothing.
        return db.query(MessageDBOpenHelper.CHATMEMBER_TBL, new String[] { "chat_id", "contact_id",
                "member_level", "active_status", "last_action", "is_outer", "user_name" },
                "chat_id = ? and active_status = ?",
                new String[] { chatId, String.valueOf(ActiveEntityStatus.NORMAL.getValue()) }, null, null, null);
    }
}
