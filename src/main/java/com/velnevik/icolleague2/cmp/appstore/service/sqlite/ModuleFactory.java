/*
 * Converts between module data and moduletbl rows. One method turns a ModuleBean into
 * ContentValues for writing, and the other reads the current cursor row into a ModuleVo, both
 * using ModuleTableConfig's column names.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnevik.icolleague2.cmp.appstore.model.ModuleVo;
import com.velnevik.icolleague2.cmp.appstore.service.bean.ModuleBean;

/**
 * 模块与ModuleVo直接转换工具类
 */
public class ModuleFactory {

    private static ModuleFactory instance;

    private ModuleFactory() {

    }

    public synchronized static ModuleFactory getInstance() {
        if (instance == null) {
            instance = new ModuleFactory();
        }
        return instance;
    }

    /**
     * The app code comes from the argument, not from the bean, and app_type is not set, so an
     * insert with these values leaves that column null.
     */
    public ContentValues buildInsertValues(ModuleBean bean, String appCode) {
        ContentValues values = new ContentValues();
        values.put(ModuleTableConfig.COLUMN_MODULE_ID, bean.id);
        values.put(ModuleTableConfig.COLUMN_MODULE_CODE, bean.code);
        values.put(ModuleTableConfig.COLUMN_MODULE_NAME, bean.name);
        values.put(ModuleTableConfig.COLUMN_MODULE_ICON, bean.ico);
        values.put(ModuleTableConfig.COLUMN_MODULE_ISRECEIVEMSG, bean.isReceiveMsg);
        values.put(ModuleTableConfig.COLUMN_MODULE_STATUS, bean.status);
        values.put(ModuleTableConfig.COLUMN_APP_CODE, appCode);
        values.put(ModuleTableConfig.COLUMN_APP_INSTALLURL, bean.installUrl);
        values.put(ModuleTableConfig.COLUMN_MODUL_DEFULTATTION, bean.isDefaultAttion);
        return values;
    }

    /**
     * 模块信息数据库字段转换为对象
     *
     * @param cursor
     * @return 结果
     */
    public ModuleVo transformModuleCursorToVo(Cursor cursor) {
        ModuleVo vo = new ModuleVo();
        // Reads by position, so the cursor must carry all moduletbl columns in table order, as a
        // query with null columns does: index 4 is module_status and 5 is isReceiveMsg. Reordering
        // SQL_CREATE would shift every field.
        vo.setId(cursor.getString(0));
        vo.setCode(cursor.getString(1));
        vo.setName(cursor.getString(2));
        vo.setIconUrl(cursor.getString(3));
        vo.setStatus(cursor.getString(4));
        vo.setIsReceiveMsg(cursor.getString(5));
        vo.setAppCode(cursor.getString(6));
        vo.setInstallUrl(cursor.getString(7));
        vo.setIsDefaultAttion(cursor.getString(8));
        vo.setType(cursor.getString(9));
        return vo;
    }
}
