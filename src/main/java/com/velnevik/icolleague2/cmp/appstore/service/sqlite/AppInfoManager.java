/*
 * Keeps one process-wide AppInfoManager bound to one helper: initializeInstance binds it,
 * getInstance returns it or throws IllegalStateException, and reset closes the connection and
 * helper and unbinds.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用信息表（appinfotbl）的数据库管理：绑定当前用户的数据库，切换用户时 reset（见 AppStoreDBManager）。
 */
public class AppInfoManager extends AppStoreDBManager {

    private static AppInfoManager instance;

    private AppInfoManager(SQLiteOpenHelper helper) {
        super(helper);
    }

    /**
     * 绑定当前用户的数据库；已绑定时不变，切换用户前须先 reset
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        // While bound, a call with a different helper is ignored.
        if (instance == null) {
            instance = new AppInfoManager(helper);
        }
    }

    public static synchronized AppInfoManager getInstance() {
        return checkInitialized(instance, AppInfoManager.class);
    }

    /**
     * 解除绑定并关闭
     */
    public static synchronized void reset() {
        // Clearing the field lets the next initializeInstance bind a new helper.
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
}
