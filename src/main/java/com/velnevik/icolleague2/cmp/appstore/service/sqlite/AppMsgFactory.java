/*
 * Converts between AppMsgVo objects and messagetbl rows, and is used as one lazily created
 * instance. buildAddValues fills ContentValues for an insert, and transformAppMsgCursorToVo reads
 * a row back by fixed column positions that follow the column order in
 * AppMsgTableConfig.SQL_CREATE.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.appstore.model.AppMsgVo;

/**
 * 应用消息工厂（供应用消息表相关VO类与cursor转换）
 */
public class AppMsgFactory {

    private static AppMsgFactory instance;

    private AppMsgFactory() {
    }

    public static synchronized AppMsgFactory getInstance() {
        if (instance == null) {
            instance = new AppMsgFactory();
        }

        return instance;
    }

    /**
     * Each text field is added only when it is non-empty, so a null or "" field leaves that column
     * unset and the row stores NULL there. The counter, time and two flags are always written.
     */
    public ContentValues buildAddValues(AppMsgVo vo) {
        ContentValues values = new ContentValues();

        if (!TextUtils.isEmpty(vo.getMessageId())) {
            values.put(AppMsgTableConfig.COLUMN_MESSAGE_ID, vo.getMessageId());
        }

        if (!TextUtils.isEmpty(vo.getTitle())) {
            values.put(AppMsgTableConfig.COLUMN_MESSAGE_TITLE, vo.getTitle());
        }

        if (!TextUtils.isEmpty(vo.getBody())) {
            values.put(AppMsgTableConfig.COLUMN_MESSAGE_CONTENT, vo.getBody());
        }

        if (!TextUtils.isEmpty(vo.getAppCode())) {
            values.put(AppMsgTableConfig.COLUMN_APP_CODE, vo.getAppCode());
        }

        if (!TextUtils.isEmpty(vo.getAppName())) {
            values.put(AppMsgTableConfig.COLUMN_APP_NAME, vo.getAppName());
        }

        if (!TextUtils.isEmpty(vo.getModuleCode())) {
            values.put(AppMsgTableConfig.COLUMN_MODULE_CODE, vo.getModuleCode());
        }

        if (!TextUtils.isEmpty(vo.getModuleName())) {
            values.put(AppMsgTableConfig.COLUMN_MODULE_NAME, vo.getModuleName());
        }

        if (!TextUtils.isEmpty(vo.getDetailId())) {
            values.put(AppMsgTableConfig.COLUMN_DETAIL_ID, vo.getDetailId());
        }

        // The message's badge value goes into notice_count, which transformAppMsgCursorToVo reads
        // back from position 7.
        values.put(AppMsgTableConfig.COLUMN_NOTICE_COUNT, vo.getBadge());

        values.put(AppMsgTableConfig.COLUMN_SEND_TIME, vo.getSendTime());

        values.put(AppMsgTableConfig.COLUMN_IS_READ, vo.isRead() ? 1 : 0);

        // Visibility starts as the inverse of the read flag: an unread message is inserted visible
        // (1) and a read one hidden (0). After that, the two flags are changed independently.
        values.put(AppMsgTableConfig.COLUMN_IS_VISIBLE, !vo.isRead() ? 1 : 0);
        return values;
    }

    /**
     * Reads columns 0 to 11 by position, so the cursor must come from a query on messagetbl that
     * selects all columns (a null projection). Reordering or adding columns ahead of the existing
     * ones would shift every field. Only a stored 1 counts as true for the visible and read flags.
     */
    public AppMsgVo transformAppMsgCursorToVo(Cursor cursor) {
        AppMsgVo vo = new AppMsgVo();
        vo.setMessageId(cursor.getString(0));
        vo.setTitle(cursor.getString(1));
        vo.setBody(cursor.getString(2));
        vo.setAppCode(cursor.getString(3));
        vo.setAppName(cursor.getString(4));
        vo.setModuleCode(cursor.getString(5));
        vo.setModuleName(cursor.getString(6));
        vo.setBadge(cursor.getInt(7));
        vo.setIsVisible(cursor.getInt(8) == 1);
        vo.setIsRead(cursor.getInt(9) == 1);
        vo.setSendTime(cursor.getLong(10));
        vo.setDetailId(cursor.getString(11));
        return vo;
    }
}
