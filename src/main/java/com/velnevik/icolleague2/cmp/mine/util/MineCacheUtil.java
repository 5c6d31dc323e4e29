/*
 * Lazily created singleton on CacheUtil that reads and writes one string, the mine_air_station
 * entry in the iColleague2_cache.jq preferences; reads give an empty string and writes do nothing
 * while no context is set.
 */
package com.velnevik.icolleague2.cmp.mine.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.CacheUtil;

/**
 * 缓存工具类
 */

public class MineCacheUtil extends CacheUtil {
	protected MineCacheUtil() {
	}

	private static MineCacheUtil shInstance;

	public synchronized static MineCacheUtil getInstance() {
		if (shInstance == null) {
			shInstance = new MineCacheUtil();
		}
		// Initializes with ICContext's Android context whenever the instance still has none, not
		// only when it is first created.
		if (shInstance.context == null) {
			shInstance.init(ICContext.getInstance().getAndroidContext());
		}
		return shInstance;
	}

	public String getAirStation () {
		String mineAirStation = "";
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences("iColleague2_cache.jq", Context.MODE_PRIVATE);
			mineAirStation = sp.getString("mine_air_station", "");
		}
		return mineAirStation;
	}

	public void setAirStation (String type) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences("iColleague2_cache.jq", Context.MODE_PRIVATE);
			// commit writes synchronously, so the caller waits until the value is stored.
			sp.edit().putString("mine_air_station", type).commit();
		}
	}
}
