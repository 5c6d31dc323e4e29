/*
 * Persists the client's state in one private SharedPreferences file, named by
 * ICOLLEAGUE2_CACHE_JQ, through a lazily created singleton. Callers get the instance from
 * getInstance and must call init with a Context before using it. Until then, many accessors fall
 * back to "", false or 0 and drop writes, while others use the context directly. Each setter
 * writes a single key with commit(). Some keys append a user id, chat id or app version name, so
 * separate users or versions keep separate values in the same file.
 */
package com.velnevik.icolleague2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class CacheUtil {
	/**
	 * Name of the single preferences file that every accessor opens. Changing it would make reads
	 * open a different, empty file, leaving earlier values unread.
	 */
	public static final String ICOLLEAGUE2_CACHE_JQ = "iColleague2_cache.jq";

	/**
	 * Created lazily by getInstance, which then returns this same object to each later caller.
	 */
	private static CacheUtil instance;

	/**
	 * Set by init and used to open the preferences file on every call. It stays null until init
	 * runs, and that is what the context checks below test for.
	 */
	protected Context context;

	/**
	 * Protected, so callers outside the package get the shared object through getInstance instead
	 * of building their own.
	 */
	protected CacheUtil() {
	}

	/**
	 * Synchronized so the null check and the assignment run under the class lock, and two threads
	 * calling at the same moment cannot each create an instance.
	 */
	public synchronized static CacheUtil getInstance() {
		if (instance == null) {
			instance = new CacheUtil();
		}
		return instance;
	}

	/**
	 * Must run before the accessors do anything useful. A later call replaces the stored context,
	 * and all reads and writes then go through the new one.
	 */
	public void init(Context context) {
		this.context = context;
	}

	/**
	 * Generic string write under a key the caller chooses. It shares the file with the named keys
	 * below, so passing a key such as "token" here would overwrite the login token.
	 */
	public void saveAppData(String key, String value) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			// commit() writes synchronously and returns a success flag, which is ignored here and
			// in each other write in this class.
			sp.edit().putString(key, value).commit();
		}
	}

	public String getAppData(String key) {
		// Returns "" both when init has not run and when the key was never stored, so a caller
		// cannot tell the two cases apart.
		return context == null ? "" : context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE).getString(key, "");
	}

	public void setUserName(String userName) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			sp.edit().putString("userName", userName).commit();
		}
	}

	public String getUserName() {
		return context == null ? "" : context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE).getString(
				"userName", "");
	}

	public void setPmdMd5Data(String md5Data) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			sp.edit().putString("Md5Data", md5Data).commit();
		}
	}

	/**
	 * The fallback here is the four-character text "null", not an empty string, so a caller
	 * checking for an unset hash must compare against that text.
	 */
	public String getPmdMd5Data() {
		return context == null ? "" : context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE).getString("Md5Data",
				"null");
	}

	public void setChineseName(String chineseName) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			sp.edit().putString("ChineseName", chineseName).commit();
		}
	}

	/**
	 * Stored and returned as a string rather than a boolean, so callers compare against whatever
	 * text they passed to setIsCarch.
	 */
	public String getIsCarch() {
		return context == null ? "" : context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE).getString(
				"ISCarch", "");
	}

	public void setIsCarch(String bool) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			sp.edit().putString("ISCarch", bool).commit();
		}
	}

	public String getChineseName() {
		return context == null ? "" : context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE).getString(
				"ChineseName", "");
	}

	public void setSession(String session) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			sp.edit().putString("Session", session).commit();
		}
	}

	public String getSession() {
		return context == null ? "" : context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE).getString(
				"Session", "");
	}

	public void setTodoList(String json) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			sp.edit().putString("todolist", json).commit();
		}
	}

	public String getTodoList() {
		return context == null ? "" : context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE).getString(
				"todolist", "");
	}

	public void setUserId(String userId) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			sp.edit().putString("userId", userId).commit();
		}
	}

	/**
	 * Static and takes its own Context, so it works before init. ctx is dereferenced directly and
	 * must be non-null. Returns false until a value has been stored.
	 */
	public static boolean isRemenberPwd(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ,
				Context.MODE_PRIVATE);
		return sp.getBoolean("remenber_password", false);
	}

	public static void setRemenberPwd(Context ctx, boolean bool) {
		SharedPreferences sp = ctx.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ,
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("remenber_password", bool).commit();
	}

	/**
	 * The key is scoped to the current user through getUserId, read from the same file. For a
	 * stored id "42" the key is "applist_42"; with no id stored it is just "applist_". setAppList
	 * must run under the same stored id for its value to be read back here.
	 */
	public String getAppList() {
		if (context == null)
			return "";
		else {
			String uid = CacheUtil.getInstance().getUserId();
			SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ,
					Context.MODE_PRIVATE);
			return sp.getString("applist_" + uid, "");
		}
	}

	/**
	 * Uses the same per-user scheme as getAppList but with the prefix "attention_applist_", so the
	 * two lists never share a key.
	 */
	public void setAttentionAppList(String list) {
		if (context != null) {
			String uid = CacheUtil.getInstance().getUserId();
			SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ,
					Context.MODE_PRIVATE);
			sp.edit().putString("attention_applist_" + uid, list).commit();
		}
	}

	public String getAttentionAppList() {
		if (context == null)
			return "";
		else {
			String uid = CacheUtil.getInstance().getUserId();
			SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ,
					Context.MODE_PRIVATE);
			return sp.getString("attention_applist_" + uid, "");
		}
	}

	public void setAppList(String list) {
		if (context != null) {
			String uid = CacheUtil.getInstance().getUserId();
			SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ,
					Context.MODE_PRIVATE);
			sp.edit().putString("applist_" + uid, list).commit();
		}
	}

	public String getUserId() {
		return context == null ? "" : context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE).getString("userId",
				"");
	}

	public void setPwd(String pwd) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			// The password is stored only in the form that JQEncrypt.encrypt returns. getPwd
			// reverses it with JQEncrypt.decrypt, so the two must stay in step.
			sp.edit().putString("password", JQEncrypt.encrypt(pwd)).commit();
		}
	}

	public String getPwd() {
		String r = "";
		if (context == null)
			return r;
		else {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			// If decrypt throws, the stack trace is printed and r keeps its initial "", so the
			// caller sees the same result as when no password is saved.
			try {
				r = JQEncrypt.decrypt(sp.getString("password", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return r;
	}

	public String getToken() {
		return context == null ? "" : context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE).getString("token",
				"");
	}

	public void setToken(String token) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			sp.edit().putString("token", token).commit();
		}
	}

	/**
	 * Uses its parameter, which shadows the field, so a token can be saved before init runs. It
	 * writes the same "token" key as the one-argument version.
	 */
	public void setToken(Context context, String token) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			sp.edit().putString("token", token).commit();
		}
	}

	/**
	 * Writes "" instead of removing the key. getToken then returns "" and isLogin reports false.
	 */
	public void clearToken() {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			sp.edit().putString("token", "").commit();
		}
	}

	/**
	 * Like clearToken, this leaves the key present with an empty value, so getDBName returns "".
	 */
	public void clearDBName() {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			sp.edit().putString("DBName", "").commit();
		}
	}

	public void setDBName(String DBName) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			sp.edit().putString("DBName", DBName).commit();
		}
	}

	public String getDBName() {
		return context == null ? "" : context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE).getString("DBName",
				"");
	}

	public void setNewCommon(String unid) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			sp.edit().putString("addUnid", unid).commit();
		}
	}

	public String getNewCommon() {
		return context == null ? "" : context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE).getString(
				"addUnid", "");
	}

	public void setRemoveCommon(String addUnid) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			sp.edit().putString("REMOVE_COMMON", addUnid)
					.commit();
		}
	}

	public String getRemoveCommon() {
		return context == null ? "" : context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE).getString(
				"REMOVE_COMMON", "");
	}

	/**
	 * Login state comes only from the stored token. TextUtils.isEmpty treats null and "" as empty,
	 * so a missing token, an uninitialised context (getToken returns "") or a call to clearToken
	 * all give false.
	 */
	public boolean isLogin() {
		String token = getToken();
		if (TextUtils.isEmpty(token)) {
			return false;
		}
		return true;
	}

	public boolean isNetWorkAvailable() {
		return context != null ? context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE).getBoolean(
				"is_network_available", false) : false;
	}

	public void setNetWorkAvailable(boolean isAvailable) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			sp.edit().putBoolean("is_network_available", isAvailable).commit();
		}
	}

	/**
	 * Like several accessors below, this has no context check, so init must have run first or the
	 * call throws NullPointerException.
	 */
	public void setCountDown(boolean isCountDown) {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		sp.edit().putBoolean("count_down", isCountDown).commit();
	}

	public boolean isCountDown() {
		return context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ,
				Context.MODE_PRIVATE).getBoolean("count_down", false);
	}

	public void saveLastSpx(String spxPath) {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		sp.edit().putString("spx", spxPath).commit();
	}

	public String getLasgSpx() {
		return context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ,
				Context.MODE_PRIVATE).getString("spx", "");
	}

	public void savePicName(String picName) {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		sp.edit().putString("picName", picName).commit();
	}

	public String getPicName() {
		return context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ,
				Context.MODE_PRIVATE).getString("picName", "");
	}

	public void saveVideoFileName(String videoFileName) {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		sp.edit().putString("video_file_name", videoFileName).commit();
	}

	public String getVideoFileName() {
		return context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ,
				Context.MODE_PRIVATE).getString("video_file_name", "");
	}

	public boolean isVoiceTooShort() {
		return context != null ? context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE).getBoolean(
				"is_voice_too_short", false) : false;
	}

	public void setVoiceTooShort(boolean isTooShort) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			sp.edit().putBoolean("is_voice_too_short", isTooShort).commit();
		}
	}

	/**
	 * true: 蓝色 false:绿色
	 * 
	 * @param isBlue
	 */
	public void saveSkinColor(boolean isBlue, String userId) {
		// Stored under the fixed key "mine_skin_color". getSkinColor returns false, meaning green
		// per the note above, when nothing has been saved.
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		sp.edit().putBoolean("mine_skin_color", isBlue).commit();
	}

	public boolean getSkinColor(String userId) {
		return context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ,
				Context.MODE_PRIVATE).getBoolean("mine_skin_color", false);
	}

	/**
	 * 保存pin开关状态,true:开,false:关
	 * 
	 * @param isPinOn
	 * @param userId
	 */
	public void savePinState(boolean isPinOn, String userId) {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		sp.edit().putBoolean("mine_pin_state", isPinOn).commit();
	}

	/**
	 * Defaults to true, so the pin switch reads as on until savePinState stores false.
	 */
	public boolean getPinState(String userId) {
		return context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ,
				Context.MODE_PRIVATE).getBoolean("mine_pin_state", true);
	}

	/**
	 * Read-and-clear: the stored flag is returned once and then reset to false. For example, after
	 * setChangeApp(true), the first isChangeApp() returns true and the second returns false.
	 */
	public Boolean isChangeApp() {
		if (context == null) {
			return false;
		} else {
			boolean isChangeApp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE).getBoolean(
					"isChangeApp", false);
			// The reset comes after the read, so the value returned is the one that was stored,
			// not the cleared one.
			setChangeApp(false);
			return isChangeApp;
		}
	}

	public void setChangeApp(boolean bool) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			sp.edit().putBoolean("isChangeApp", bool).commit();
		}
	}

	/***
	 * 设置字体大小
	 * 
	 * @param userId
	 * @param textSize
	 */
	public void setTextSize(String userId, float textSize) {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		// One key per user. For example, userId "7" gives "text_size_7". getTextSize falls back to
		// 16 for a user with no saved size.
		sp.edit().putFloat("text_size_" + userId, textSize).commit();
	}

	/***
	 * 获取字体大小
	 * 
	 * @param userId
	 */
	public float getTextSize(String userId) {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		return sp.getFloat("text_size_" + userId, 16);
	}

	/***
	 * 是否为第一次启动(按版本查询)
	 * 
	 * @param isFirstUse
	 */
	public void setIsFirstUse(boolean isFirstUse) {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		// The key includes the version name from PackageUtils.getVersionName, so each app version
		// has its own flag.
		sp.edit().putBoolean(
				"is_first_use_" + PackageUtils.getVersionName(context),
				isFirstUse).commit();
	}

	/***
	 * 获取是否为第一次启动(按版本查询)
	 */
	public boolean getIsFirstUse() {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		// Defaults to true, so a version counts as a first launch until setIsFirstUse(false) has
		// stored a value for it.
		return sp.getBoolean(
				"is_first_use_" + PackageUtils.getVersionName(context), true);
	}

	/***
	 * 保存注册设备生成的token
	 * 
	 * @param userId
	 * @param deviceToken
	 */
	public void setDeviceToken(String userId, String deviceToken) {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		// One key per user. For example, userId "7" is stored under "device_token_7", and
		// getDeviceToken returns "" for a user with none saved.
		sp.edit().putString("device_token_" + userId, deviceToken).commit();
	}

	public String getDeviceToken(String userId) {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		return sp.getString("device_token_" + userId, "");
	}

	public long getXmasLastLoginTime() {
		// Returns 0 both when init has not run and when no time was ever stored.
		return context != null ? context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE).getLong(
				"xmas_last_login_time", 0) : 0;
	}

	public void setXmasLastLoginTime(long time) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			sp.edit().putLong("xmas_last_login_time", time).commit();
		}
	}

	/**
	 * 保存推送状态
	 * 
	 * @param userId
	 * @param isPushOn
	 */
	public void savePushState(String userId, boolean isPushOn) {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		// One key per user. getPushState returns false when that user has no saved state, so push
		// reads as off by default.
		sp.edit().putBoolean("mine_push_state_" + userId, isPushOn).commit();
	}

	/**
	 * 获取推送开关状态
	 * 
	 * @param userId
	 */
	public boolean getPushState(String userId) {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		return sp.getBoolean("mine_push_state_" + userId, false);
	}

	/**
	 * 保存topItem未读数目
	 * 
	 * @param unReadCount
	 */
	public void setTopItemUnReadCount(int unReadCount) {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		sp.edit().putInt("TOP_ITEM_UNREAD_COUNT", unReadCount).commit();
	}

	/**
	 * 获取topItem未读数目
	 */
	public int getTopItemUnReadCount() {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		return sp.getInt("TOP_ITEM_UNREAD_COUNT", 0);
	}

	/**
	 * 保存待办的数目
	 * 
	 * @param todoCount
	 */
	public void setTodoCount(int todoCount) {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		sp.edit().putInt("TODO_COUNT", todoCount).commit();
	}

	/**
	 * 获取待办的数目
	 * 
	 */
	public int getTodoCount() {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		return sp.getInt("TODO_COUNT", 0);
	}

	/**
	 * 保存邮件的未读数目
	 * 
	 * @param mailUnRead
	 */
	public void setMailUnread(int mailUnRead) {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		sp.edit().putInt("MAIL_UNREAD", mailUnRead).commit();
	}

	/**
	 * 获取邮件的未读数目
	 * 
	 */
	public int getMailUnread() {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		return sp.getInt("MAIL_UNREAD", 0);
	}

	/**
	 * 保存待办地址
	 * 
	 */
	public void setTodoUrl(String url) {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		sp.edit().putString("TODO_URL", url).commit();
	}

	/**
	 * 获取待办地址
	 * 
	 */
	public String getTodoUrl() {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		return sp.getString("TODO_URL", "");
	}

	/**
	 * 设置声音开关
	 * 
	 * @param flag
	 *            1打开 0关闭
	 */
	public void setSound(String flag) {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		sp.edit().putString("isOpenSound", flag).commit();
	}

	/**
	 * 获取声音开关
	 */
	public String getSound() {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		// Returns "1" when unset, so sound counts as on until setSound stores "0".
		return sp.getString("isOpenSound", "1");
	}

	/**
	 * 设置振动开关
	 * 
	 * @param flag
	 *            1打开 0关闭
	 */
	public void setVibration(String flag) {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		sp.edit().putString("isOpenVibration", flag).commit();
	}

	/**
	 * 获取振动开关
	 */
	public String getVibration() {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		// Like getSound, this defaults to "1", so vibration counts as on until it is switched off.
		return sp.getString("isOpenVibration", "1");
	}

	/***
	 * 设置邮件详情字体大小
	 * 
	 * @param userId
	 * @param textSize
	 */
	public void setMailDetailTextSize(String userId, float textSize) {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		// Uses a per-user key separate from "text_size_", so the mail detail size and the general
		// text size change independently.
		sp.edit().putFloat("mail_detail_text_size_" + userId, textSize)
				.commit();
	}

	/***
	 * 获取邮件详情字体大小
	 * 
	 * @param userId
	 */
	public float getMailDetailTextSize(String userId) {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		// Falls back to 16 for a user with no saved mail detail size.
		return sp.getFloat("mail_detail_text_size_" + userId, 16);
	}

	/***
	 * 是否存在新常用应用
	 * 
	 * @param hasFav
	 */
	public void hasNewCommon(boolean hasFav) {
		// This setter and the getter below share the name hasNewCommon and differ only by
		// parameter. Both use the key "HAS_NEWCOMMON", which defaults to false.
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		sp.edit().putBoolean("HAS_NEWCOMMON", hasFav).commit();
	}

	/***
	 * 是否存在新常用应用
	 */
	public boolean hasNewCommon() {
		return context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ,
				Context.MODE_PRIVATE).getBoolean("HAS_NEWCOMMON", false);
	}

	/**
	 * 设置相机拍照保存路径
	 * 
	 */
	public void setCameraPhotoPath(String photoPath) {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		sp.edit().putString("camera_photo_path", photoPath).commit();
	}

	/**
	 * 获取相机拍照保存路径
	 * 
	 */
	public String getCameraPhotoPath() {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		return sp.getString("camera_photo_path", "");
	}

	/**
	 * 设置应用消息聊天室红点
	 * 
	 * @param flag
	 *            true有红点 false无红点
	 */
	public void setAppMsgChatRoomRedDot(boolean flag) {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		sp.edit().putBoolean("app_msg_chat_room_red_dot", flag).commit();
	}

	/**
	 * 获取应用消息聊天室红点
	 * 
	 */
	public boolean getAppMsgChatRoomRedDot() {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		return sp.getBoolean("app_msg_chat_room_red_dot", false);
	}

	/**
	 * 设置应用消息聊天室模式
	 * 
	 * @param mode
	 *            应用消息聊天室模式
	 */
	public void setAppMsgChatRoomMode(int mode) {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		sp.edit().putInt("app_msg_chat_room_mode", mode).commit();
	}

	/**
	 * 获取应用消息聊天室模式
	 * 
	 */
	public int getAppMsgChatRoomMode() {
		SharedPreferences sp = context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
		// Returns 2 when no mode has been saved.
		return sp.getInt("app_msg_chat_room_mode", 2);
	}

	/**
	 * Behaves the same as saveAppData: it writes to the same file, so a caller-chosen key can
	 * overwrite a named one.
	 */
	public void setValueByKey(String key, String value) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			sp.edit().putString(key, value).commit();
		}
	}

	public String getValueByKey(String key) {
		return context == null ? "" : context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * 设置最后删除内容的时间
	 * 
	 * @param chatId
	 * @param value
	 */
	public void setLastChatRoomOperateTime(String chatId, long value) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			// One key per chat. For example, chatId "abc" is stored under "last_delete_time_abc".
			sp.edit().putLong("last_delete_time_" + chatId, value).commit();
		}
	}

	/**
	 * 获取最后删除内容的时间
	 * 
	 * @param chatId
	 */
	public long getLastChatRoomOperateTime(String chatId) {
		// Starts at 0, so both an uninitialised context and a chat with no saved time return 0.
		long lastTime = 0;
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			lastTime = sp.getLong("last_delete_time_" + chatId, 0);
		}
		return lastTime;
	}

	/**
	 * 消息页面未读数目,用于显示主页小红点数目
	 * 
	 * @param count
	 */
	public void setMessageUnReadCount(String count) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			// The count is stored as text, and the getter returns "" rather than "0" when nothing
			// has been saved.
			sp.edit().putString("message_unread_count", count).commit();
		}
	}

	/**
	 * 消息页面未读数目,用于显示主页小红点数目
	 * 
	 * @return
	 */
	public String getMessageUnReadCount() {
		return context == null ? "" : context.getSharedPreferences(
				ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE).getString(
				"message_unread_count", "");
	}

	public void clearData() {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
			// clear() removes every key in the file, including the token, password, per-user lists
			// and every version's first-use flag.
			sp.edit().clear().commit();
			// Rewrites the current version's first-use flag as false right after the wipe, so
			// getIsFirstUse does not fall back to true on the next launch. It goes through
			// getInstance, which is this object whenever the caller obtained it from getInstance.
			CacheUtil.getInstance().setIsFirstUse(false);
		}
	}

}
