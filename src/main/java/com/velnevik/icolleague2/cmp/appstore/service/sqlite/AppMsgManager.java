/*
 * Keeps one AppMsgManager for the process: bound once through initializeInstance, handed out by
 * getInstance, and closed and unbound by reset so that another helper can be bound later.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用消息表（messagetbl）的数据库连接管理（见 AppStoreDBManager）。
 */
public class AppMsgManager extends AppStoreDBManager {

    private static AppMsgManager instance;

    private AppMsgManager(SQLiteOpenHelper helper) {
        super(helper);
    }

    /**
     * 绑定当前用户的数据库；已绑定时不变，切换用户前须先 reset
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        // Later calls are ignored until reset runs, even with another helper.
        if (instance == null) {
            instance = new AppMsgManager(helper);
        }
    }

    public static synchronized AppMsgManager getInstance() {
        // Throws IllegalStateException if initializeInstance has not run or reset ran last.
        return checkInitialized(instance, AppMsgManager.class);
    }

    /**
     * 关闭连接并解除绑定
     */
    public static synchronized void reset() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
}
