/*
 * A process-wide singleton that carries out the app-message operations by handing each call to the
 * local SQLite helpers, mostly AppMsgDBUtil, with AppInfoDBUtil for red-dot state. The first
 * getInstance call opens the four app-store stores (app info, module, app type, message) for the
 * user id cached at that moment. initDatabase tears all of them down and opens them again, so
 * later calls work on the databases of whichever user is cached then.
 */
package com.velnevik.icolleague2.cmp.appstore.controller.impl;

import android.content.Context;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.appstore.controller.IAppMsgController;
import com.velnevik.icolleague2.cmp.appstore.model.AppMsgVo;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppInfoDBUtil;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppInfoManager;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppMsgDBUtil;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppMsgManager;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppStoreDBOpenHelper;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppTypeDBUtil;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppTypeManager;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ModuleDBUtil;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ModuleManager;
import com.velnevik.icolleague2.utils.CacheUtil;

import java.util.List;

/**
 * 应用消息进行逻辑处理
 */
public class ICAppMsgController implements IAppMsgController {
	private static ICAppMsgController instance;

	private ICAppMsgController() {
		super();
	}

	/**
	 * Synchronized so that concurrent first calls create one instance and run dbInit once; the
	 * context passed on any later call is ignored.
	 */
	public synchronized static ICAppMsgController getInstance(Context context) {
		if (null == instance) {
			instance = new ICAppMsgController();
			dbInit(context);
		}
		return instance;
	}

	/**
	 * Each manager gets its own AppStoreDBOpenHelper, all four built for the same user id.
	 */
	public static void dbInit(Context context) {
		// 初始化数据库
		String userid = CacheUtil.getInstance().getUserId();
		// With no cached user id, nothing is initialised, and the managers keep whatever state
		// they had before.
		if (!TextUtils.isEmpty(userid)) {
			AppInfoManager.initializeInstance(new AppStoreDBOpenHelper(context, userid));
			ModuleManager.initializeInstance(new AppStoreDBOpenHelper(context, userid));
			AppTypeManager.initializeInstance(new AppStoreDBOpenHelper(context, userid));
			AppMsgManager.initializeInstance(new AppStoreDBOpenHelper(context, userid));
		}
	}
	
	
	@Override
	public void initDatabase(Context context) {
		// The DB utils are destroyed first, then the managers are reset, and dbInit runs last, so
		// new managers are created only after the old ones are cleared.
		AppInfoDBUtil.getInstance().destory();
        AppMsgDBUtil.getInstance().destory();
        ModuleDBUtil.getInstance().destory();
        AppTypeDBUtil.getInstance().destory();
        
        AppInfoManager.reset();
        ModuleManager.reset();
        AppTypeManager.reset();
        AppMsgManager.reset();
        
		// Reads the user id again here, so a user who has logged in since the first getInstance
		// call gets their own databases.
		dbInit(context);
	}

	@Override
	public void processAppMsg(AppMsgVo appMsg) {
		// Stores the incoming notice locally; it then counts toward queryUnreadNum and
		// queryLatestAppMsg through AppMsgDBUtil.
		AppMsgDBUtil.getInstance().addAppNoticeMessage(appMsg);
	}

	@Override
	public AppMsgVo queryLatestAppMsg() {
		return AppMsgDBUtil.getInstance().queryLatestAppMessage();
	}

	@Override
	public List<AppMsgVo> queryAllAppMsg() {
		return null;
	}

	@Override
	public List<AppMsgVo> queryAllUnreadAppMsg() {

		return null;
	}

	@Override
	public int queryAllAppMsgTotal() {
		return 0;
	}

	@Override
	public AppMsgVo queryAppMsg(String appId) {
		return null;
	}

	@Override
	public void cleanAppHistoryMsg() {
		AppMsgDBUtil.getInstance().deleteAllMsg();
	}

	@Override
	public void setAppMsgNotify(boolean isVibrate, boolean isRing) {

	}

	@Override
	public void updateAppRedDotStatus(String appCode, boolean isNeedRedDotShow) {
		// Red-dot state is kept per app code in the app-info table, not in the message table.
		AppInfoDBUtil.getInstance().updateAppRedDotStatus(appCode, isNeedRedDotShow);
	}

	@Override
	public void updateAppMsgReadStatus(String id, boolean isNeedRedDotShow) {
		AppMsgDBUtil.getInstance().updateAppMsgReadStatus(id, isNeedRedDotShow);
	}

	@Override
	public void setAllAppMsgRead() {
		AppMsgDBUtil.getInstance().updateAllAppMsgRead();
	}

	@Override
	public int queryUnreadNum() {
		return AppMsgDBUtil.getInstance().queryUnreadNum();
	}
}
