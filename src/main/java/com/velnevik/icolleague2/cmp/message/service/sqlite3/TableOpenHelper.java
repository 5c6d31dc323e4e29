/*
 * SQL text that creates the messaging store's five SQLite tables, plus a list of four of their
 * names. Every statement uses "if not exists", so rerunning it keeps an existing table and its
 * rows, and columns added here never reach a table that already exists. Message and attachment
 * rows are keyed by text ids, members by the pair of chat and contact id, and history rows by chat
 * id alone.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

public class TableOpenHelper{

	/** 消息表创建语句*/
	public static String MESSAGE_TBL_SQL = "create table if not exists messagetbl( "+
			"message_id text primary key , "+
			" message_type integer , "+
			" content text , "+
			" send_time long , "+
			" ring_shake_status integer , "+
			" chat_id text , "+
			" chat_type integer , "+
			" attach_id text , "+
			" sender_id text , "+
			" send_status integer , "+
			" command_type integer , "+
			" message_status integer , "+
			" is_read integer , "+
			" file_name text , "+
			" file_path text , "+
			" md5 text , "+
			" voice_time text , "+
			" file_size long , "+
			" download_status integer , " +
			" mime_type integer , "+
			" sender_name text , "+
			" notice_count int )";

	/** 附件表创建语句*/
	public static String ATTACH_TBL_SQL = "create table if not exists attachtbl( "+
			"attach_id text primary key , "+
			" file_name text , "+
			" file_path text , "+
			" mime_type integer , "+
			" md5 text , "+
			" voice_time text , "+
			" file_size long , "+
			" download_status integer , "+
			"add_time long)";

	/** 聊天室建表SQL*/
	public static String CHATROOM_TBL_SQL = "create table if not exists chatroomtbl"
			+ "( chat_id text primary key not null,  creater_id"
			+" text,  title text,  chat_type int, "
			+" last_action long,  enabled int,  head_pic_path text, "
			+ " notice_count int, "
			+ "sender_id text, "
			+ "sender_name text, "
			+ "content text, "
			+ "send_time long, "
			+ "message_id text, "
			+ "message_type int, "
			+ "introduction text, "
			+ "visible_to_outer int, "
			+ "is_top int, "
			+ "create_time long, "
			+ " mime_type int, "
			+ " send_status int, "
            + " is_visible int, "
            + " menu text, "
            + "order_num int)";

	/** 聊天室成员表SQL*/
	public static String CHATMEMBER_TBL_SQL = "create table if not exists chatmembertbl( "+
			"chat_id text , "+
			" contact_id text , "+
			" member_level int , "+
			" active_status int, "+
			" last_action int, "+
			"is_outer int, "+
			" user_name text, "+
			" primary key (chat_id,contact_id) )";

	/** 最近消息变更表*/
	public static String MESSAGE_HISTORY_TBL_SQL = "create table if not exists message_history_tbl( "+
			"chat_id text , "+
			" last_operate_time long , "+
			" last_message_time long , "+
			" primary key (chat_id) )";
	
	/** 获得数据库表的名字*/
	public static String[] getTableNames(){
		// message_history_tbl is not in this array, so a loop over the result does not reach it.
		String[] tablenames = {"messagetbl","attachtbl",
							   "chatroomtbl","chatmembertbl"};
		// A new array is built on each call, so changing an element affects no later caller.
		return tablenames;
	}
}
