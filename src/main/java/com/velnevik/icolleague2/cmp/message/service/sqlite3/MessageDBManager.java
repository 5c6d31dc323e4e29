/*
 * Static holder of one BaseDBManager for messages, initialised by MessageSendFailChecker among
 * others. A later initializeInstance is ignored until reset clears the instance; getInstance
 * throws IllegalStateException before initializeInstance.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * 当前用户消息库的共享连接（见 BaseDBManager）。
 */
public class MessageDBManager extends BaseDBManager {

    private static MessageDBManager instance;

    private MessageDBManager(SQLiteOpenHelper helper) {
        super(helper);
    }

    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new MessageDBManager(helper);
        }
    }

    public static synchronized MessageDBManager getInstance() {
        return checkInitialized(instance, MessageDBManager.class);
    }

    /**
     * Drops the reference only; it does not close an open database.
     */
    public static synchronized void reset() {
        instance = null;
    }
}
