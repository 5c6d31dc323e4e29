/*
 * Static store for the lock feature, kept in one private SharedPreferences file. It holds each
 * user's password (encrypted with JQEncrypt and keyed by the user id), a remaining-attempt count,
 * the password type, the current lock user and several flags. It also keeps the two-minute time
 * limits and the single background timestamp that the lifecycle helper compares. Every write uses
 * commit, so it is finished before the call returns. Some keys include the package name and some
 * the user id, so the same file can hold entries for several users and packages.
 */
package com.velnevik.ui.pattern;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * @description: 存放加密密码、锁屏次数、密码类型和manifest中cache中的userId一致
 */

public class LockCache {

    /**
     * Name of the preferences file that every method in this class reads and writes.
     */
    private static final String LOCK_CACHE_JQ = "lock_cache.jq";

    /**
     * 得到解密后的密码
     * @param context
     * @param userId
     * @return
     */
    public static String getPassword(Context context, String userId) {

        // Storage is not read for an empty user id.
        if (TextUtils.isEmpty(userId)) {
            return "";
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        String password;
        try {
            // Any failure while decrypting the stored value, including a missing key read as "",
            // yields an empty password.
            password = JQEncrypt.decrypt(sharedPreferences.getString(userId, ""));
        } catch (Exception e) {
            password = "";
            e.printStackTrace();
        }
        return password;
    }

    /**
     * 重置密码
     * @param context
     * @param userId
     */
    public static void resetPassWord(Context context, String userId) {
        // The key is not removed: the encrypted empty string is stored, which through savePassword
        // also resets the count to 3, and then the pattern is cleared in LockDBHelper.
        savePassword(context, userId, "");
        LockDBHelper.clearPattern(context);
    }

    /**
     * 保存加密密码
     * @param context
     * @param userId
     * @param password
     */
    public static void savePassword(Context context, String userId, String password) {
        // With an empty user id, neither the password nor the count is written.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        try {
            sp.edit()
                    .putString(userId, JQEncrypt.encrypt(password))
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each save, including a reset, restores the allowed attempts to 3.
        saveLockCount(context, 3, userId);
    }

    /**
     * @param context
     * @param num
     */
    public static void saveLockCount(Context context, int num, String userId) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit()
                .putInt("lock_count_" + userId, num)
                .commit();
    }

    public static int getLockCount(Context context, String userId) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        // Defaults to 3 when no count is stored for the user.
        return sp.getInt("lock_count_" + userId, 3);
    }

    /**
     * 保存加密的密码类型
     * @param context
     * @param pwdType
     */
    public static void setLockPwdType(Context context, String pwdType) {

        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit()
                .putString("mine_pwd_type", pwdType)
                .commit();
    }

    /**
     * 获取加密的密码类型
     * @param context
     * @return
     */
    public static String getLockPwdType(Context context) {
        try {
            // A null context gives "0", the gesture type.
            String pwdType = "0";
            if (context != null) {
                SharedPreferences mPreferences = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
                pwdType = mPreferences.getString("mine_pwd_type", "");
                // The stored names map to "0" (gesture) and "1" (PIN), matching LockConstant. Any
                // other stored string is returned unchanged, and a missing key gives "".
                switch (pwdType) {
                    case "mine_pwd_type_gestures":
                        pwdType = "0";
                        break;
                    case "mine_pwd_type_pin":
                        pwdType = "1";
                        break;
                }
            }
            return pwdType;
        } catch (ClassCastException e) {
            // Reached when the key holds an int rather than a string. That int is returned as a
            // string and written back as a string, so later reads take the normal path.
            SharedPreferences preferences = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
            int pwdType = preferences.getInt("mine_pwd_type", 0);
            String pwd = "" + pwdType;
            preferences.edit().remove("mine_pwd_type");
            setLockPwdType(context, pwd);
            return pwd;
        }
    }

    /**
     * 保存是否需要强制手势密码
     * @param context
     * @param b
     */
    public static void saveLockLauncher(Context context, boolean b) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit()
                .putBoolean("lock_launcher", b)
                .commit();
    }

    /**
     * 校验是否需要强制手势密码
     * @param context
     * @return
     */
    public static boolean getLockLauncher(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        return sp.getBoolean("lock_launcher", false);
    }

    /**
     * 清除强制手势密码标记
     * @param context
     */
    public static void clearLauncher(Context context) {

        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit()
                .putBoolean("lock_launcher", false)
                .commit();
    }

    /**
     * 得到当前加密的用户ID
     * @param context
     * @return
     */
    public static String getLockUserId(Context context) {
        // 区分包名前的userId
        if (context == null) {
            return "";
        }
        String packageName = context.getPackageName();
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);

        // The key adds the package name, so each package keeps its own lock user; the default is
        // "".
        return sp.getString("lock_userId" + packageName, "");
    }

    /**
     * 保存当前userId
     * @param userId
     * @param context
     */
    public static void saveLockUserId(String userId, Context context) {
        // 区分包名后的userId
        if (context == null) {
            return;
        }
        String packageName = context.getPackageName();

        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit()
                .putString("lock_userId" + packageName, userId)
                .commit();
    }

    /**
     * 保存是否需要手势密码
     * @param context
     * @param userId
     * @param isOpen
     */
    public static void saveOpenPattern(Context context, String userId, boolean isOpen) {

        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        // Key form is package_userId_open_pattern; getOpenPattern defaults it to true.
        sp.edit()
                .putBoolean(context.getPackageName() + "_" + userId + "_open_pattern", isOpen)
                .commit();
    }

    /**
     * 校验是否需要手势密码
     * @param context
     * @param userId
     * @return
     */
    public static boolean getOpenPattern(Context context, String userId) {

        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        return sp.getBoolean(context.getPackageName() + "_" + userId + "_open_pattern", true);
    }

    /**
     * 保存界面是否超过退出时间之后需要手势密码
     * @param context
     * @param isOpen
     */
    public static void saveOpenTimer(Context context, boolean isOpen) {

        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit()
                .putBoolean(context.getPackageName() + "_open_timer", isOpen)
                .commit();
    }

    /**
     * 界面超时之后是否需要手势密码
     * @param context
     * @return
     */
    public static boolean isOpenTimer(Context context) {

        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);

        // Defaults to false, so without a saved value startOpenPatternLock locks on every check
        // without comparing times.
        return sp.getBoolean(context.getPackageName() + "_open_timer", false);
    }


    public static void saveOpenPatternTime(Context context, long patternTime) {

        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit()
                .putLong(context.getPackageName() + "_open_pattern_time", patternTime)
                .commit();
    }

    public static long getOpenPatternTime(Context context) {

        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        // Default 2 * 60 * 1000 = 120,000 ms, two minutes.
        return sp.getLong(context.getPackageName() + "_open_pattern_time", 2 * 60 * 1000);
    }

    /**
     * 设置退出多久后重新登录界面
     * @param context
     * @param timer
     */
    public static void saveReOpenAppTime(Context context, long timer) {

        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit()
                .putLong(context.getPackageName() + "_reOpen_app_time", timer)
                .commit();
    }

    public static long getReOpenAppTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        return sp.getLong(context.getPackageName() + "_reOpen_app_time", 2 * 60 * 1000);
    }

    public static void saveOnBackgroundTime(Context context) {

        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        // A single key shared by all packages and users; each save overwrites the last time.
        sp.edit()
                .putLong("backgroundTime", System.currentTimeMillis())
                .commit();
    }

    public static void clearOnBackgroundTime(Context context) {

        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        // Zero means no background time is pending; startOpenPatternLock only acts when the value
        // is above zero.
        sp.edit()
                .putLong("backgroundTime", 0)
                .commit();
    }

    public static long getOnBackgroundTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);

        return sp.getLong("backgroundTime", 0);
    }

    public static void setIsShowPath(Context context, String userId, boolean isShowPath) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit()
                .putBoolean(userId + "_isShwoPath", isShowPath)
                .commit();
    }

    public static boolean getIsShowPath(Context context, String userId) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);

        // The key text must stay as written, or values stored earlier stop being found; the
        // default is true.
        return sp.getBoolean(userId + "_isShwoPath", true);
    }

    public static void setIsClosePin(Context context, String userId, boolean isClosePin) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit()
                .putBoolean(userId + "_isClosePin", isClosePin)
                .commit();
    }

    public static boolean getIsClosePin(Context context, String userId) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        return sp.getBoolean(userId + "_isClosePin", false);
    }

    public static void setIsLogin(Context context, String userId, boolean isLogin) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit()
                .putBoolean(userId + "_isLogPin", isLogin)
                .commit();
    }

    public static boolean getIsLogPin(Context context, String userId) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        return sp.getBoolean(userId + "_isLogPin", false);
    }

    public static void setIsSysApp(Context context, String userId, boolean isSysApp) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit()
                .putBoolean(userId + "_isSysApp", isSysApp)
                .commit();
    }

    public static boolean getIsSysApp(Context context, String userId) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        // Defaults to false, so a lock check is skipped only after setIsSysApp has stored true.
        return sp.getBoolean(userId + "_isSysApp", false);
    }

    /**
     * 清除手势密码
     * @param context
     */
    public static void clearData(Context context) {
        if(context != null) {
            SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
            // Removes every entry in the file, including passwords, counts and the lock user. The
            // timer and launcher flags are then set back to true, so after clearing, isOpenTimer
            // and getLockLauncher both return true.
            sp.edit().clear().commit();
            saveOpenTimer(context, true);
            saveLockLauncher(context, true);
        }
    }
}
