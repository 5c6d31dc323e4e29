/*
 * Counts users of one shared SQLiteDatabase per subclass instance. Each openDatabase raises the
 * count and fetches a writable database from the helper when needed. Each closeDatabase lowers the
 * count and closes the database at zero. close, used by reset, shuts the database and helper
 * whatever the count.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用库（当前用户的 AppStoreDBOpenHelper）各表的数据库连接管理（AppInfo/Module/AppType/AppMsgManager 共用）：
 * 所有调用方共用一个连接，openDatabase 与 closeDatabase 成对调用，最后一个使用者关闭时才真正关闭连接。
 */
public abstract class AppStoreDBManager {

    private final SQLiteOpenHelper mDatabaseHelper;

    private int mOpenCounter;
    private SQLiteDatabase mDatabase;

    protected AppStoreDBManager(SQLiteOpenHelper helper) {
        mDatabaseHelper = helper;
    }

    /** getInstance() 用：未初始化时抛出 IllegalStateException */
    protected static <T extends AppStoreDBManager> T checkInitialized(T instance, Class<T> type) {
        if (instance == null) {
            throw new IllegalStateException(type.getSimpleName()
                    + " is not initialized, call initializeInstance(..) first.");
        }
        return instance;
    }

    /**
     * 关闭连接与 helper（各子类的 reset 用）
     */
    protected void close() {
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
        }
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }
    }

    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        // Fetches again for the first user, or when the database was closed elsewhere, so a caller
        // never gets a closed handle.
        if (mOpenCounter == 1 || mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        // Held at zero, so an unmatched closeDatabase cannot push the count below zero.
        if (mOpenCounter > 0) {
            mOpenCounter--;
        }
        if (mOpenCounter == 0 && mDatabase != null) {
            mDatabase.close();
        }
    }
}
