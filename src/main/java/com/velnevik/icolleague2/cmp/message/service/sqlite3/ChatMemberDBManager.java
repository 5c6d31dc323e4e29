package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 当前用户消息库的共享连接：每个 openDatabase() 配一个 closeDatabase()，最后一个使用者关闭连接。
 * initializeInstance() 只在 reset() 之后（换用户时）才换成新的 helper。
 */
public class ChatMemberDBManager {

    private static ChatMemberDBManager instance;

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private int openCounter;

    private ChatMemberDBManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new ChatMemberDBManager(helper);
        }
    }

    public static synchronized ChatMemberDBManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(ChatMemberDBManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) first");
        }
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }

    public synchronized SQLiteDatabase openDatabase() {
        openCounter++;
        // getWritableDatabase() returns the open connection, or reopens it if it was closed
        database = helper.getWritableDatabase();
        return database;
    }

    public synchronized void closeDatabase() {
        if (openCounter > 0) {
            openCounter--;
        }
        if (openCounter == 0 && database != null) {
            database.close();
            database = null;
        }
    }
}
