/*
 * Opens a per-user SQLite database for the app store and builds its schema through ORMOpenHelper;
 * a change of VERSION throws away all four tables and rebuilds them empty.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AppStoreDBOpenHelper extends SQLiteOpenHelper {

    public static final int VERSION = 4;

    public static final String APPSTORE_DB_NAME = "appstore_sqlite.db";

    public AppStoreDBOpenHelper(Context context, String userID) {
        // The file name is prefixed with the user id, so user "u1" gets "u1_appstore_sqlite.db"
        // and each user keeps separate data.
        super(context, userID + "_" + APPSTORE_DB_NAME, null, VERSION);
    }

    public AppStoreDBOpenHelper(Context context, String name,
                                SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("icolleague2.TAG", "DBOpenHelper->onCreate()::" + APPSTORE_DB_NAME);
        ORMOpenHelper.createTables(db);
        ORMOpenHelper.createTriggers(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("icolleague2.TAG", "DBOpenHelper->onUpgrade()::" + APPSTORE_DB_NAME);
        // Dropping the tables also drops their triggers, so onCreate must run afterwards to
        // restore both; any cached rows are lost on upgrade.
        ORMOpenHelper.upgradeTables(db);
        onCreate(db);
    }
}
