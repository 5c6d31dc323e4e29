/*
 * Static holder of one BaseDBManager for the chat member side, used by ChatMemberDBUtil. A later
 * initializeInstance is ignored until reset clears the instance; getInstance throws
 * IllegalStateException before initializeInstance.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * 当前用户消息库的共享连接（见 BaseDBManager）。
 */
public class ChatMemberDBManager extends BaseDBManager {

    private static ChatMemberDBManager instance;

    private ChatMemberDBManager(SQLiteOpenHelper helper) {
        super(helper);
    }

    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new ChatMemberDBManager(helper);
        }
    }

    public static synchronized ChatMemberDBManager getInstance() {
        return checkInitialized(instance, ChatMemberDBManager.class);
    }

    /**
     * Drops the reference only; it does not close an open database.
     */
    public static synchronized void reset() {
        instance = null;
    }
}
