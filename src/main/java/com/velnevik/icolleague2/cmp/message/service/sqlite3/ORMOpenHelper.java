/*
 * Creates the chat tables from the SQL in TableOpenHelper and migrates existing tables into a new
 * schema. The migration renames each old table to "temp_<name>", recreates the tables, copies the
 * old columns over by name, and drops the copies. All of it runs in one transaction, so a failure
 * at any step rolls every step back.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ORMOpenHelper {

	// 新增加表的时候，在这里加上
	public static void createTables(SQLiteDatabase db) {
		Log.i("testLog", "createTables 创建了数据库表");
		db.execSQL(TableOpenHelper.MESSAGE_TBL_SQL);
		db.execSQL(TableOpenHelper.ATTACH_TBL_SQL);
		db.execSQL(TableOpenHelper.CHATROOM_TBL_SQL);
		db.execSQL(TableOpenHelper.CHATMEMBER_TBL_SQL);
		db.execSQL(TableOpenHelper.MESSAGE_HISTORY_TBL_SQL);
	}
	
	/**
	 * The rename covers only the names in tableName, while createTables recreates all five tables.
	 * Each old column must still exist in the new table, or the INSERT fails and the whole upgrade
	 * rolls back. Columns added in the new schema get their default values.
	 */
	public static void upgradeTables(SQLiteDatabase db,String[] tableName) {
		String tempTableName = null;
		String sql = null;
		try {
			db.beginTransaction();
			for(String name:tableName){
				tempTableName = "temp_"+name;
				sql = "ALTER TABLE "+ name + " RENAME TO " + tempTableName;
				db.execSQL(sql);
			}
			
			createTables(db);
			for(String name:tableName){
				tempTableName = "temp_"+name;
				String columns = getColumnNames(db,tempTableName);
				sql = "INSERT INTO " + name + " (" + columns + ")  SELECT " + columns + " FROM " + tempTableName;
				db.execSQL(sql);
			}
			
			
			for(String name:tableName){
				tempTableName = "temp_"+name;
				sql = "DROP TABLE IF EXISTS "+ tempTableName;
				db.execSQL(sql);
			}
			// Reached only when every statement succeeded; otherwise endTransaction rolls
			// everything back, and the exception is just printed.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			db.endTransaction();
		}
	}
	
	/**
	 * 获得tableName中所有列的列名
	 * @param tableName
	 * @return eg:col1,col2,col3...
	 */
	public static String getColumnNames(SQLiteDatabase db, String tableName) {
		StringBuffer sb = new StringBuffer();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
			if (null != cursor) {
				int columnIndex = cursor.getColumnIndex("name");
				if (-1 == columnIndex) {
					return null;
				}
				
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					sb.append(cursor.getString(columnIndex) + ",");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		
		String columns = sb.deleteCharAt(sb.length() - 1).toString();
		return columns;
	}
	
}
