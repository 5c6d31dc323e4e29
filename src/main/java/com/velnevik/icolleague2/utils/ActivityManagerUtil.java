/*
 * Tells whether this app's process, found by package name in the system's list of running
 * processes, is in the foreground.
 */
package com.velnevik.icolleague2.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 应用前后台状态
 */
public class ActivityManagerUtil {

    /**
     * 本应用的进程不在前台时返回true
     */
    public static boolean isRunningBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // The app counts as in the background when there is no process list, when no process is
        // named exactly like the package, or when the importance is anything other than
        // IMPORTANCE_FOREGROUND.
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(context.getPackageName())) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }
}
