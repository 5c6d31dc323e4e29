/*
 * Stores the app list in a per-user SQLite table and reads it back. A lazily created singleton
 * holds one open helper built from the user ID at creation, and each method gets its own database
 * handle from that helper for its work. Rows are turned into ContentValues and back into AppInfoVo
 * objects by AppInfoFactory, which reads columns by position. The update and delete methods tell
 * AppStoreDBObserver about the table after they change at least one row, while the add methods do
 * not. Database exceptions inside the methods are caught and printed rather than thrown.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.appstore.model.AppInfoVo;
import com.velnevik.icolleague2.cmp.appstore.model.AppMsgVo;
import com.velnevik.icolleague2.cmp.appstore.model.ModuleVo;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AppBean;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.CacheUtil;

import java.util.ArrayList;
import java.util.List;

public class AppInfoDBUtil {

	/**
	 * Single shared instance, created on the first getInstance call and cleared by destory.
	 */
	private static AppInfoDBUtil instance;
	private AppStoreDBOpenHelper helper;
	private Context context;

	private AppInfoDBUtil() {

	}

	/**
	 * Synchronized so two threads cannot both see null and build two instances; init runs once,
	 * right after construction.
	 */
	public static synchronized AppInfoDBUtil getInstance() {
		if (instance == null) {
			instance = new AppInfoDBUtil();
			instance.init();
		}
		return instance;
	}

	/**
	 * The helper is built from the user ID present at this moment, so the instance stays bound to
	 * that user ID until destory clears it.
	 */
	private void init() {
		this.context = ICContext.getInstance().getAndroidContext();
		String userId = CacheUtil.getInstance().getUserId();
		helper = new AppStoreDBOpenHelper(context, userId);
	}

	/**
	 * Only drops the static reference; the next getInstance call builds a fresh instance and reads
	 * the user ID again.
	 */
	public void destory() {
		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * 批量添加应用信息
	 */
	public synchronized long addAppInfos(List<AppBean> infos) {
		// Holds the result of the last item only: its update count or insert row ID. It stays -1
		// when the list is null or empty. The method is synchronized, so two batch calls on the
		// singleton run one after another.
		long row = -1;
		Cursor c = null;
		if (infos != null) {
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				for (int i = 0; i < infos.size(); ++i) {
					AppBean info = infos.get(i);

					AppInfoVo vo = null;
					if (c != null) {
						c.close();
					}
					// This first lookup is capped at one row and only reads the stored record, so
					// that its latest message ID can be kept.
					c = db.query(AppInfoTableConfig.TABLE_NAME, null,
							AppInfoTableConfig.COLUMN_APP_CODE + "=?",
							new String[] { info.appCode }, null, null, null,
							"1");
					if (c != null && c.moveToNext()) {
						vo = AppInfoFactory.getInstance()
								.transformAppInfoCursorToVo(c);
					}

					// An empty or missing stored ID leaves the incoming bean's own value
					// untouched.
					if (vo != null && !TextUtils.isEmpty(vo.getLatestMsgID())) {
						info.latestMsgID = vo.getLatestMsgID();
					}

					ContentValues values = AppInfoFactory.getInstance()
							.buildAddValues(info);
					try {
						// The earlier cursor is closed before it is replaced, and the final cursor
						// is closed after the loop.
						if (c != null) {
							c.close();
						}
						// Existence is checked by app code alone. If any row has this code, every
						// row with that code is updated, even though the key also includes type.
						c = db.query(
								AppInfoTableConfig.TABLE_NAME,
								null,
								AppInfoTableConfig.COLUMN_APP_CODE + "=?",
								new String[] { info.appCode }, null, null, null);
						if (c != null && c.getCount() > 0) {
							row = db.update(AppInfoTableConfig.TABLE_NAME,
									values,
									AppInfoTableConfig.COLUMN_APP_CODE + "=?",
									new String[] { info.appCode });
						} else {
							row = db.insert(AppInfoTableConfig.TABLE_NAME,
									null, values);
						}
					} catch (Exception e) {
						// A failing item is printed, and the loop moves on to the next bean.
						e.printStackTrace();
					}
				}
				if (c != null) {
					c.close();
				}
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return row;
	}

	/**
	 * Does the same update-or-insert by app code as one loop step of addAppInfos, without the
	 * latest-message carry-over, and sends no observer notification.
	 */
	public long addAppInfo(AppBean info) {
		long row = -1;
		ContentValues values = AppInfoFactory.getInstance()
				.buildAddValues(info);
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			Cursor c = db.query(AppInfoTableConfig.TABLE_NAME, null,
					AppInfoTableConfig.COLUMN_APP_CODE + "=?",
					new String[] { info.appCode }, null, null, null);
			if (c != null && c.getCount() > 0) {
				row = db.update(AppInfoTableConfig.TABLE_NAME, values,
						AppInfoTableConfig.COLUMN_APP_CODE + "=?",
						new String[] { info.appCode });
			} else {
				row = db.insert(AppInfoTableConfig.TABLE_NAME, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return row;
	}

	/**
	 * 更新应用信息，不可修改是否关注属性
	 */
	public long updateAppInfo(AppBean info) {
		long row = -1;
		ContentValues values = AppInfoFactory.getInstance()
				.buildAddValues(info);
		// buildAddValues always sets the concerned flag to 1; removing that key leaves the user's
		// stored choice as it is.
		values.remove(AppInfoTableConfig.COLUMN_IS_CONCERNED);
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Returns the number of rows changed: 0 when no row has the code, or -1 if the update
			// threw.
			row = db.update(AppInfoTableConfig.TABLE_NAME, values,
					AppInfoTableConfig.COLUMN_APP_CODE + "=?",
					new String[] { info.appCode });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		// Observers hear about the table only when a row actually changed.
		if (row > 0) {
			// 通知
			AppStoreDBObserver.getInstance().notifyObserver(
					AppInfoTableConfig.TABLE_NAME);
		}
		return row;
	}

	/**
	 * 查询所有关注应用
	 */
	public List<AppInfoVo> queryAllConcernedApps() {
		// Returns an empty list, not null, when nothing matches or the query fails.
		List<AppInfoVo> appList = new ArrayList<AppInfoVo>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = helper.getReadableDatabase();
			c = db.query(AppInfoTableConfig.TABLE_NAME, null,
					AppInfoTableConfig.COLUMN_IS_CONCERNED + "=1", null, null,
					null, null, null);
			while (c.moveToNext()) {
				AppInfoVo vo = AppInfoFactory.getInstance()
						.transformAppInfoCursorToVo(c);
				appList.add(vo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return appList;
	}

	/**
	 * 查询所有关注的轻应用及模块
	 */
	public List<ModuleVo> queryAllConcernedModules() {
		List<ModuleVo> appList = new ArrayList<ModuleVo>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = helper.getReadableDatabase();
			// Reads the module table by its literal name and status value; its rows are converted
			// by ModuleFactory, not AppInfoFactory.
			c = db.query("moduletbl", null,
					"module_status=1", null, null,
					null, null, null);
			while (c.moveToNext()) {
				ModuleVo vo = ModuleFactory.getInstance()
						.transformModuleCursorToVo(c);
				appList.add(vo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return appList;
	}

	/**
	 * 查询关注并允许接收消息的应用
	 */
	public List<AppInfoVo> queryPushEnableApps() {
		List<AppInfoVo> appList = new ArrayList<AppInfoVo>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = helper.getReadableDatabase();
			// Both flags must equal exactly 1; the table-qualified name in the second condition
			// refers to the same table.
			c = db.query(AppInfoTableConfig.TABLE_NAME,
					null,
					AppInfoTableConfig.COLUMN_IS_PUSH_ENABLE + "=1 and "
							+ AppInfoTableConfig.TABLE_NAME + "."
							+ AppInfoTableConfig.COLUMN_IS_CONCERNED + "=1",
					null, null, null, null, null);
			while (c.moveToNext()) {
				AppInfoVo vo = AppInfoFactory.getInstance()
						.transformAppInfoCursorToVo(c);
				appList.add(vo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return appList;
	}

	/**
	 * 查询关注、允许接收消息、收到过消息的应用，并按收到消息时间排序
	 */
	public List<AppInfoVo> queryPushEnableAndGotMsgApps() {
		List<AppInfoVo> appList = new ArrayList<AppInfoVo>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = helper.getReadableDatabase();
			StringBuilder sb = new StringBuilder();
			// The inner join keeps only apps whose latest message ID matches a row in messagetbl.
			// Apps with no such message, or with a null ID, drop out, and the newest send_time
			// comes first.
			sb.append("select * from ");
			sb.append(AppInfoTableConfig.TABLE_NAME);
			sb.append(" inner join ");
			sb.append("messagetbl");
			sb.append(" on ");
			sb.append(AppInfoTableConfig.TABLE_NAME);
			sb.append(".");
			sb.append(AppInfoTableConfig.COLUMN_LATEST_MSG);
			sb.append(" = ");
			sb.append("messagetbl");
			sb.append(".");
			sb.append("message_id");
			sb.append(" where ");
			sb.append(AppInfoTableConfig.TABLE_NAME);
			sb.append(".");
			sb.append(AppInfoTableConfig.COLUMN_IS_PUSH_ENABLE);
			sb.append("=1 and ");
			sb.append(AppInfoTableConfig.TABLE_NAME);
			sb.append(".");
			sb.append(AppInfoTableConfig.COLUMN_IS_CONCERNED);
			sb.append("=1");
			sb.append(" order by ");
			sb.append("messagetbl");
			sb.append(".");
			sb.append("send_time");
			sb.append(" desc");
			// select * lists appinfotbl's columns before messagetbl's, which lets the factory read
			// positions 0 to 17 as app columns.
			c = db.rawQuery(sb.toString(), new String[] {});
			while (c.moveToNext()) {
				AppInfoVo vo = AppInfoFactory.getInstance()
						.transformAppInfoCursorToVo(c);
				appList.add(vo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return appList;
	}

	/**
	 * Returns null when no row has the code or the query fails; if several rows share the code,
	 * the limit of 1 picks one of them.
	 */
	public AppInfoVo queryAppInfo(String appCode) {
		AppInfoVo appInfoVo = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = helper.getReadableDatabase();
			c = db.query(AppInfoTableConfig.TABLE_NAME, null,
					AppInfoTableConfig.COLUMN_APP_CODE + "=?",
					new String[] { appCode }, null, null, null, "1");
			if (c.moveToNext()) {
				appInfoVo = AppInfoFactory.getInstance()
						.transformAppInfoCursorToVo(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return appInfoVo;
	}

	/**
	 * 更新最近一条消息ID
	 */
	public long updateAppLatestMsg(AppMsgVo appMsgVo) {
		long row = -1;
		// A null message returns -1 without touching the database.
		if (appMsgVo == null) {
			return row;
		}
		ContentValues values = new ContentValues();
		// Only the latest message column is written, and the row is found by the message's app
		// code.
		values.put(AppInfoTableConfig.COLUMN_LATEST_MSG,
				appMsgVo.getMessageId());
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			row = db.update(AppInfoTableConfig.TABLE_NAME, values,
					AppInfoTableConfig.COLUMN_APP_CODE + "=?",
					new String[] { appMsgVo.getAppCode() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		if (row > 0) {
			// 通知
			AppStoreDBObserver.getInstance().notifyObserver(
					AppInfoTableConfig.TABLE_NAME);
		}
		return row;
	}

	/**
	 * 更新应用红点状态
	 */
	public long updateAppRedDotStatus(String appCode, boolean hasRedDot) {
		long row = -1;
		ContentValues values = new ContentValues();
		// Flags are stored as 1 or 0, and the factory reads back only 1 as true.
		values.put(AppInfoTableConfig.COLUMN_HAS_RED_DOT, hasRedDot ? 1 : 0);
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			row = db.update(AppInfoTableConfig.TABLE_NAME, values,
					AppInfoTableConfig.COLUMN_APP_CODE + "=?",
					new String[] { appCode });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		if (row > 0) {
			// 通知
			AppStoreDBObserver.getInstance().notifyObserver(
					AppInfoTableConfig.TABLE_NAME);
		}
		return row;
	}

	/**
	 * 更新应用接收消息开关状态
	 */
	public long updateAppPushEnable(String appCode, boolean isPushEnable) {
		long row = -1;
		ContentValues values = new ContentValues();
		values.put(AppInfoTableConfig.COLUMN_IS_PUSH_ENABLE,
				isPushEnable ? 1 : 0);
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			row = db.update(AppInfoTableConfig.TABLE_NAME, values,
					AppInfoTableConfig.COLUMN_APP_CODE + "=?",
					new String[] { appCode });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		if (row > 0) {
			// 通知
			AppStoreDBObserver.getInstance().notifyObserver(
					AppInfoTableConfig.TABLE_NAME);
		}
		return row;
	}

	/**
	 * 更新应用是否关注
	 */
	public long updateAppConcerned(String appCode, boolean isConcerned) {
		long row = -1;
		ContentValues values = new ContentValues();
		values.put(AppInfoTableConfig.COLUMN_IS_CONCERNED, isConcerned ? 1 : 0);
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			row = db.update(AppInfoTableConfig.TABLE_NAME, values,
					AppInfoTableConfig.COLUMN_APP_CODE + "=?",
					new String[] { appCode });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		if (row > 0) {
			// 通知
			AppStoreDBObserver.getInstance().notifyObserver(
					AppInfoTableConfig.TABLE_NAME);
		}
		return row;
	}

	/**
	 * Deletes every row with the code, whatever its type, and notifies observers only if at least
	 * one row was removed.
	 */
	public long deleteApp(String appCode) {
		long row = -1;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			row = db.delete(AppInfoTableConfig.TABLE_NAME,
					AppInfoTableConfig.COLUMN_APP_CODE + "=?",
					new String[] { appCode });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		if (row > 0) {
			// 通知
			AppStoreDBObserver.getInstance().notifyObserver(
					AppInfoTableConfig.TABLE_NAME);
		}
		return row;
	}

}
