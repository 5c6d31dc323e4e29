/*
 * Writes and reads the app store's module, category and app-info tables in the per-user database
 * opened by AppStoreDBOpenHelper. insertAppStoreInfos replaces the cached store contents
 * wholesale: it empties moduletbl, appinfotbl and apptype, then bulk-inserts each supplied list
 * with a precompiled statement. The update methods change one module's status or message flag by
 * module id, and queryAppModule maps a row back to a ModuleVo through ModuleFactory. The four data
 * methods are synchronized on the singleton. The helper is bound to the user id read when the
 * singleton is first built.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnevik.icolleague2.cmp.appstore.model.ModuleVo;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AllAppListBean;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AppBean;
import com.velnevik.icolleague2.cmp.appstore.service.bean.ModuleBean;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.CacheUtil;

import java.util.List;

/**
 * 应用商店中有关模块的DBHelper
 */
public class ModuleDBUtil {

    private static ModuleDBUtil instance;
    private Context context;
    /**
     * Created once in init for the user id current at that time; it keeps pointing at that user's
     * file until destory lets getInstance build a new one.
     */
    private AppStoreDBOpenHelper helper;

    private ModuleDBUtil() {
    }

    //初始化单例对象
    public synchronized static ModuleDBUtil getInstance() {
        if (instance == null) {
            instance = new ModuleDBUtil();
            // init runs inside the synchronized getInstance, so context and helper are set before
            // another caller of getInstance can obtain the instance.
            instance.init();
        }
        return instance;
    }

    private void init() {
        context = ICContext.getInstance().getAndroidContext();
        helper = new AppStoreDBOpenHelper(context, CacheUtil.getInstance().getUserId());
    }

    /**
     * Only drops the static reference, so the next getInstance builds a helper for the then
     * current user id.
     */
    public void destory() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * 插入应用分类、module和应用详情
     *
     * @param appTypeInfos 应用分类集合
     * @param modules      模块集合
     * @param mInfos       应用集合
     */
    public synchronized long insertAppStoreInfos(List<AllAppListBean.CategoryListEntity> appTypeInfos,
                                                 List<ModuleBean> modules, List<AppBean> mInfos) {
        try {
            SQLiteDatabase database = null;
            database = helper.getWritableDatabase();
            String sql_appType = "insert into " + AppTypeTableConfig.TABLE_NAME + " ( " + AppTypeTableConfig.COLUMN_APP_NAME + " , " +
                    AppTypeTableConfig.COLUMN_ICON_URL + "," + AppTypeTableConfig.COLUMN_REMARK + ") values(?,?,?)";

            String sql_module = "insert into " + ModuleTableConfig.TABLE_NAME + " ( " + ModuleTableConfig.COLUMN_MODULE_ID + " , " +
                    ModuleTableConfig.COLUMN_MODULE_CODE + "," + ModuleTableConfig.COLUMN_MODULE_NAME + " , " +
                    ModuleTableConfig.COLUMN_MODULE_ICON + "," + ModuleTableConfig.COLUMN_MODULE_ISRECEIVEMSG
                    + " , " + ModuleTableConfig.COLUMN_MODULE_STATUS + "," + ModuleTableConfig.COLUMN_APP_CODE
                    + " , " + ModuleTableConfig.COLUMN_APP_INSTALLURL + "," + ModuleTableConfig.COLUMN_MODUL_DEFULTATTION
                    + " , " + ModuleTableConfig.COLUMN_APP_TYPE
                    + ") values(?,?,?,?,?,?,?,?,?,?)";

            String sql_appInfo = "insert into appinfotbl ( app_code , app_name , app_type_name , version_code , " +
                    "version_name , install_url,icon_url , size,publish_time , module_ID,module_code , " +
                    "module_icon,module_NAME , type,is_push , is_concerned) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            // The three tables are emptied before any batch and outside the batch transactions, so
            // a batch that rolls back leaves its table empty rather than holding the previous
            // rows; messagetbl is not cleared.
            database.execSQL("delete from " + ModuleTableConfig.TABLE_NAME);
            database.execSQL("delete from appinfotbl");
            database.execSQL("delete from " + AppTypeTableConfig.TABLE_NAME);

            // A null or empty list skips its batch, so that table stays empty after the deletes
            // above.
            if (appTypeInfos != null && appTypeInfos.size() > 0) {
                try {
                    SQLiteStatement stmt = database.compileStatement(sql_appType);
                    // Each batch runs in its own transaction. On SQLException, the exception is only
                    // logged and the batch is rolled back.
                    database.beginTransaction();
                    for (int i = 0; i < appTypeInfos.size(); i++) {
                        AllAppListBean.CategoryListEntity appType = appTypeInfos.get(i);
                        // Null fields are bound as empty strings; because name is the primary key,
                        // two entities with null names both become "" and the second insert
                        // violates the key, which ends the whole category batch.
                        stmt.bindString(1, appType.name == null ? "" : appType.name);
                        stmt.bindString(2, appType.icoUrl == null ? "" : appType.icoUrl);
                        stmt.bindString(3, appType.remark == null ? "" : appType.remark);
                        stmt.executeInsert();
                    }
                    database.setTransactionSuccessful();
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    // inTransaction guards endTransaction for the case where compileStatement
                    // threw before beginTransaction ran.
                    if (database.inTransaction()) {
                        database.endTransaction();
                    }
                }
            }

            if (modules != null && modules.size() > 0) {
                try {
                    SQLiteStatement stmt = database.compileStatement(sql_module);
                    database.beginTransaction();
                    for (int i = 0; i < modules.size(); i++) {
                        ModuleBean module = modules.get(i);
                        // Bind positions follow the column list in sql_module, where isReceiveMsg
                        // comes before status, unlike the table's own column order.
                        stmt.bindString(1, module.id == null ? "" : module.id);
                        stmt.bindString(2, module.code == null ? "" : module.code);
                        stmt.bindString(3, module.name == null ? "" : module.name);
                        stmt.bindString(4, module.ico == null ? "" : module.ico);
                        stmt.bindString(5, module.isReceiveMsg == null ? "" : module.isReceiveMsg);
                        stmt.bindString(6, module.status == null ? "" : module.status);
                        stmt.bindString(7, module.appCode == null ? "" : module.appCode);
                        stmt.bindString(8, module.installUrl == null ? "" : module.installUrl);
                        stmt.bindString(9, module.isDefaultAttion == null ? "" : module.isDefaultAttion);
                        // appType is converted to its string form for the text column, e.g. 2 is
                        // stored as "2".
                        stmt.bindString(10, module.appType + "");
                        stmt.executeInsert();
                    }
                    database.setTransactionSuccessful();

                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (database.inTransaction()) {
                        database.endTransaction();
                    }
                }
            }

            if (mInfos != null && mInfos.size() > 0) {
                try {
                    SQLiteStatement stmt = database.compileStatement(sql_appInfo);
                    database.beginTransaction();
                    for (int i = 0; i < mInfos.size(); i++) {
                        AppBean mInfo = mInfos.get(i);
                        stmt.bindString(1, mInfo.appCode == null ? "" : mInfo.appCode);
                        stmt.bindString(2, mInfo.name == null ? "" : mInfo.name);
                        stmt.bindString(3, mInfo.appTypeName == null ? "" : mInfo.appTypeName);
                        // version_code is stored as 1 for every app; the bean's version text goes
                        // to version_name.
                        stmt.bindString(4, "1");
                        stmt.bindString(5, mInfo.version == null ? "" : mInfo.version);
                        stmt.bindString(6, mInfo.installUrl == null ? "" : mInfo.installUrl);
                        stmt.bindString(7, mInfo.icoUrl == null ? "" : mInfo.icoUrl);
                        // Two beans with the same app code and type break appinfotbl's composite
                        // primary key and end the whole app batch.
                        stmt.bindLong(8, mInfo.size);
                        stmt.bindString(9, mInfo.publishTime == null ? "" : mInfo.publishTime);
                        stmt.bindString(10, mInfo.moduleId == null ? "" : mInfo.moduleId);
                        stmt.bindString(11, mInfo.moduleCode == null ? "" : mInfo.moduleCode);
                        stmt.bindString(12, mInfo.moduleIco == null ? "" : mInfo.moduleIco);
                        stmt.bindString(13, mInfo.moduleName == null ? "" : mInfo.moduleName);
                        //AppBean类型
                        stmt.bindLong(14, mInfo.appType);
                        // isReceiveMsg is stored in the is_push column as 1 or 0.
                        stmt.bindLong(15, mInfo.isReceiveMsg ? 1 : 0);
                        // Every inserted app starts with is_concerned = 1; the concern triggers
                        // fire only on UPDATE, so this insert leaves message visibility unchanged.
                        stmt.bindLong(16, 1);
                        stmt.executeInsert();
                    }
                    // 重写的应用重新关联其最新消息及红点（消息可能先于应用列表到达）
                    database.execSQL("update appinfotbl set latest_msg = (select message_id from messagetbl where app_code=appinfotbl.[app_code]" +
                            " order by send_time desc limit 1), has_red_dot = exists(select 1 from messagetbl where app_code=appinfotbl.[app_code] and is_read=0)");
                    // Reached only after every insert and the relinking update succeeded, so both
                    // commit together. The update covers every appinfotbl row, e.g. an app with an
                    // unread row in messagetbl gets has_red_dot = 1.
                    database.setTransactionSuccessful();

                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (database.inTransaction()) {
                        database.endTransaction();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always returns 0, so callers cannot tell from the result whether any batch was rolled
        // back.
        return 0;
    }

    /**
     * 根据模块id更新模块状态
     *
     * @param moduleID
     * @param isClose
     * @return 结果
     */
    public synchronized long updateModuleStauts(String moduleID, boolean isClose) {
        SQLiteDatabase database = null;
        ContentValues values = new ContentValues();
        // isClose true writes 1 and false writes 0; the column has text affinity, so SQLite keeps
        // them as "1" and "0".
        values.put(ModuleTableConfig.COLUMN_MODULE_STATUS, isClose ? 1 : 0);
        long rows = -1;
        try {
            database = helper.getWritableDatabase();
            // The lookup leaves rows at -1 when no module has this id; a matching update returns
            // 1, since module_ID is the primary key.
            Cursor cursor = database.query(ModuleTableConfig.TABLE_NAME, null, ModuleTableConfig.COLUMN_MODULE_ID + "=?",
                    new String[]{moduleID}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                rows = database.update(ModuleTableConfig.TABLE_NAME, values, ModuleTableConfig.COLUMN_MODULE_ID + "=?",
                        new String[]{moduleID});
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                // Closing here means the next call reopens the database through the helper.
                database.close();
            }
        }
        if (rows > 0) {
            // Observers of moduletbl are told only when a row was updated.
            AppStoreDBObserver.getInstance().notifyObserver(ModuleTableConfig.TABLE_NAME);
        }
        return rows;
    }

    /**
     * 更新模块是否接收消息状态
     *
     * @param moduleId       模块ID
     * @param isReceivedmsgs 是否接收状态
     * @return 结果
     */
    public synchronized long updateModuleIsReceiveMsg(String moduleId, boolean isReceivedmsgs) {
        ContentValues values = new ContentValues();
        // Unlike updateModuleStauts, there is no existence check and no observer notification: an
        // unknown id returns 0, and only an exception leaves -1.
        values.put(ModuleTableConfig.COLUMN_MODULE_ISRECEIVEMSG, isReceivedmsgs ? 1 : 0);
        SQLiteDatabase database = null;
        long rows = -1;
        try {
            database = helper.getWritableDatabase();
            rows = database.update(ModuleTableConfig.TABLE_NAME, values, ModuleTableConfig.COLUMN_MODULE_ID + "=?",
                    new String[]{moduleId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return rows;
    }

    /**
     * 查询模块信息
     *
     * @param moduleCode
     * @return
     */
    public synchronized ModuleVo queryAppModule(String moduleCode) {
        ModuleVo moduleVo = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = helper.getReadableDatabase();
            cursor = database.query(ModuleTableConfig.TABLE_NAME, null, ModuleTableConfig.COLUMN_MODULE_CODE + "=?",
                    new String[]{moduleCode}, null, null, null, null);
            // If several rows share the code, each pass overwrites moduleVo, so the last row read
            // wins; no match leaves null, since module_code has no unique constraint.
            while (cursor.moveToNext()) {
                moduleVo = ModuleFactory.getInstance().transformModuleCursorToVo(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return moduleVo;
    }
}
