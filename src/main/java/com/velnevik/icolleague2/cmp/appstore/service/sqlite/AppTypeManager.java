package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用分类表（apptype）的数据库连接管理：所有调用方共用一个连接，openDatabase 与 closeDatabase 成对调用，
 * 最后一个使用者关闭时才真正关闭连接。
 */
public class AppTypeManager {

    private static AppTypeManager instance;
    private static SQLiteOpenHelper mDatabaseHelper;

    private int mOpenCounter;
    private SQLiteDatabase mDatabase;

    /**
     * 绑定当前用户的数据库；已绑定时不变，切换用户前须先 reset
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new AppTypeManager();
            mDatabaseHelper = helper;
        }
    }

    public static synchronized AppTypeManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(AppTypeManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) first.");
        }
        return instance;
    }

    /**
     * 关闭连接并解除绑定
     */
    public static synchronized void reset() {
        if (instance != null) {
            if (instance.mDatabase != null && instance.mDatabase.isOpen()) {
                instance.mDatabase.close();
            }
            instance = null;
        }
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
            mDatabaseHelper = null;
        }
    }

    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        if (mOpenCounter == 1 || mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        if (mOpenCounter > 0) {
            mOpenCounter--;
        }
        if (mOpenCounter == 0 && mDatabase != null) {
            mDatabase.close();
        }
    }
}
