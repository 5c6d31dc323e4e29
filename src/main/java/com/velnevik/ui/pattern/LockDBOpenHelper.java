package com.velnevik.ui.pattern;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 手势密码数据库：LockDBProvider 的表 locktbl（每个包名一行）
 */
public class LockDBOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "pattern_lock.db";
    /**
     * Raising the version calls onUpgrade, which leaves existing tables as they are.
     */
    private static final int DB_VERSION = 1;

    public LockDBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // pattern_id is the key, so LockDBHelper.setPattern's insert fails for a known package and
        // falls back to its update
        db.execSQL("CREATE TABLE IF NOT EXISTS locktbl (pattern_id TEXT PRIMARY KEY, pattern_password TEXT, is_open INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
