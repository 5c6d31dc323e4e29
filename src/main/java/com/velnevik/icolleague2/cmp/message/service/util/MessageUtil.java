/*
 * Reads one string value from JSON text, either from an object or from the first element of an
 * array; any parse or lookup error yields an empty string.
 */
package com.velnevik.icolleague2.cmp.message.service.util;

import com.alibaba.fastjson.JSONArray;

import org.json.JSONObject;

public class MessageUtil {

	public static String getStringFromJson(String content, String key) {
		String value = "";
		try {
			JSONObject jsonObject = new JSONObject(content);
			value = jsonObject.getString(key);
		} catch (Exception e) {
		}
		return value;
	}

	public static String getStringFromJsonArray(String content, String key) {
		String value = "";
		try {
			JSONArray jsonArray = JSONArray.parseArray(content);
			if (jsonArray != null && jsonArray.size() > 0) {
				com.alibaba.fastjson.JSONObject jsonObject = jsonArray.getJSONObject(0);
				// Only the first element is read; an empty array gives an empty string, and with
				// fastjson a missing key gives null.
				value = jsonObject.getString(key);
			}
		} catch (Exception e) {
		}
		return value;
	}

}
