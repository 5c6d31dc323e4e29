/*
 * Creates the four app store tables and the triggers that keep appinfotbl and messagetbl in step,
 * and on upgrade drops those tables. createTables must run before createTriggers, because each
 * trigger is attached to one of those tables.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import android.database.sqlite.SQLiteDatabase;

public class ORMOpenHelper{

    public static void createTables(SQLiteDatabase db) {
        db.execSQL("create table if not exists messagetbl(message_id text primary key,message_title text," +
                "message_content text,app_code text,app_name text,module_code text,module_name text," +
                "notice_count int,is_visible int,is_read int,send_time long,detail_id text)");
        // appinfotbl's primary key is app_code together with type, so one app code can appear once
        // per type.
        db.execSQL("create table if not exists appinfotbl(app_code text,app_name text,app_type_name text," +
                "version_code int,version_name text,install_url text,icon_url text,module_ID text,module_code text," +
                "module_NAME text,module_icon text,size long,publish_time text,type int,is_push int,has_red_dot int," +
                "latest_msg text,is_concerned int,PRIMARY KEY(app_code,type))");
        db.execSQL(ModuleTableConfig.SQL_CREATE);
        db.execSQL(AppTypeTableConfig.SQL_CREATE);
    }

    /**
     * Attaches three triggers. Deleting a message that was its app's latest_msg makes the newest
     * remaining message of that app by send_time the latest, or null if none is left; e.g.
     * deleting m2 with an older m1 left sets latest_msg to m1. Any UPDATE that sets is_concerned
     * to 1 or 0, even to its current value, shows or hides all of that app's messages. "if not
     * exists" lets a repeated call leave existing triggers alone.
     */
    public static void createTriggers(SQLiteDatabase db) {
        // 当消息被删除，需要检查该消息是否是其应用的latestMsg， 如果是的话需要更新该消息
        db.execSQL(" create trigger if not exists msg_delete_trigger after delete on messagetbl begin " +
                "update appinfotbl set latest_msg = " +
                "(select message_id from messagetbl where app_code=appinfotbl.[app_code]" +
                " order by send_time desc limit 1) where app_code = old.app_code and latest_msg = old.message_id; end");
        // 应用右上角checkbox被选中需要对其所有消息展示
        db.execSQL("create trigger if not exists app_update_concerned_1_trigger before update of is_concerned" +
                " on appinfotbl when new.is_concerned = 1 begin " +
                " update messagetbl set is_visible = 1 where app_code = old.app_code; end");
        // 应用右上角checkbox被取消选中需要对其所有消息隐藏
        db.execSQL("create trigger if not exists app_update_concerned_0_trigger before update of is_concerned" +
                " on appinfotbl when new.is_concerned = 0 begin " +
                " update messagetbl set is_visible = 0 where app_code = old.app_code; end");
    }

    public static void upgradeTables(SQLiteDatabase db) {
        // Dropping each table also drops the triggers attached to it, so callers must run
        // createTables and createTriggers afterwards, as onUpgrade does.
        String sql = "DROP TABLE IF EXISTS messagetbl";
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS appinfotbl";
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS " + ModuleTableConfig.TABLE_NAME;
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS " + AppTypeTableConfig.TABLE_NAME;
        db.execSQL(sql);
    }
}
