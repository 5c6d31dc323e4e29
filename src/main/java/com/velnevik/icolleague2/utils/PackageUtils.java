/*
 * Wraps PackageManager lookups and the system uninstall screen. Lookups treat
 * NameNotFoundException as "not installed", so callers get null or false instead of an exception.
 */
package com.velnevik.icolleague2.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 应用包信息：版本名、是否安装、卸载
 */
public class PackageUtils {

    /**
     * 本应用的版本名
     */
    public static String getVersionName(Context context) {
        return getVersionName(context, context.getPackageName());
    }

    /**
     * 指定包的版本名，未安装时返回null
     */
    public static String getVersionName(Context context, String packageName) {
        try {
            // Flag 0 asks only for basic package info, which includes versionName.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Uses the same lookup as getVersionName, only for whether it succeeds.
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开系统卸载界面
     */
    public static void uninstall(Context context, String packageName) {
        // The user confirms on that screen, and this method returns without learning the outcome.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        context.startActivity(intent);
    }
}
