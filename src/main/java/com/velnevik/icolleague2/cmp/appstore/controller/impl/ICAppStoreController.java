/*
 * Acts as a singleton that drives the app store's data and screens. initAppStoreDisplay sends the
 * attention-app-list request and then the PMD request, whose body is cached when usable. The open*
 * methods only build Intents with the extras each target activity reads; the caller must start
 * them. The getters read from the local SQLite utils without any network call. closeDB performs
 * the same teardown as ICAppMsgController.initDatabase but does not reopen anything, and it also
 * clears the download manager's database.
 */
package com.velnevik.icolleague2.cmp.appstore.controller.impl;

import android.app.Activity;
import android.content.Intent;

import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.cmp.appstore.activity.AppMsgListActivity;
import com.velnevik.icolleague2.cmp.appstore.activity.AppMsgPushSetActivity;
import com.velnevik.icolleague2.cmp.appstore.activity.SettingAirActivity;
import com.velnevik.icolleague2.cmp.appstore.controller.IAppStoreController;
import com.velnevik.icolleague2.cmp.appstore.model.AppDownInfoVo;
import com.velnevik.icolleague2.cmp.appstore.model.AppInfoVo;
import com.velnevik.icolleague2.cmp.appstore.model.AppMsgVo;
import com.velnevik.icolleague2.cmp.appstore.model.ModuleVo;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.AttentionAppListRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.GetPmdRequst;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppInfoDBUtil;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppInfoManager;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppMsgDBUtil;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppMsgManager;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppTypeDBUtil;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppTypeManager;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ModuleDBUtil;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ModuleManager;
import com.velnevik.icolleague2.cmp.appstore.util.AppStoreDownloadManager;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.util.List;

import okhttp3.Response;

public class ICAppStoreController implements IAppStoreController {

    /**
     * Declared volatile, though every read and write happens inside the synchronized getInstance.
     */
    private volatile static ICAppStoreController instance;

    private ICAppStoreController() {

    }

    public synchronized static ICAppStoreController getInstance() {
        if (null == instance) {
            instance = new ICAppStoreController();
        }
        return instance;
    }

    @Override
    public void initAppStoreDisplay() {
        try {
            // Sent first; if sending it throws, the catch below is reached and the PMD request is
            // not sent at all.
            requestAttentionAppList();

            NetWork.getInstance().sendRequest(new GetPmdRequst(), new NetWorkCallback() {
                @Override
                public void success(String data, Response response, Object... objs) {
                    // The body is cached only when the HTTP status is successful and the text has
                    // no "err" anywhere in it. A body containing that substring, even inside a
                    // longer word, leaves the earlier cached PMD value unchanged.
                    if (response.isSuccessful()) {
                        if (!data.contains("err")) {
                            CacheUtil.getInstance().setPmdMd5Data(data);
                        }
                    }
                }

                @Override
                public void fail(int errCode, String message, Object... objs) {

                }
            });
        } catch (Exception e) {
        }

    }

    @Override
    public void startDownload(AppDownInfoVo appDownInfoVo) {
    }

    @Override
    public void stopDownload(AppDownInfoVo appDownInfoVo) {
    }

    @Override
    public Intent openAppMsgListActivity(Activity activity, int msgFlag) {
        Intent intent = new Intent(activity, AppMsgListActivity.class);
        // AppMsgListActivity receives the open mode under the key "mode".
        intent.putExtra("mode", msgFlag);
        return intent;
    }

    @Override
    public Intent openWebActivity(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, WebActivity.class);
        // WebActivity reads the title from "OA_NAME" and the address from "OA_URL".
        intent.putExtra("OA_NAME", title);
        intent.putExtra("OA_URL", url);
        return intent;
    }

    @Override
    public Intent openAppMsgPushSetActivity(Activity activity) {
        // Carries no extras; the settings screen needs only its class.
        return new Intent(activity, AppMsgPushSetActivity.class);
    }

    @Override
    public Intent openAirStationSetActivity(Activity activity) {
        return new Intent(activity, SettingAirActivity.class);
    }

    @Override
    public List<AppInfoVo> getAllConcernedApps() {
        // Answers from the local database only, so the result is whatever the store currently
        // holds.
        return AppInfoDBUtil.getInstance().queryAllConcernedApps();
    }

    @Override
    public List<ModuleVo> getAllConcernedModules() {
        return AppInfoDBUtil.getInstance().queryAllConcernedModules();
    }

    @Override
    public List<AppInfoVo> getPushEnableAndGotMsgApps() {
        return AppInfoDBUtil.getInstance().queryPushEnableAndGotMsgApps();
    }

    @Override
    public AppMsgVo getAppMsg(String msgId) {
        // Looks up a single message by its id in the message table.
        return AppMsgDBUtil.getInstance().queryMessage(msgId);
    }

    @Override
    public AppInfoVo getApp(String appCode) {
        return AppInfoDBUtil.getInstance().queryAppInfo(appCode);
    }

    @Override
    public void requestAttentionAppList() {
        // Fire-and-forget: no callback is attached here, and AppStoreNetWork handles the response.
        AppStoreNetWork.getInstance().sendRequest(new AttentionAppListRequest());
    }

    @Override
    public void closeDB() {
        // Destroys the four DB utils before the managers are reset, the same order initDatabase
        // uses.
        AppMsgDBUtil.getInstance().destory();
        AppInfoDBUtil.getInstance().destory();
        ModuleDBUtil.getInstance().destory();
        AppTypeDBUtil.getInstance().destory();


        AppInfoManager.reset();
        ModuleManager.reset();
        AppTypeManager.reset();
        AppMsgManager.reset();

        // Also clears the download records; this is the one step initDatabase does not perform.
        AppStoreDownloadManager.getInstance(ICContext.getInstance().getAndroidContext()).clearDb();
    }

}
