/*
 * Converts between app beans, ContentValues and AppInfoVo objects for the app info table.
 * buildAddValues feeds inserts and updates in AppInfoDBUtil. transformAppInfoCursorToVo turns
 * result rows back into value objects by column position, so it depends on the column order in
 * AppInfoTableConfig.SQL_CREATE.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.appstore.model.AppInfoVo;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AppBean;

public class AppInfoFactory {

private static AppInfoFactory instance;
	
	private AppInfoFactory(){
		
	}
	
	public synchronized static AppInfoFactory getInstance(){
		if(instance == null){
			instance = new AppInfoFactory();
		}
		return instance;
	}
	
	/**
	 * 添加或修改信息时，获取需要添加或修改的数据
	 */
	public ContentValues buildAddValues(AppBean bean){
		// Empty or null text fields are left out: on update the stored value survives, and on
		// insert the column stays null.
		ContentValues values = new ContentValues();
		if(!TextUtils.isEmpty(bean.appCode)){
			values.put(AppInfoTableConfig.COLUMN_APP_CODE, bean.appCode);
		}
		if(!TextUtils.isEmpty(bean.name)){
			values.put(AppInfoTableConfig.COLUMN_APP_NAME, bean.name);
		}
		if(!TextUtils.isEmpty(bean.appTypeName)){
			values.put(AppInfoTableConfig.COLUMN_APP_TYPE_NAME, bean.appTypeName);
		}
		// Version code is always written as 1; no bean field feeds it.
		values.put(AppInfoTableConfig.COLUMN_VERSION_CODE, 1);
		if(!TextUtils.isEmpty(bean.version)){
			values.put(AppInfoTableConfig.COLUMN_VERSION_NAME, bean.version);
		}
		if(!TextUtils.isEmpty(bean.installUrl)){
			values.put(AppInfoTableConfig.COLUMN_INSTALL_URL, bean.installUrl);
		}
		if(!TextUtils.isEmpty(bean.icoUrl)){
			values.put(AppInfoTableConfig.COLUMN_ICON_URL, bean.icoUrl);
		}
		
		// Size, type and the push flag are written even when unset, unlike the text fields.
		values.put(AppInfoTableConfig.COLUMN_SIZE, bean.size);
		
		if(!TextUtils.isEmpty(bean.publishTime)){
			values.put(AppInfoTableConfig.COLUMN_PUBLISH_TIME, bean.publishTime);
		}
		
		if(!TextUtils.isEmpty(bean.moduleId)){
			values.put(AppInfoTableConfig.COLUMN_MODULE_ID, bean.moduleId);
		}
		if(!TextUtils.isEmpty(bean.moduleCode)){
			values.put(AppInfoTableConfig.COLUMN_MODULE_CODE, bean.moduleCode);
		}
		if(!TextUtils.isEmpty(bean.moduleIco)){
			values.put(AppInfoTableConfig.COLUMN_MODULE_ICON, bean.moduleIco);
		}
		if(!TextUtils.isEmpty(bean.moduleName)){
			values.put(AppInfoTableConfig.COLUMN_MODULE_NAME, bean.moduleName);
		}
		values.put(AppInfoTableConfig.COLUMN_TYPE, bean.appType);
		values.put(AppInfoTableConfig.COLUMN_IS_PUSH_ENABLE, bean.isReceiveMsg?1:0);
		// Every built row is marked concerned; updateAppInfo strips this key to keep the stored
		// choice.
		values.put(AppInfoTableConfig.COLUMN_IS_CONCERNED, 1);
		return values;
	}
	
	/**
	 * 根据cursor构建
	 */
	public AppInfoVo transformAppInfoCursorToVo(Cursor cursor){
		// Positions 0 to 17 follow the column order of SQL_CREATE, so the cursor must start with
		// all appinfotbl columns in that order.
		AppInfoVo vo = new AppInfoVo();
		vo.setAppCode(cursor.getString(0));
		vo.setAppName(cursor.getString(1));
		vo.setAppTypeName(cursor.getString(2));
		vo.setVersionCode(cursor.getInt(3));
		vo.setVersionName(cursor.getString(4));
		vo.setInstallUrl(cursor.getString(5));
		vo.setIconUrl(cursor.getString(6));
		vo.setModuleId(cursor.getString(7));
		vo.setModuleCode(cursor.getString(8));
		vo.setModuleName(cursor.getString(9));
		vo.setModuleIco(cursor.getString(10));
		vo.setSize(cursor.getLong(11));
		vo.setPublishTime(cursor.getString(12));
		// Types 1, 2 and 3 map to native, offline light and online light apps; any other number
		// skips setType.
		int type = cursor.getInt(13);
		switch (type) {
		case 1:
			vo.setType(AppInfoVo.AppType.NATIVE_APP);
			break;
		case 2:
			vo.setType(AppInfoVo.AppType.OFFLINE_LIGHT);
			break;
		case 3:
			vo.setType(AppInfoVo.AppType.ONLINE_LIGHT);
			break;
		default:
			break;
		}
		// Only a stored 1 counts as true; 0, other numbers, or a null column (which reads as 0)
		// give false.
		vo.setIsPushEnable(cursor.getInt(14) == 1 ? true : false);
		vo.setHasRedDot(cursor.getInt(15) == 1 ? true : false);
		vo.setLatestMsgID(cursor.getString(16));
		vo.setIsConcerned(cursor.getInt(17) == 1 ? true : false);
		return vo;
	}
	
}
