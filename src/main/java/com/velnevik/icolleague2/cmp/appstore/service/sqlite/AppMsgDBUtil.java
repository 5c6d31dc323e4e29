/*
 * Stores, reads and removes app message rows in the messagetbl table through one lazily created
 * shared instance. Each method takes a handle from AppMsgManager.openDatabase, runs a single
 * insert, query, update or delete, and releases the handle through closeDatabase in a finally
 * block. AppMsgFactory turns a message into ContentValues for inserts and turns each result row
 * back into an AppMsgVo. Writes that change at least one row then call
 * AppStoreDBObserver.notifyObserver for messagetbl, and some also notify appinfotbl. All methods
 * except addAppNoticeMessage catch exceptions, print them and return a default: -1, 0, null or an
 * empty list.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnevik.icolleague2.cmp.appstore.model.AppInfoVo;
import com.velnevik.icolleague2.cmp.appstore.model.AppMsgVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用消息表相关操作（比如删除记录之类的）
 */
public class AppMsgDBUtil {
    private AppStoreDBOpenHelper helper;
    private Context context;
    /**
     * Shared instance that getInstance creates on first use and destory clears.
     */
    private static AppMsgDBUtil instance;

    private AppMsgDBUtil() {
    }

    /**
     * Synchronized, so two threads calling it at the same moment cannot each create a separate
     * instance.
     */
    public static synchronized AppMsgDBUtil getInstance() {
        if (instance == null) {
            instance = new AppMsgDBUtil();
            instance.init();
        }

        return instance;
    }

    private void init() {
    }

    /**
     * Only drops the static reference. The next getInstance call builds and initialises a new
     * instance.
     */
    public void destory() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Returns the new row id from insert, or -1 if the insert or the open throws. Because
     * message_id is the table's primary key, inserting an id that already exists makes insert
     * return -1, and no observer is notified.
     */
    public long addAppMessage(AppMsgVo msg) {
        ContentValues values = AppMsgFactory.getInstance().buildAddValues(msg);
        SQLiteDatabase db = null;
        long value = -1L;
        try {
            db = AppMsgManager.getInstance().openDatabase();
            value = db.insert(AppMsgTableConfig.TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Release is tied to a successful open, so a failed openDatabase never leads to a
            // closeDatabase call.
            if (db != null)
                AppMsgManager.getInstance().closeDatabase();
        }

        // Observers hear of the change only after the handle has been released, and only when a
        // row was actually added.
        if (value > 0) {
            AppStoreDBObserver.getInstance().notifyObserver(AppMsgTableConfig.TABLE_NAME);
        }

        return value;
    }

    /**
     * Inserts the message, then marks its app's row in appinfotbl with latest_msg set to this
     * message id and has_red_dot set to 1. The returned value is the number of appinfotbl rows
     * updated, not the insert result. For an app code with no appinfotbl row, the message is still
     * inserted, but the method returns 0 and notifies nobody. There is no catch, so exceptions
     * reach the caller after the handle is released.
     */
    public long addAppNoticeMessage(AppMsgVo msg) {
        ContentValues values = AppMsgFactory.getInstance().buildAddValues(msg);
        SQLiteDatabase db = null;
        long value = -1L;
        try {
            db = AppMsgManager.getInstance().openDatabase();
            // The insert result is discarded, so a duplicate message id does not stop the
            // appinfotbl update below.
            db.insert(AppMsgTableConfig.TABLE_NAME, null, values);
            ContentValues cv = new ContentValues();
            cv.put("latest_msg", msg.getMessageId());
            cv.put("has_red_dot", 1);
            String where = "app_code=?";
            String[] whereArgs = new String[]{msg.getAppCode()};
            value = db.update("appinfotbl", cv, where, whereArgs);
        } finally {
            if (db != null)
                AppMsgManager.getInstance().closeDatabase();
        }

        if (value > 0) {
            AppStoreDBObserver.getInstance().notifyObserver(AppMsgTableConfig.TABLE_NAME);
            AppStoreDBObserver.getInstance().notifyObserver("appinfotbl");
        }

        return value;
    }

    /**
     * Passing null columns selects every column in table order. transformAppMsgCursorToVo reads
     * those columns by position. The method returns the first matching row, or null if no row
     * matches or an error occurs.
     */
    public AppMsgVo queryMessage(String messageId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        AppMsgVo vo = null;
        try {
            db = AppMsgManager.getInstance().openDatabase();
            String table = AppMsgTableConfig.TABLE_NAME;
            String[] columns = null;
            String selection = AppMsgTableConfig.COLUMN_MESSAGE_ID + "=?";
            String[] args = new String[]{messageId};
            String groupby = null;
            String having = null;
            String orderby = null;
            cursor = db.query(table, columns, selection, args, groupby, having, orderby, null);
            // message_id is the primary key, so at most one row can match and one step of the
            // cursor is enough.
            if (cursor.moveToNext()) {
                vo = AppMsgFactory.getInstance().transformAppMsgCursorToVo(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                AppMsgManager.getInstance().closeDatabase();
        }

        return vo;
    }

    /**
     * Returns every message of one app, visible or not, newest send_time first. The list is empty
     * when there are no rows or the query fails.
     */
    public List<AppMsgVo> queryAppMsg(String appid) {
        List<AppMsgVo> list = new ArrayList<AppMsgVo>();
        AppMsgVo vo;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = AppMsgManager.getInstance().openDatabase();
            String table = AppMsgTableConfig.TABLE_NAME;
            String[] columns = null;
            String selection = AppMsgTableConfig.COLUMN_APP_CODE + " = ? ";
            String[] args = new String[]{appid};
            String groupby = null;
            String having = null;
            String orderby = AppMsgTableConfig.COLUMN_SEND_TIME + " desc";
            cursor = db.query(table, columns, selection, args, groupby, having, orderby, null);
            while (cursor.moveToNext()) {
                vo = AppMsgFactory.getInstance().transformAppMsgCursorToVo(cursor);
                list.add(vo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                AppMsgManager.getInstance().closeDatabase();
        }
        return list;
    }

    /**
     * Collects the codes of the apps that AppInfoDBUtil reports as push enabled, then returns the
     * messages of those apps, newest first. That lookup runs outside the try, so its exceptions
     * reach the caller.
     */
    public List<AppMsgVo> queryAllPushEnableAppMsg() {
        StringBuffer appCodeSB = new StringBuffer();
        List<String> appCodes = new ArrayList<String>();
        List<AppInfoVo> appinfoList = AppInfoDBUtil.getInstance().queryPushEnableApps();
        for (AppInfoVo appInfo : appinfoList) {
            // 每个应用编号一个占位符
            appCodeSB.append("?,");
            // Bind arguments must be strings, so each app code is converted with String.valueOf.
            // The list stays aligned one to one with the placeholders.
            appCodes.add(String.valueOf(appInfo.getAppCode()));
        }
        // 去除最后的","
        if (appCodeSB.length() > 1) {
            // The buffer is either empty or holds at least "?,", so the check removes the trailing
            // comma whenever any app was found. With three apps the buffer goes from "?,?,?," to
            // "?,?,?" and three arguments are bound.
            appCodeSB.deleteCharAt(appCodeSB.length() - 1);
        }
        List<AppMsgVo> list = new ArrayList<AppMsgVo>();
        AppMsgVo vo;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = AppMsgManager.getInstance().openDatabase();
            String table = AppMsgTableConfig.TABLE_NAME;
            String[] columns = null;
            // With no push-enabled apps, the clause becomes "app_code in ()" and no arguments are
            // bound.
            String selection = AppMsgTableConfig.COLUMN_APP_CODE + " in (" + appCodeSB + ")";
            String[] args = appCodes.toArray(new String[0]);
            String groupby = null;
            String having = null;
            String orderby = AppMsgTableConfig.COLUMN_SEND_TIME + " desc";
            cursor = db.query(table, columns, selection, args, groupby, having, orderby, null);
            while (cursor.moveToNext()) {
                vo = AppMsgFactory.getInstance().transformAppMsgCursorToVo(cursor);
                list.add(vo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                AppMsgManager.getInstance().closeDatabase();
        }
        return list;
    }

    /**
     * 获取不属于该应用的最新一条可见消息（以列表形式返回）
     *
     * @param appid 要排除的应用编号
     */
    public List<AppMsgVo> queryAppMsgListByappid(String appid) {
        List<AppMsgVo> list = new ArrayList<AppMsgVo>();
        AppMsgVo vo;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = AppMsgManager.getInstance().openDatabase();
            String table = AppMsgTableConfig.TABLE_NAME;
            String[] columns = null;
            // Every bound placeholder takes the one appid argument, and the literal "= 1" needs no
            // argument.
            String selection = AppMsgTableConfig.COLUMN_APP_CODE + " != ? and " + AppMsgTableConfig.COLUMN_IS_VISIBLE + " = 1";
            String[] args = new String[]{appid};
            String groupby = null;
            String having = null;
            String orderby = AppMsgTableConfig.COLUMN_SEND_TIME + " desc";
            String limit = "1";
            cursor = db.query(table, columns, selection, args, groupby, having, orderby, limit);
            while (cursor.moveToNext()) {
                vo = AppMsgFactory.getInstance().transformAppMsgCursorToVo(cursor);
                list.add(vo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                AppMsgManager.getInstance().closeDatabase();
        }
        return list;
    }

    /**
     * 获取不属于该应用的最新一条可见消息
     *
     * @param appid 要排除的应用编号
     */
    public AppMsgVo queryLatestAppMsgByappid(String appid) {
        AppMsgVo vo = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = AppMsgManager.getInstance().openDatabase();
            String table = AppMsgTableConfig.TABLE_NAME;
            String[] columns = null;
            String selection = AppMsgTableConfig.COLUMN_APP_CODE + " != ? and " + AppMsgTableConfig.COLUMN_IS_VISIBLE + " = 1";
            String[] args = new String[]{appid};
            String groupby = null;
            String having = null;
            String orderby = AppMsgTableConfig.COLUMN_SEND_TIME + " desc";
            String limit = "1";
            cursor = db.query(table, columns, selection, args, groupby, having, orderby, limit);
            if (cursor.moveToNext()) {
                vo = AppMsgFactory.getInstance().transformAppMsgCursorToVo(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                AppMsgManager.getInstance().closeDatabase();
        }
        return vo;
    }

    /**
     * 查询某个应用最近的一条可见消息
     */
    public AppMsgVo queryLatestMsgByappid(String appCode) {
        AppMsgVo vo = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = AppMsgManager.getInstance().openDatabase();
            String table = AppMsgTableConfig.TABLE_NAME;
            String selection = AppMsgTableConfig.COLUMN_APP_CODE + " = ? and " + AppMsgTableConfig.COLUMN_IS_VISIBLE + " = 1";
            String[] args = new String[]{appCode};
            String orderby = AppMsgTableConfig.COLUMN_SEND_TIME + " desc";
            String limit = "1";
            cursor = db.query(table, null, selection, args, null, null, orderby, limit);
            if (cursor.moveToNext()) {
                vo = AppMsgFactory.getInstance().transformAppMsgCursorToVo(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                AppMsgManager.getInstance().closeDatabase();
        }
        return vo;
    }

    /**
     * 查询最新的一条可见消息
     */
    public AppMsgVo queryLatestAppMessage() {
        AppMsgVo vo = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = AppMsgManager.getInstance().openDatabase();
            String table = AppMsgTableConfig.TABLE_NAME;
            String[] columns = null;
            String selection = AppMsgTableConfig.COLUMN_IS_VISIBLE + "=1";
            String[] args = null;
            String groupby = null;
            String having = null;
            String orderby = AppMsgTableConfig.COLUMN_SEND_TIME + " desc";
            String limit = "1";
            cursor = db.query(table, columns, selection, args, groupby, having, orderby, limit);
            if (cursor.moveToNext()) {
                vo = AppMsgFactory.getInstance().transformAppMsgCursorToVo(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                AppMsgManager.getInstance().closeDatabase();
        }

        return vo;
    }

    /**
     * 查询某个应用是否有可见消息（结果最多为1）
     */
    public int queryAppUnreadNum(String appCode) {
        int badgeNum = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = AppMsgManager.getInstance().openDatabase();
            String table = AppMsgTableConfig.TABLE_NAME;
            String selection = AppMsgTableConfig.COLUMN_APP_CODE + " = ? and " + AppMsgTableConfig.COLUMN_IS_VISIBLE + " = 1";
            String[] args = new String[]{appCode};
            String groupBy = null;
            String having = null;
            String orderBy = null;
            String limit = "1";
            cursor = db.query(table, null, selection, args, groupBy, having, orderBy, limit);
            badgeNum = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                AppMsgManager.getInstance().closeDatabase();
        }

        return badgeNum;
    }

    /**
     * 查询所有的应用的徽标数
     */
    public int queryUnreadNum() {
        int badgeNum = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = AppMsgManager.getInstance().openDatabase();
            String table = AppMsgTableConfig.TABLE_NAME;
            String selection = AppMsgTableConfig.COLUMN_IS_VISIBLE + " = 1";
            String[] args = null;
            String groupBy = null;
            String having = null;
            String orderBy = null;
            cursor = db.query(table, null, selection, args, groupBy, having, orderBy);
            badgeNum = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                AppMsgManager.getInstance().closeDatabase();
        }

        return badgeNum;
    }

    /**
     * 查询某个应用的所有可见消息
     */
    public List<AppMsgVo> queryVisibleAppMessages(String appCode) {
        List<AppMsgVo> msgList = new ArrayList<AppMsgVo>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = AppMsgManager.getInstance().openDatabase();
            String table = AppMsgTableConfig.TABLE_NAME;
            String[] columns = null;
            String selection = AppMsgTableConfig.COLUMN_APP_CODE + " = ? and "
                    + AppMsgTableConfig.COLUMN_IS_VISIBLE + "=1";
            String[] selectionArgs = new String[]{appCode};
            String groupBy = null;
            String having = null;
            // Ascending by send_time, so the last element is the newest message.
            String orderBy = AppMsgTableConfig.COLUMN_SEND_TIME;
            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            AppMsgVo msg = null;
            while (cursor.moveToNext()) {
                msg = AppMsgFactory.getInstance().transformAppMsgCursorToVo(cursor);
                msgList.add(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                AppMsgManager.getInstance().closeDatabase();
        }
        return msgList;
    }

    /**
     * 查询某个应用的徽章数
     */
    public int queryAppBadgeNum(String appCode) {
        int badgeNum = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = AppMsgManager.getInstance().openDatabase();
            String table = AppMsgTableConfig.TABLE_NAME;
            String selection = AppMsgTableConfig.COLUMN_APP_CODE + " = ? "
                    + " and " + AppMsgTableConfig.COLUMN_IS_READ + " = 0";
            String[] args = new String[]{appCode};
            String groupBy = null;
            String having = null;
            String orderBy = null;
            cursor = db.query(table, null, selection, args, groupBy, having, orderBy);
            badgeNum = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                AppMsgManager.getInstance().closeDatabase();
        }

        return badgeNum;
    }

    /**
     * 将应用消息设置为已读或者未读
     */
    public long updateAppMsgReadStatus(String messageId, boolean isRead) {
        ContentValues values = new ContentValues();
        values.put(AppMsgTableConfig.COLUMN_IS_READ, isRead ? 1
                : 0);
        long value = -1L;
        SQLiteDatabase db = null;
        try {
            db = AppMsgManager.getInstance().openDatabase();
            String table = AppMsgTableConfig.TABLE_NAME;
            String whereClause = AppMsgTableConfig.COLUMN_MESSAGE_ID + "=?";
            String[] whereArgs = new String[]{messageId};
            value = db.update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                AppMsgManager.getInstance().closeDatabase();
        }

        if (value > 0) {
            AppStoreDBObserver.getInstance().notifyObserver(AppMsgTableConfig.TABLE_NAME);
        }

        return value;
    }

    /**
     * 将所有的应用消息设置为已读
     */
    public long updateAllAppMsgRead() {
        ContentValues values = new ContentValues();
        values.put(AppMsgTableConfig.COLUMN_IS_READ, 1);
        long value = -1L;
        SQLiteDatabase db = null;
        try {
            db = AppMsgManager.getInstance().openDatabase();
            String table = AppMsgTableConfig.TABLE_NAME;
            String whereClause = null;
            String[] whereArgs = null;
            value = db.update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                AppMsgManager.getInstance().closeDatabase();
        }

        if (value > 0) {
            AppStoreDBObserver.getInstance().notifyObserver(AppMsgTableConfig.TABLE_NAME);
        }

        return value;
    }

    /**
     * 修改应用消息的是否可见
     */
    public long updateAppMessageVisibility(AppMsgVo msgVo, boolean isVisible) {
        long value = -1L;
        if (msgVo == null || msgVo.getMessageId() == null) {
            return value;
        }

        ContentValues values = new ContentValues();
        values.put(AppMsgTableConfig.COLUMN_IS_VISIBLE, isVisible ? 1
                : 0);
        SQLiteDatabase db = null;
        try {
            db = AppMsgManager.getInstance().openDatabase();
            String table = AppMsgTableConfig.TABLE_NAME;
            String whereClause = AppMsgTableConfig.COLUMN_MESSAGE_ID + "=?";
            String[] whereArgs = new String[]{msgVo.getMessageId()};
            value = db.update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                AppMsgManager.getInstance().closeDatabase();
        }

        if (value > 0) {
            AppStoreDBObserver.getInstance().notifyObserver(AppMsgTableConfig.TABLE_NAME);
        }

        return value;
    }

    /**
     * 删除所有的应用消息
     */
    public long deleteAllMsg() {
        long value = -1L;
        SQLiteDatabase db = null;
        try {
            db = AppMsgManager.getInstance().openDatabase();
            String table = AppMsgTableConfig.TABLE_NAME;
            String whereClause = null;
            String[] whereArgs = null;
            value = db.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                AppMsgManager.getInstance().closeDatabase();
        }

        if (value > 0) {
            AppStoreDBObserver.getInstance().notifyObserver(AppMsgTableConfig.TABLE_NAME);
        }

        return value;
    }

    /**
     * 删除某个应用的所有应用消息
     */
    public long deleteAppAllMsg(String appCode) {
        long value = -1L;
        SQLiteDatabase db = null;
        try {
            db = AppMsgManager.getInstance().openDatabase();
            String table = AppMsgTableConfig.TABLE_NAME;
            String whereClause = AppMsgTableConfig.COLUMN_APP_CODE + "=?";
            String[] whereArgs = new String[]{appCode};
            value = db.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                AppMsgManager.getInstance().closeDatabase();
        }

        if (value > 0) {
            AppStoreDBObserver.getInstance().notifyObserver(AppMsgTableConfig.TABLE_NAME);
            AppStoreDBObserver.getInstance().notifyObserver("appinfotbl");
        }

        return value;
    }

    /**
     * 删除某条应用消息
     */
    public long deleteAppMsg(String msgId) {
        long value = -1L;
        SQLiteDatabase db = null;
        try {
            db = AppMsgManager.getInstance().openDatabase();
            String table = AppMsgTableConfig.TABLE_NAME;
            String whereClause = AppMsgTableConfig.COLUMN_MESSAGE_ID + "=?";
            String[] whereArgs = new String[]{msgId};
            value = db.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                AppMsgManager.getInstance().closeDatabase();
        }

        if (value > 0) {
            AppStoreDBObserver.getInstance().notifyObserver(AppMsgTableConfig.TABLE_NAME);
        }

        return value;
    }
}
