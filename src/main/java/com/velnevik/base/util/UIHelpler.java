/*
 * Wraps SharedPreferences to read, write and remove string and boolean values in named private
 * files, and maps resource names to IDs by reflection. Each call reopens the file by name, so
 * nothing is cached between calls, and writes are committed synchronously before returning. The ID
 * lookups log failures and return a partial map or 0 instead of throwing.
 */
package com.velnevik.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class UIHelpler {
	private static final Logger logger = Logger.getLogger(UIHelpler.class);

	/**
	 * 清除指定的记录
	 * 
	 * @param edit
	 * @param name
	 */
	public static void clearRecord(Editor edit, String name) {
		edit.remove(name);
		edit.commit();
	}

	/**
	 * 查看某条具体的记录信息
	 * 
	 * @param mContext
	 * @param name
	 * @param type
	 * @return
	 */
	public static String getRecord(Context mContext, String name, String type, String... val) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
		String temp = "";
		// The first optional argument is the fallback returned when the key is absent; with none
		// given, an empty string is returned.
		if (val.length > 0) {
			temp = val[0];
		}
		return sPreferences.getString(type, temp);
	}

	public static Editor getEditor(Context mContext, String name) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
		return sPreferences.edit();
	}

	/**
	 * 保存一条字符串记录
	 * 
	 * @param mContext
	 * @param name
	 * @param type
	 * @param val
	 * @return
	 */
	public static Editor addSetting(Context mContext, String name, String type, String val) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);

		Editor editor = UIHelpler.getEditor(mContext, name);

		editor.putString(type, val);
		editor.commit();
		// The returned Editor is a new one with no pending changes; the value was already
		// committed through the editor above.
		return sPreferences.edit();
	}

	public static boolean getBooleanRecord(Context mContext, String tableName, String textName, boolean... val) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(tableName, Context.MODE_PRIVATE);
		// With no fallback passed, a missing flag reads as true.
		boolean temp = true;
		if (val.length > 0) {
			temp = val[0];
		}
		return sPreferences.getBoolean(textName, temp);
	}

	public static Editor addBoolean(Context mContext, String tableName, String textName, Boolean val) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(tableName, Context.MODE_PRIVATE);

		Editor editor = getEditor(mContext, tableName);
		// A null val throws NullPointerException when unboxed here.
		editor.putBoolean(textName, val);

		editor.commit();
		return sPreferences.edit();
	}

	/**
	 * 通过资源名称来获取对应的资源ID
	 * 
	 * @param context
	 * @param classType 资源类
	 * @param names 逗号分隔的资源名称，为空时取资源类的全部字段
	 * @return 字段名与资源ID的对应关系
	 */
	public static Map<String, Integer> getSourceIDS(Context context, Class<?> classType, String... names)
			throws IllegalArgumentException {
		Field[] fIDs = classType.getFields();
		// The class's simple name is used as the resource type, so a class named drawable makes
		// getIdentifier search drawables.
		String sourceType = classType.getSimpleName();
		long startMillis = System.currentTimeMillis();
		Map<String, Integer> sourceIDS = new HashMap<String, Integer>();
		int[] ids = new int[fIDs.length];

		int count = fIDs.length;
		String[] soureNames = null;
		boolean singelID = false;
		// Only names[0] is used, split on commas without trimming: "a,b" looks up a and b, while
		// "a, b" looks up " b". A blank first name falls back to every public field.
		if (names.length > 0 && !names[0].trim().equals("")) {
			soureNames = names[0].split(",");
			count = soureNames.length;
			ids = new int[count];
			singelID = true;
		}
		try {
			for (int i = 0; i < count; i++) {
				String sourceName = singelID ? soureNames[i] : fIDs[i].getName();
				int nID = singelID ? context.getResources().getIdentifier(soureNames[i], sourceType,
						context.getPackageName()) : fIDs[i].getInt(null);
				ids[i] = nID;
				sourceIDS.put(sourceName, nID);
			}
		} catch (Exception e) {
			// Any failure stops the loop and returns the pairs collected before it.
			Log.e("get SourceIDS Excetion ", e.getMessage());
			return sourceIDS;
		}

		for (String key : sourceIDS.keySet()) {
			int myid = sourceIDS.get(key);
			Log.e(key + " = ", myid + "");
		}
		long tt = System.currentTimeMillis() - startMillis;
		Log.e("total time", tt + "");
		return sourceIDS;
	}

	/**
	 * Returns 0 when the field is absent, not public or not readable as an int.
	 */
	public static int getSourceID(Class<?> classType, String name) {
		try {
			Field fld = classType.getField(name);
			if (fld != null) {
				return fld.getInt(null);
			}
		} catch (NoSuchFieldException e){
			logger.error("",e);
		} catch (IllegalAccessException e){
			logger.error("",e);
		} catch (IllegalArgumentException e){
			logger.error("",e);
		}
		return 0;
	}
}
