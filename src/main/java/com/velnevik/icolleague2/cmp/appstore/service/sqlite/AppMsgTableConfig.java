/*
 * Holds the table name and column names for app messages, and the CREATE statement whose column
 * order fixes the positions that AppMsgFactory reads rows by.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

/**
 * 应用消息列表
 */
public class AppMsgTableConfig {
    /**
     * 应用消息表名
     */
    public static final String TABLE_NAME = "messagetbl";

    /**
     * 消息ID
     */
    public static final String COLUMN_MESSAGE_ID = "message_id";
    /**
     * 消息标题
     */
    public static final String COLUMN_MESSAGE_TITLE = "message_title";
    /**
     * 消息摘要
     */
    public static final String COLUMN_MESSAGE_CONTENT = "message_content";
    /**
     * 应用id
     */
    public static final String COLUMN_APP_CODE = "app_code";

    /**
     * 应用名字
     */
    public static final String COLUMN_APP_NAME = "app_name";
    /**
     * 模块编号
     */
    public static final String COLUMN_MODULE_CODE = "module_code";
    /**
     * 模块名字
     */
    public static final String COLUMN_MODULE_NAME = "module_name";
    /**
     * 消息徽标数
     */
    public static final String COLUMN_NOTICE_COUNT = "notice_count";
    /**
     * 是否可见
     */
    public static final String COLUMN_IS_VISIBLE = "is_visible";
    /**
     * 是否已读
     */
    public static final String COLUMN_IS_READ = "is_read";
    /**
     * 消息发送时间
     */
    public static final String COLUMN_SEND_TIME = "send_time";

    /**
     * Last column in the table, so it is read from cursor position 11.
     */
    public static final String COLUMN_DETAIL_ID = "detail_id";

    /**
     * Because of "if not exists", running this against a database that already has the table
     * changes nothing, and columns added here later would not reach an existing table. message_id
     * is the primary key, so a second insert with the same id is rejected.
     */
    public static final String SQL_CREATE = "create table if not exists " + TABLE_NAME + "("
            + COLUMN_MESSAGE_ID + " text primary key,"  + COLUMN_MESSAGE_TITLE + " text,"
            + COLUMN_MESSAGE_CONTENT + " text,"  + COLUMN_APP_CODE + " text,"
            + COLUMN_APP_NAME + " text,"  + COLUMN_MODULE_CODE + " text,"
            + COLUMN_MODULE_NAME + " text," + COLUMN_NOTICE_COUNT + " int," + COLUMN_IS_VISIBLE
            + " int," +
            COLUMN_IS_READ + " int," + COLUMN_SEND_TIME + " long,"+ COLUMN_DETAIL_ID + " text" + ")";
}
