/*
 * Opens the chat message SQLite database. It creates all tables on first use and rebuilds them,
 * keeping their data, whenever VERSION rises. isDatabaseExists checks for the current user's own
 * database file by building its name from the user id.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.CacheUtil;

import java.io.File;

public class MessageDBOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * This field is not final; the default constructor uses whatever value it holds when the
	 * helper is constructed.
	 */
	public static String MESSAGE_DB_NAME = "message_cmp_sqlite.db";
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an older database is
	 * opened.
	 */
	public static final int VERSION = 5;
	
	public static final String TEMPLET_MESSAGE_DB_NAME = "message_cmp_sqlite.db";

	public static final String CHAT_ROOM_TBL = "chatroomtbl";
	
	public static final String CHATMEMBER_TBL = "chatmembertbl";
	
	public static final String MESSAGE_TBL = "messagetbl";
	
	public static final String ATTACH_TBL = "attachtbl";
	
	public static final String MESSAGE_HISTORY_TBL = "message_history_tbl";

	public MessageDBOpenHelper(Context context) {
		super(context, MESSAGE_DB_NAME, null, VERSION);
	}
	
	public MessageDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		ORMOpenHelper.createTables(db);
	}
	
	/**
	 * Ignores both version numbers. Every upgrade renames, recreates and refills all the tables
	 * listed by TableOpenHelper.getTableNames.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ORMOpenHelper.upgradeTables(db, TableOpenHelper.getTableNames());
	}
	
	/**
	 * 用于判断当前登录用户的DB是否已经存在
	 * @return
	 */
	public static boolean isDatabaseExists(){
		String userid = CacheUtil.getInstance().getUserId();
		boolean ret = false;
		Context context = ICContext.getInstance().getAndroidContext();
		if (!TextUtils.isEmpty(userid) && context != null) {
			String userDb = userid + "_" + TEMPLET_MESSAGE_DB_NAME;
			File f = context.getDatabasePath(userDb);
			if (f != null && f.exists()) {
				ret = true;
			}
		}
		return ret;
	}

}
