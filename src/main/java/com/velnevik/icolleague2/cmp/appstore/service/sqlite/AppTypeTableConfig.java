/*
 * Names the apptype table and its columns and holds its create statement.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

public class AppTypeTableConfig {

    public static final String TABLE_NAME = "apptype";
    public static final String COLUMN_APP_NAME = "name";
    public static final String COLUMN_ICON_URL = "icon_url";
    public static final String COLUMN_REMARK = "remark";

    /**
     * name is the primary key, so each category name has at most one row; the upserts in
     * AppTypeDBUtil rely on this.
     */
    public static final String SQL_CREATE = "create table if not exists "
        + TABLE_NAME
        + "("
        + COLUMN_APP_NAME
        + " text primary key,"
        + COLUMN_ICON_URL
        + " text,"
        + COLUMN_REMARK
        + " text"
        + ")";
}
