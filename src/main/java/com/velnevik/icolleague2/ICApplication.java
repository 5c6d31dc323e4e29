package com.velnevik.icolleague2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.ConfigUtil;

/**
 * 应用入口（清单中的Application）：登记Android上下文，记录存活的界面，并初始化程序控制
 */
public class ICApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ICContext.getInstance().setAndroidContext(this);
        // 存活界面列表：会话超时广播、更新对话框、退出及ICContext.isActivityEmpty使用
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
    }
}
