/*
 * Base helper that an activity drives from its lifecycle callbacks to decide when to show a
 * pattern lock; the lock screen itself comes from the subclass's openPatternLock. onCreate stores
 * the context and registers a screen on/off receiver. onStop and screen-off mark the app as
 * backgrounded and save the time through LockCache. onResume and screen-on run
 * startOpenPatternLock, which weighs the stored settings and the elapsed time. The static
 * isForeground flag is shared by every instance, and onDestroy must run to unregister the
 * receiver.
 */
package com.velnevik.ui.pattern;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public abstract class LockAbstractActivityHelper
{
    /**
     * Keeps the lock state in step with the display while the app is in front, using the same
     * isForeground flag as the lifecycle methods.
     */
    private class ScreenOnBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context ctx, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON))
            {
                // Once screen-off has cleared isForeground, this branch is skipped, and the check
                // runs from onResume when an activity comes back instead.
                if (isForeground)
                {
                    startOpenPatternLock();
                }
            }
            if (action.equals(Intent.ACTION_SCREEN_OFF))
            {
                if (isForeground)
                {
                    // Clearing the flag makes the next onResume treat the return as coming back
                    // from the background and run the lock check.
                    isForeground = false;
                    LockCache.saveOnBackgroundTime(context);
                }
            }
        }
    }

    public static final String TAG = "LockAbstractActivityHelper";
    /**
     * Static, so one value is shared by every helper and activity. It starts true, so the first
     * onResume of a new process skips the lock check.
     */
    public static boolean isForeground = true;// remember onResume/onStop status

    public Context context;
    private ScreenOnBroadcastReceiver screenOnReceiver;
    private PendingIntent restartIntent;

    /**
     * Called only when startOpenPatternLock's checks decide the lock must be shown; the subclass
     * supplies the screen.
     */
    public abstract void openPatternLock();

    public LockAbstractActivityHelper()
    {
        super();
    }

    public void onCreate(Context context)
    {
        this.context = context;
        // The receiver is registered on the stored context, and onDestroy unregisters it from that
        // same context, so the two calls must pair up.
        screenOnReceiver = new ScreenOnBroadcastReceiver();
        IntentFilter screenOnFilter = new IntentFilter();
        screenOnFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenOnFilter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenOnReceiver, screenOnFilter);
    }

    public void onStart()
    {

    }

    /**
     * 重新启动APP
     */
    private void reOpenAPP()
    {
        Intent intent = context.getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        restartIntent = PendingIntent.getActivity(context.getApplicationContext(),
                -1, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC,
                System.currentTimeMillis() + 300, restartIntent);
    }


    public void onResume()
    {
        if (!isForeground)
        {
            isForeground = true;
            String userId = LockCache.getLockUserId(context);
            long onBackgroundTime = LockCache.getOnBackgroundTime(context);
            long open_patternTime = LockCache.getOpenPatternTime(context);
            long now = System.currentTimeMillis();
            // A set isSysApp flag for this user suppresses exactly one lock check and is then
            // cleared, so the next return from the background locks again.
            if (!LockCache.getIsSysApp(context, userId)) {
                startOpenPatternLock();
            } else {
                LockCache.setIsSysApp(context, userId, false);
            }

        }
    }

    public void onStop()
    {
        // Going to the background is recorded only when the app's process is no longer in the
        // foreground, so switching between its own activities does not count.
        if (!isOnForeground())
        {
            isForeground = false;
            LockCache.saveOnBackgroundTime(context);
        }
    }

    public void onDestroy() {
        // If onCreate never ran, no receiver exists, and unregistering is skipped.
        if (null != screenOnReceiver) {
            context.unregisterReceiver(screenOnReceiver);
        }
    }

    /**
     * 判断我的app在不在前台
     * @return
     */
    private boolean isOnForeground() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        // From API 21 getRunningTasks lists only the app's own task, so it cannot tell the
        // background apart; the importance of the app's own process can.
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                if (processInfo.processName.equals(packageName)) {
                    // The first process whose name matches the package decides the result.
                    return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // A null process list or no matching process counts as being in the background.
        return false;
    }

    private void startOpenPatternLock()
    {
        String userId = LockCache.getLockUserId(this.context);
        // 需要设置手势密码的状态
        boolean openPattern = LockCache.getOpenPattern(this.context, userId);
        // The per-user open flag defaults to true in LockCache; when it is false, no lock is ever
        // shown from here.
        if (openPattern)
        {
            // isForeground=false 的 时间，后台的时间
            long onBackgroundTime = LockCache.getOnBackgroundTime(this.context);

            // 需要锁屏的时间，默认 120*1000 2分钟
            long openPatternTime = LockCache.getOpenPatternTime(this.context);

            // 当前时间
            long nowTime = System.currentTimeMillis();

            // An empty user id means no lock user is stored, so nothing is opened.
            if (!TextUtils.isEmpty(userId))
            {
                // 是否有手势密码
                boolean hasLockRecord = PatternLockView.hasLockRecord(context, userId);
                if (hasLockRecord)
                {
                    // 需要设置定时间
                    boolean openTimer = LockCache.isOpenTimer(context);
                    if (openTimer)
                    {
                        // The stored background time must be set (above zero), and the elapsed
                        // time must exceed the limit. Example: backgrounded at 1,000,000 ms, now
                        // 1,150,000 ms; 150,000 > 120,000 (the two-minute default), so the lock
                        // opens. At 1,100,000 ms it would not.
                        if (onBackgroundTime > 0 && ((nowTime - onBackgroundTime) > openPatternTime))
                        {
                            openPatternLock();
                            // Zeroing the time stops later resumes from locking again until a new
                            // background time is saved.
                            LockCache.clearOnBackgroundTime(context);
                        }
                    }
                    else
                    {
                        // 不需要设置启动时间
                        openPatternLock();
                    }
                }
                else
                {
                    // With the lock on but no stored record, the lock screen opens at once, with
                    // no time check.
                    openPatternLock();
                }
            }
        }
    }

    /**
     * 获取启动页的Intent
     * @return
     */
    private Intent getSplashIntent() {
        Intent intent = null;
        try {
            Class splashActivity = Class.forName("com.velnevik.icolleague2.icinit.activity.SplashActivity");
            intent = new Intent(context, splashActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e("====BaseActivity====", e.getMessage());
        }
        return intent;
    }
}
