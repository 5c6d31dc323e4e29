package com.velnevik.base.util;

import com.velnevik.icolleague2.utils.initdata.ServerConfig;

/**
 * The library's settings, looked up by key. They are the app's: the Xmas settings come from
 * server.xml as parsed into ServerConfig (tag xmas-encryptdata is "encryptdata", tag logininmethod
 * is "loginInMethod"), and the login and home screens are the ones the app's BaseActivity opens.
 * A key with no setting gives null.
 */
public class JQApplicationConfig {

    public static String getConfigValue(String key) {
        ServerConfig config = ServerConfig.getInstance();
        // Keys match case-sensitively. For example, "EncryptData" gives null.
        if ("encryptdata".equals(key)) {
            return config.encryptdata;
        } else if ("loginInMethod".equals(key)) {
            return config.loginMethod;
        } else if ("logOutSdcard".equals(key)) {
            return config.logOutSdcard;
        } else if ("LoginActivity".equals(key)) {
            // Fixed class names, not read from server.xml.
            return "com.velnevik.icolleague2.icinit.activity.LoginActivity";
        } else if ("HomeActivity".equals(key)) {
            return "com.velnevik.icolleague2.common.MainActivity";
        }
        return null;
    }

    /** "true" (any case) gives true; anything else, or no setting, gives false. */
    public static boolean getConfigBooleanValue(String key) {
        // For example, "TRUE" gives true, while "yes" and null give false.
        return Boolean.parseBoolean(getConfigValue(key));
    }

    /** Log folder under the app's external folder; null means the default "log". */
    public static String getLogPath() {
        // No branch in getConfigValue matches "logPath" or "logName", so this and getLogName
        // always return null and the defaults apply.
        return getConfigValue("logPath");
    }

    /** Log file name; null means the default "error.log". */
    public static String getLogName() {
        return getConfigValue("logName");
    }
}
