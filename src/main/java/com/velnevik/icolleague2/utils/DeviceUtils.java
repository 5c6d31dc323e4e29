/*
 * Reads device identity once in init and caches it in two static fields that the two identity
 * getters return, while the other getters read Build constants directly. init first derives a
 * name-based UUID from ANDROID_ID, manufacturer and model. It then tries the telephony device ID,
 * falling back to ANDROID_ID and then to that UUID.
 */
package com.velnevik.icolleague2.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备信息：IMEI、系统版本、品牌及设备唯一码，init(Context)后可用
 */
public class DeviceUtils {

    /**
     * Null until init runs. After init it is never empty, because the fallback chain ends at
     * deviceUniqueCode, which is always a UUID string.
     */
    private static String imei;
    private static String deviceUniqueCode;

    public static void init(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // 设备唯一码：由ANDROID_ID和机型算出，同一设备上不变
        deviceUniqueCode = UUID.nameUUIDFromBytes((androidId + Build.MANUFACTURER + Build.MODEL).getBytes()).toString();
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
        } catch (Exception e) {
            // 无READ_PHONE_STATE权限或Android 10以上无法读取IMEI
        }
        if (TextUtils.isEmpty(id)) {
            id = TextUtils.isEmpty(androidId) ? deviceUniqueCode : androidId;
        }
        imei = id;
    }

    public static String getIMEI() {
        return imei;
    }

    public static String getDeviceUniqueCode() {
        return deviceUniqueCode;
    }

    /**
     * 系统版本号，如"10"
     */
    public static String getRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getOS() {
        return "android";
    }

    public static int getSdk() {
        return Build.VERSION.SDK_INT;
    }

    public static String getBrand() {
        return Build.BRAND;
    }
}
