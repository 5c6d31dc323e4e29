/*
 * Stores app categories in the apptype table keyed by name and reads the names back. The writers
 * insert a row when the name is new and update it otherwise. Each method opens the database
 * through AppTypeManager and calls its closeDatabase after the work. The two writers are
 * synchronized on the singleton so their query-then-write steps do not interleave;
 * queryAllAppsName is not synchronized.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.appstore.service.bean.AllAppListBean;

import java.util.ArrayList;
import java.util.List;

public class AppTypeDBUtil {
    private static AppTypeDBUtil instance;

    public synchronized static AppTypeDBUtil getInstance() {
        if (instance == null) {
            instance = new AppTypeDBUtil();
        }
        return instance;
    }

    /**
     * Only clears the static reference; a caller still holding the old object can keep using it,
     * and the next getInstance creates a new one.
     */
    public void destory() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * 批量添加应用类型
     *
     * @param typeInfos
     * @return 结果
     */
    public synchronized long addAppTypeInfos(List<AllAppListBean.CategoryListEntity> typeInfos) {
        // result ends up holding the outcome of the last entity that got through, either the row
        // count from update or the new row id from insert, so with three entities it reports only
        // the third; a null or empty list leaves -1.
        long result = -1;
        Cursor qcursor = null;
        if (typeInfos != null) {
            try {
                SQLiteDatabase database = AppTypeManager.getInstance().openDatabase();
                for (int i = 0; i < typeInfos.size(); i++) {
                    AllAppListBean.CategoryListEntity appType = typeInfos.get(i);
                    ContentValues values = new ContentValues();
                    // Empty fields are left out of values, so an update keeps the stored icon or
                    // remark instead of blanking it.
                    if (!TextUtils.isEmpty(appType.name)) {
                        values.put(AppTypeTableConfig.COLUMN_APP_NAME, appType.name);
                    }
                    if (!TextUtils.isEmpty(appType.icoUrl)) {
                        values.put(AppTypeTableConfig.COLUMN_ICON_URL, appType.icoUrl);
                    }
                    if (!TextUtils.isEmpty(appType.remark)) {
                        values.put(AppTypeTableConfig.COLUMN_REMARK, appType.remark);
                    }

                    // The inner try keeps one failing entity from stopping the rest; for example,
                    // a null name makes the query throw because Android rejects null selection
                    // arguments, and the loop moves on to the next entity.
                    try {
                        qcursor = database.query(AppTypeTableConfig.TABLE_NAME, null, AppTypeTableConfig.COLUMN_APP_NAME + " = ? ",
                                new String[]{appType.name}, null, null, null);
                        // Any row with the same name means update, otherwise insert; name is the
                        // table's primary key, so at most one row matches.
                        if (qcursor != null && qcursor.getCount() > 0) {
                            result = database.update(AppTypeTableConfig.TABLE_NAME, values, AppTypeTableConfig.COLUMN_APP_NAME + "=?",
                                    new String[]{appType.name});
                        } else {
                            result = database.insert(AppTypeTableConfig.TABLE_NAME, null, values);
                        }
                        if (qcursor != null) {
                            qcursor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (qcursor != null) {
                    qcursor.close();
                }
                if (database != null) {
                    AppTypeManager.getInstance().closeDatabase();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 插入一个应用分类的记录
     *
     * @param appType 类型实体对象
     * @return
     */
    public synchronized long addAppTypeInfo(AllAppListBean.CategoryListEntity appType) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(appType.name)) {
            values.put(AppTypeTableConfig.COLUMN_APP_NAME, appType.name);
        }
        if (!TextUtils.isEmpty(appType.icoUrl)) {
            values.put(AppTypeTableConfig.COLUMN_ICON_URL, appType.icoUrl);
        }
        if (!TextUtils.isEmpty(appType.remark)) {
            values.put(AppTypeTableConfig.COLUMN_REMARK, appType.remark);
        }
        SQLiteDatabase database = null;
        long result = -1;
        try {
            database = AppTypeManager.getInstance().openDatabase();
            // Same upsert as one step of addAppTypeInfos, but here any exception ends the call
            // with result still -1.
            Cursor qcursor = database.query(AppTypeTableConfig.TABLE_NAME, null, AppTypeTableConfig.COLUMN_APP_NAME + " = ? ",
                    new String[]{appType.name}, null, null, null);
            if (qcursor != null && qcursor.getCount() > 0) {
                result = database.update(AppTypeTableConfig.TABLE_NAME, values, AppTypeTableConfig.COLUMN_APP_NAME + "=?",
                        new String[]{appType.name});
            } else {
                result = database.insert(AppTypeTableConfig.TABLE_NAME, null, values);
            }
            if (qcursor != null) {
                qcursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                AppTypeManager.getInstance().closeDatabase();
            }
        }
        // Observers registered for "appinfotbl" are notified after an insert or update that
        // reports a positive value; -1 or 0 skips the notification.
        if (result > 0) {
            AppStoreDBObserver.getInstance().notifyObserver("appinfotbl");
        }
        return result;
    }


    /**
     * 查询存在所有应用类型
     *
     * @return
     */
    public List queryAllAppsName() {
        // Collects the category names as strings with no ORDER BY; the list is empty when the
        // table is empty or the query fails, and never null.
        List list = new ArrayList();
        SQLiteDatabase database = null;
        Cursor qcursor = null;
        try {
            database = AppTypeManager.getInstance().openDatabase();
            qcursor = database.query(AppTypeTableConfig.TABLE_NAME, new String[]{AppTypeTableConfig.COLUMN_APP_NAME},
                    null, null, null, null, null, null);
            while (null != qcursor && qcursor.moveToNext()) {
                list.add(qcursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (qcursor != null) {
                qcursor.close();
            }
            if (database != null) {
                AppTypeManager.getInstance().closeDatabase();
            }
        }
        return list;
    }
}
