/*
 * Runs once per process start, before any activity, to set up app-wide state. It stores itself as
 * the Android context in ICContext and keeps ConfigUtil's activitySet in step with living
 * activities through lifecycle callbacks. It then hands over to ICApplicationController, installs
 * the module controllers in ICContext, and triggers MediaMountedReceiver with a start broadcast.
 */
package com.velnevik.icolleague2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.velnevik.base.common.MediaMountedReceiver;
import com.velnevik.icolleague2.cmp.appstore.controller.impl.ICAppMsgController;
import com.velnevik.icolleague2.cmp.appstore.controller.impl.ICAppStoreController;
import com.velnevik.icolleague2.cmp.message.controller.impl.ICMessageController;
import com.velnevik.icolleague2.cmp.mine.controller.impl.ICMineController;
import com.velnevik.icolleague2.cmp.mycontacts.controller.impl.ICMyContactsController;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.ConfigUtil;

/**
 * 应用入口（清单中的Application）：登记Android上下文，记录存活的界面，初始化程序控制，登记各模块的控制器，配置库的日志
 */
public class ICApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the controller calls below, so they run with ICContext already holding a
        // context.
        ICContext.getInstance().setAndroidContext(this);
        // 存活界面列表：会话超时广播、更新对话框、退出及ICContext.isActivityEmpty使用；进程启动时为空
        ConfigUtil.getInst().activitySet.clear();
        // Activities are added on create and removed on destroy, so the set holds every activity
        // not yet destroyed, stopped ones included; the other callbacks are left empty.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ConfigUtil.getInst().activitySet.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ConfigUtil.getInst().activitySet.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        ICApplicationController.getInstance().onCreate(this);
        // 各模块的控制器：登录界面经消息控制器登录，首次登录即用到应用、应用消息和我的控制器
        ICContext.getInstance().setMessageController(ICMessageController.getInstance(this))
                .setAppMsgController(ICAppMsgController.getInstance(this)).setAppStoreController(ICAppStoreController.getInstance())
                .setMineController(ICMineController.getInstance()).setMyContactsController(ICMyContactsController.getInstance());
        // 库的日志（log4j）在程序启动时配置
        registerReceiver(new MediaMountedReceiver(), new IntentFilter(MediaMountedReceiver.ACTION_APP_START));
        // setPackage limits delivery to this app, where the receiver registered just above handles
        // it; registering first ensures the receiver is in place when the broadcast goes out.
        sendBroadcast(new Intent(MediaMountedReceiver.ACTION_APP_START).setPackage(getPackageName()));
    }
}
