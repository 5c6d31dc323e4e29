/*
 * Permission checks for an Activity. The camera check returns true on every API level. The storage
 * check compares the write-storage permission against PERMISSION_GRANTED.
 */
package com.velnevik.icolleague2.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {

    /**
     * 相机权限检测，目前始终返回true
     */
    public static boolean hasCamaraPermission(Activity context) {
        if (Build.VERSION.SDK_INT >= 23){
        }
        return true;
    }

    private boolean checkWriteExternalPermission(Activity context) {
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        // Checks the permission for the calling process or for this app itself.
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

}
