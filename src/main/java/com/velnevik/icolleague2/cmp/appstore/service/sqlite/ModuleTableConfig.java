/*
 * Names the moduletbl table and its columns and holds the statement that creates it.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

/**
 * 应用商店-模块表
 *
 */
public class ModuleTableConfig {
    public static final String TABLE_NAME = "moduletbl";
    public static final String COLUMN_MODULE_ID = "module_ID";
    public static final String COLUMN_MODULE_CODE="module_code";
    public static final String COLUMN_MODULE_NAME = "module_NAME";
    public static final String COLUMN_MODULE_ICON = "module_icon";
    public static final String COLUMN_MODULE_STATUS = "module_status";
    public static final String COLUMN_MODULE_ISRECEIVEMSG = "isReceiveMsg";
    public static final String COLUMN_APP_CODE = "app_code";
    public static final String COLUMN_APP_INSTALLURL = "app_installUrl";
    public static final String COLUMN_MODUL_DEFULTATTION = "app_DefaultAttion";
    public static final String COLUMN_APP_TYPE = "app_type";//应用类型


    /**
     * Every column is text, so flags written as integers are read back as "1" or "0" strings.
     * module_ID is the primary key, so there is one row per module id. The column order here fixes
     * the cursor indexes that ModuleFactory reads by position.
     */
    public static final String SQL_CREATE = " create table if not exists "
            + TABLE_NAME
            + " ( " +
            COLUMN_MODULE_ID
            + " text primary key,"
            + COLUMN_MODULE_CODE
            + " text ,"
            + COLUMN_MODULE_NAME
            + " text ,"
            + COLUMN_MODULE_ICON
            + " text ,"
            + COLUMN_MODULE_STATUS
            + " text ,"
            + COLUMN_MODULE_ISRECEIVEMSG
            + " text ,"
            + COLUMN_APP_CODE
            + " text ,"
            + COLUMN_APP_INSTALLURL
            + " text ,"
            + COLUMN_MODUL_DEFULTATTION
            + " text ,"
            + COLUMN_APP_TYPE
            + " text  "
            + ") ";


}
