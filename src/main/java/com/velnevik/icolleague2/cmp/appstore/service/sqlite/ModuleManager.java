/*
 * Holds one shared ModuleManager bound to a SQLiteOpenHelper. initializeInstance creates it only
 * while none exists, getInstance returns it through checkInitialized, and reset closes and clears
 * it. All three synchronize on the class.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * 模块表（moduletbl）的数据库管理：绑定当前用户的数据库，切换用户时 reset（见 AppStoreDBManager）。
 */
public class ModuleManager extends AppStoreDBManager {

    private static ModuleManager instance;

    private ModuleManager(SQLiteOpenHelper helper) {
        super(helper);
    }

    /**
     * 绑定当前用户的数据库；已绑定时不变，切换用户前须先 reset
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new ModuleManager(helper);
        }
    }

    public static synchronized ModuleManager getInstance() {
        return checkInitialized(instance, ModuleManager.class);
    }

    /**
     * 解除绑定并关闭
     */
    public static synchronized void reset() {
        if (instance != null) {
            instance.close();
            // Clearing the field lets a later initializeInstance bind a new helper instead of
            // handing out the closed manager.
            instance = null;
        }
    }
}
