/*
 * Static holder of one BaseDBManager for the attachment side. initializeInstance ignores any later
 * helper until reset clears the instance; getInstance throws IllegalStateException before the
 * first initializeInstance.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * 当前用户消息库的共享连接（见 BaseDBManager）。
 */
public class AttachDBManager extends BaseDBManager {

    private static AttachDBManager instance;

    private AttachDBManager(SQLiteOpenHelper helper) {
        super(helper);
    }

    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new AttachDBManager(helper);
        }
    }

    public static synchronized AttachDBManager getInstance() {
        return checkInitialized(instance, AttachDBManager.class);
    }

    /**
     * Only drops the reference; it does not close a database the old instance still has open.
     */
    public static synchronized void reset() {
        instance = null;
    }
}
