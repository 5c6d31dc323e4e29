/*
 * Reference-counts use of one SQLiteDatabase from a helper: openDatabase raises the count and
 * returns the helper's writable database, closeDatabase lowers it and closes the database when it
 * reaches zero. Both lock the manager, so count and field change together. Each open needs a
 * matching close, which callers put in finally blocks.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 当前用户消息库的共享连接（Attach/Chat/ChatMember/MessageDBManager 共用）：每个 openDatabase() 配一个
 * closeDatabase()，最后一个使用者关闭连接。各子类的 initializeInstance() 只在 reset() 之后（换用户时）才换成新的 helper。
 */
public abstract class BaseDBManager {

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private int openCounter;

    protected BaseDBManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** getInstance() 用：未初始化时抛出 IllegalStateException */
    protected static <T extends BaseDBManager> T checkInitialized(T instance, Class<T> type) {
        if (instance == null) {
            throw new IllegalStateException(type.getSimpleName()
                    + " is not initialized, call initializeInstance(..) first");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        openCounter++;
        // getWritableDatabase() returns the open connection, or reopens it if it was closed
        database = helper.getWritableDatabase();
        return database;
    }

    public synchronized void closeDatabase() {
        // A surplus close with the count already 0 is ignored, so the count never goes negative.
        if (openCounter > 0) {
            openCounter--;
        }
        // Example: two callers open (count 2); the first close leaves 1 and the connection open;
        // the second reaches 0 and closes it.
        if (openCounter == 0 && database != null) {
            database.close();
            database = null;
        }
    }
}
