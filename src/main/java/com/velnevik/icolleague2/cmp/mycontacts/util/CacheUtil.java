/*
 * Persists small pieces of app state as key/value entries in a private SharedPreferences file
 * named by CACHE_JQ. This state includes the login token and credentials, first-login and
 * first-boot flags, network status, version strings, URLs and per-user switches. Per-user
 * first-login flags live in a second file whose name adds a "pin_" prefix. Every method is static
 * and opens the preferences from the Context it is given, so the class itself holds no state. Each
 * write uses commit(), and each getter returns a default when its key is absent. Some keys are
 * built from a user id or name, so the same id must be passed when saving and reading.
 */
package com.velnevik.icolleague2.cmp.mycontacts.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class CacheUtil {

    /**
     * Name of the preferences file that every method here uses, except the first-login flag
     * methods, which use "pin_" plus this name.
     */
    private static final String CACHE_JQ = "cache.jq";

    public static void saveLastSpx(Context ctx, String spxPath) {
        SharedPreferences pref = ctx.getSharedPreferences(CACHE_JQ, Context.MODE_PRIVATE);
        // commit() writes to disk before returning, so this blocks the calling thread briefly, and
        // its boolean success result is ignored.
        pref.edit().putString("spx", spxPath).commit();
    }

    public static String getLasgSpx(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(CACHE_JQ, Context.MODE_PRIVATE);
        // Gives "" until saveLastSpx has stored a path.
        return pref.getString("spx", "");
    }

    public static void savePicName(Context ctx, String picName) {
        SharedPreferences pref = ctx.getSharedPreferences(CACHE_JQ, Context.MODE_PRIVATE);
        // Any earlier name is replaced; getPicName returns "" until the first call here.
        pref.edit().putString("picName", picName).commit();
    }

    public static String getPicName(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(CACHE_JQ, Context.MODE_PRIVATE);
        return pref.getString("picName", "");
    }

    /**
     * 保存部门id
     *
     * @param ctx
     * @param picName
     */
    public static void saveParentId(Context ctx, String picName) {
        SharedPreferences pref = ctx.getSharedPreferences(CACHE_JQ, Context.MODE_PRIVATE);
        // The value goes under "parentId" and is read back by getParentId, which gives "" when
        // nothing is stored.
        pref.edit().putString("parentId", picName).commit();
    }

    public static String getParentId(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(CACHE_JQ, Context.MODE_PRIVATE);
        return pref.getString("parentId", "");
    }

    /**
     * 保存倒计时状态
     */
    public static void setCountDown(Context ctx, boolean isCountDown) {
        SharedPreferences pref = ctx.getSharedPreferences(CACHE_JQ, Context.MODE_PRIVATE);
        // Stored under "count_down"; isCountDown reads false until the first call here.
        pref.edit().putBoolean("count_down", isCountDown).commit();
    }

    public static boolean isCountDown(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(CACHE_JQ, Context.MODE_PRIVATE);
        return pref.getBoolean("count_down", false);
    }

    public static String getToken(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(CACHE_JQ, Context.MODE_PRIVATE);
        // This is the token isLogin checks. It reads "" both when no token was ever set and after
        // clearToken.
        return pref.getString("token", "");
    }

    public static void setToken(String toke, Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(CACHE_JQ, Context.MODE_PRIVATE);
        // Passing null to putString removes the key, after which getToken falls back to "".
        pref.edit().putString("token", toke).commit();
    }

    public static void clearToken(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(CACHE_JQ, Context.MODE_PRIVATE);
        // Writes an empty string instead of removing the key, so getToken returns "" and isLogin
        // turns false, just as if no token had been saved.
        pref.edit().putString("token", "").commit();
    }

    public static String getXUserName(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(CACHE_JQ, Context.MODE_PRIVATE);
        // This stored name also prefixes the key used by saveLastRefreshTime and
        // getLastRefreshTime.
        return pref.getString("x_user_name", "");
    }

    public static void setXUserName(String userName, Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(CACHE_JQ, Context.MODE_PRIVATE);
        pref.edit().putString("x_user_name", userName).commit();
    }

    public static String getXPassWord(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(CACHE_JQ, Context.MODE_PRIVATE);
        // The password is kept under its own key, and clearXUserName leaves it untouched.
        return pref.getString("x_password", "");
    }

    public static void setXPassWord(String password, Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(CACHE_JQ, Context.MODE_PRIVATE);
        pref.edit().putString("x_password", password).commit();
    }

    public static void clearXUserName(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(CACHE_JQ, Context.MODE_PRIVATE);
        // Blanks only the user name. The token and password keep their values, and later
        // refresh-time reads use the key with an empty name prefix.
        pref.edit().putString("x_user_name", "").commit();
    }

    public static boolean isLogin(Context ctx) {
        String token = getToken(ctx);
        // Login state here means only that a non-empty token is stored: "" after clearToken gives
        // false, and any other text gives true without further checks.
        if (TextUtils.isEmpty(token)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 是否记住用户
     *
     * @param ctx
     * @param isRemember
     */
    public static void setRememberCache(Context ctx, boolean isRemember) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(
                CACHE_JQ, ctx.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("isRememberUser", isRemember).commit();
    }

    public static boolean getRememberCache(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(
                CACHE_JQ, ctx.MODE_PRIVATE);
        // Reads false when the flag was never stored.
        return sharedPreferences.getBoolean("isRememberUser", false);
    }

    public static void putFirstLoginFlag(Context context, boolean isFirstLogin) {
        // A null Context makes this a no-op, while isFirstLoginFlag has no such guard and would
        // throw NullPointerException on null.
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("isFirstLoginAction", isFirstLogin).commit();
    }

    public static boolean isFirstLoginFlag(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        // Defaults to true, so a device that never stored the flag counts as a first login.
        return sharedPreferences.getBoolean("isFirstLoginAction", true);
    }

    public static void setFirstBoot(Context ctx, String userId, boolean isFirstBoot) {
        SharedPreferences pref = ctx.getSharedPreferences(CACHE_JQ, Context.MODE_PRIVATE);
        // The key joins the user id and a suffix, so each user has their own flag. For example, id
        // "42" gives "42_emm_first_boot", and a null id puts the text "null" into the key.
        pref.edit().putBoolean(userId + "_emm_first_boot", isFirstBoot).commit();
    }

    public static boolean isFirstBoot(Context ctx, String userId) {
        SharedPreferences pref = ctx.getSharedPreferences(CACHE_JQ, Context.MODE_PRIVATE);
        // Reads the same per-user key and stays true until setFirstBoot stores false for that id.
        return pref.getBoolean(userId + "_emm_first_boot", true);
    }

    public static boolean isUserFirstLogin(Context context, String userid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "pin_" + CACHE_JQ, context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(userid, true);
    }

    public static void putUserFirstLoginFlag(Context context, String userid, boolean isFirstLogin) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "pin_" + CACHE_JQ, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // SharedPreferences applies clear() before the put in the same commit, so the file keeps
        // only this user's flag. Every other user's flag falls back to the default true.
        editor.clear();
        editor.putBoolean(userid, isFirstLogin).commit();
    }

    public static void clearFirstLoginFlag(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "pin_" + CACHE_JQ, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Empties the whole "pin_" file, so isUserFirstLogin returns true for every id afterwards.
        editor.clear().commit();
    }

    public static void putJumpFlag(Context context, boolean isJumpFlag) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        // isJumpFlag reads false until a value is stored here; a null context skips the write.
        sharedPreferences.edit().putBoolean("isJump", isJumpFlag).commit();
    }

    public static boolean isJumpFlag(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isJump", false);
    }



    public static void putCurrentChatRoomId(Context context, String chatRoomId){
        if(context == null){
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(CACHE_JQ, context.MODE_PRIVATE);
        // A null context is ignored above, but getCurrrentChatRoomId has no such check.
        sharedPreferences.edit().putString("chatIdAction", chatRoomId).commit();
    }

    public static String getCurrrentChatRoomId(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(CACHE_JQ,
                context.MODE_PRIVATE);
        // The text "-1", not an empty string, is what comes back when no chat room id was stored.
        return sharedPreferences.getString("chatIdAction", "-1");
    }


    public static void putNetType(Context context, int netType) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CACHE_JQ,
                context.MODE_PRIVATE);
        // Unlike most setters here, a null context is not checked and would throw.
        sharedPreferences.edit().putInt("net_type", netType).commit();
    }

    public static int getLastNetType(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CACHE_JQ,
                context.MODE_PRIVATE);
        // Returns -1 when no network type was ever stored.
        return sharedPreferences.getInt("net_type", -1);
    }

    public static void putConnectIsAvailable(Context context, boolean isAvilable) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        // Stored under "isAvailable"; getConnectIsAvailable reads false until this runs.
        sharedPreferences.edit().putBoolean("isAvailable", isAvilable).commit();
    }

    public static boolean getConnectIsAvailable(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isAvailable", false);
    }


    public static void putWebUrl(Context context, String weburl) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        sharedPreferences.edit().putString("weburl", weburl).commit();
    }

    public static String getWebUrl(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        // When nothing is stored, a built-in default address is returned rather than an empty
        // string.
        return sharedPreferences.getString("weburl", "http://www.portal.example");
    }

    public static void putImgUrl(Context context, String imgurl) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        sharedPreferences.edit().putString("imgurl", imgurl).commit();
    }

    public static String getImgUrl(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        // Unlike getWebUrl, this falls back to an empty string.
        return sharedPreferences.getString("imgurl", "");
    }

    public static void putWebDescription(Context context, String webDescription) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        sharedPreferences.edit().putString("webdescription", webDescription).commit();
    }

    public static String getWebDescription(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        // Falls back to a fixed Chinese description when nothing is stored.
        return sharedPreferences.getString("webdescription", "我的同事");
    }

    /**
     * 获取基线应用列表版本信息
     *
     * @param context
     * @return
     */
    public static String getBaseAppListVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        // Returns "" when no base list version was saved.
        return sharedPreferences.getString("baseVersionCode", "");
    }

    /**
     * 保存基线应用列表版本信息
     *
     * @param context
     * @param versionName
     */
    public static void saveBaseAppListVersion(String versionName, Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        // A null context skips the write, so getBaseAppListVersion keeps returning the old value.
        sharedPreferences.edit().putString("baseVersionCode", versionName).commit();
    }

    /**
     * 获取单个应用版本信息
     *
     * @param context
     * @return
     */
    public static String getAppVersion(Context context, String appInstanceCode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        // The key is the instance code plus "_version", so "abc" gives "abc_version". Unlike the
        // other version getters, the default here is "0", not "".
        return sharedPreferences.getString(appInstanceCode + "_version", "0");
    }

    /**
     * 保存单个应用的版本信息
     *
     * @param context
     * @param appInstanceCode
     */
    public static void saveAppVersion(Context context, String version, String appInstanceCode) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        // Writes the same key shape that getAppVersion reads; note the argument order is context,
        // version, then code.
        sharedPreferences.edit().putString(appInstanceCode + "_version", version).commit();
    }

    /**
     * 保存门户版本信息
     *
     * @param context
     * @param versionName
     */
    public static void savePortalVersion(Context context, String versionName) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        // Kept under "portal_version"; getPortalVersion returns "" until this has run.
        sharedPreferences.edit().putString("portal_version", versionName).commit();
    }

    /**
     * 获取门户版本信息
     *
     * @param context
     * @return
     */
    public static String getPortalVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        return sharedPreferences.getString("portal_version", "");
    }

    /**
     * 保存上次刷新门户的时间
     * @param context
     * @param time
     */
    public static void saveLastRefreshTime(Context context, long time){
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        // The key is prefixed with the stored user name, so "u1" gives "u1_last_refresh_time".
        // With no stored name the key is just "_last_refresh_time", so times are kept per login
        // name.
        String userName = CacheUtil.getXUserName(context);
        sharedPreferences.edit().putLong(userName + "_last_refresh_time", time).commit();
    }

    public static long getLastRefreshTime(Context context){
        if (context == null) {
            // A null context, and also a missing stored time below, yield the current time, so any
            // elapsed time computed from it comes out near zero.
            return System.currentTimeMillis();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        String userName = CacheUtil.getXUserName(context);
        // The time is read under the user name current now. If setXUserName changed the name since
        // the save, the earlier time is not found and the default applies.
        return sharedPreferences.getLong(userName + "_last_refresh_time", System.currentTimeMillis());
    }

    public static void saveLightUrl(Context context, String lightUrl){
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        // A null context skips the write; getLightUrl then keeps its previous value or default.
        sharedPreferences.edit().putString("light_url", lightUrl).commit();
    }

    public static String getLightUrl(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        // When nothing is stored, a built-in default address is returned.
        return sharedPreferences.getString("light_url", "http://203.0.113.10:28894/meet2/index.html");
    }


    /**
     * 保存打开app开关状态
     *
     * @param context
     * @param isOpen
     */
    public static void setOpenConfig(Context context, boolean isOpen) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        // Stored under "openConfig"; isOpenConfig reads false until this is called.
        sharedPreferences.edit().putBoolean("openConfig", isOpen).commit();
    }

    /**
     * 获取打开app状态开关
     *
     * @param context
     * @return
     */
    public static boolean isOpenConfig(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("openConfig", false);
    }

    /**
     * 保存message通知开关状态
     *
     * @param context
     * @param isOpen
     * @param userName
     */
    public static void setOpenMessage(Context context, boolean isOpen, String userName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        // The key is "openMessage_" plus the user name, for example "openMessage_u1", so each user
        // has their own switch.
        sharedPreferences.edit().putBoolean("openMessage_" + userName, isOpen).commit();
    }

    /**
     * 获取message通知开关
     *
     * @param context
     * @param userName
     * @return
     */
    public static boolean isOpenMessage(Context context, String userName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        // Reads true until a false value has been stored for this user name.
        return sharedPreferences.getBoolean("openMessage_" + userName, true);
    }

    /**
     * 保存联系人开关状态
     *
     * @param context
     * @param isOpen
     * @param userName
     */
    public static void setOpenContact(Context context, boolean isOpen, String userName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        // The per-user key is "openContact_" plus the name, the same pattern as the message
        // switch.
        sharedPreferences.edit().putBoolean("openContact_" + userName, isOpen).commit();
    }

    /**
     * 获取联系人开关状态
     *
     * @param context
     * @param userName
     * @return
     */
    public static boolean isOpenContact(Context context, String userName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        // Defaults to true for any user name with no stored value.
        return sharedPreferences.getBoolean("openContact_" + userName, true);
    }

    /**
     * 保存文件助手开关状态
     *
     * @param context
     * @param isOpen
     * @param userName
     */
    public static void setOpenFile(Context context, boolean isOpen, String userName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        // The per-user key is "openFile_" plus the name; a null name becomes "openFile_null".
        sharedPreferences.edit().putBoolean("openFile_" + userName, isOpen).commit();
    }

    /**
     * 获取文件助手开关
     *
     * @param context
     * @param userName
     * @return
     */
    public static boolean isOpenFile(Context context, String userName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        // Defaults to true when nothing is stored for this name.
        return sharedPreferences.getBoolean("openFile_" + userName, true);
    }

    /**
     * 保存消息推送铃声开关
     *
     * @param context
     * @param isOpen
     * @param userName
     */
    public static void setOpenPushRing(Context context, boolean isOpen, String userName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        // The per-user key is "openPushRing_" plus the name.
        sharedPreferences.edit().putBoolean("openPushRing_" + userName, isOpen).commit();
    }


    /**
     * 返回推送铃声开关
     *
     * @param context
     * @param userName
     * @return
     */
    public static boolean isPushRingOpen(Context context, String userName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CACHE_JQ, context.MODE_PRIVATE);
        // Unlike the other per-user switches, this one defaults to false.
        return sharedPreferences.getBoolean("openPushRing_" + userName, false);
    }
}
