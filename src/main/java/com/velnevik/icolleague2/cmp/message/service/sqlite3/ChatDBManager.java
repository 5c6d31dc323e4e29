/*
 * Static holder of one BaseDBManager for the chat side. A later initializeInstance is ignored
 * until reset clears the instance; getInstance throws IllegalStateException if called before
 * initializeInstance.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * 当前用户消息库的共享连接（见 BaseDBManager）。
 */
public class ChatDBManager extends BaseDBManager {

    private static ChatDBManager instance;

    private ChatDBManager(SQLiteOpenHelper helper) {
        super(helper);
    }

    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new ChatDBManager(helper);
        }
    }

    public static synchronized ChatDBManager getInstance() {
        return checkInitialized(instance, ChatDBManager.class);
    }

    /**
     * Drops the reference only; a database the old instance opened is not closed here.
     */
    public static synchronized void reset() {
        instance = null;
    }
}
