/*
 * Sets up log4j logging through LogConfigurator in response to broadcasts. On the app-start
 * action, each receiver instance works out a log file path under external storage once, then
 * configures. After that start, media mount and unmount broadcasts trigger a reconfigure, so file
 * logging follows whether storage is available. configure() always resets log4j to root level
 * ERROR with logcat output, and adds a size-rolled file appender whose name carries today's date
 * only when SD output is enabled, storage is mounted and the path is known. The path is kept in a
 * static field shared by all instances.
 */
package com.velnevik.base.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.velnevik.base.util.JQApplicationConfig;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Level;

public class MediaMountedReceiver extends BroadcastReceiver {

    public final static String ACTION_APP_START = "com.velnevik.intent.action.APP_START";

    public final static String ACTION_APP_STOP = "com.velnevik.intent.action.APP_STOP";

    public final static String ACTION_APP_READY = "com.velnevik.intent.action.APP_READY";

    /**
     * Holds the absolute path without a date; the date is added each time configure() runs.
     */
    private static String DEFAULT_LOG_FILE_NAME;

    private static final String LOGCAT_PATTERN = "%m (%F:%L)%n";

    private static final String FILE_PATTERN = "%-5p %d{yyyy-MM-dd HH:mm:ss:SSS} %m %l%n";

    private static final int MAX_BACKUP_SIZE = 3; // number of rolled backup files
    private static final long MAX_FILE_SIZE = 5 * 1024 * 1024; // 5M

    private static LogConfigurator logConfigurator = new LogConfigurator();


    /**
     * An instance flag, so the path is computed at most once per receiver object, and media
     * broadcasts are ignored until this object has seen a start action.
     */
    private boolean appInited;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_APP_START.equals(intent.getAction())) {//程序启动
            if (!appInited) {
                appInited = true;
                if (isSupportSdOut() && existSDCard()) {
                    // app log path
                    String logPath;
                    // app log name
                    String logName;
                    // The root is the external storage directory followed by the package name, and
                    // the configured or default relative path is appended to it.
                    String logPathScheme = Environment.getExternalStorageDirectory() + File.separator + context.getPackageName();
                    // get log path from config
                    if (TextUtils.isEmpty(JQApplicationConfig.getLogPath())) {// empty to set default dir
                        logPath = "log";
                    } else {
                        logPath = JQApplicationConfig.getLogPath();
                    }
                    if (TextUtils.isEmpty(JQApplicationConfig.getLogName())) {// empty to set default file
                        logName = "error.log";
                    } else {
                        logName = JQApplicationConfig.getLogName();
                    }
                    // Joins the path without doubling the separator: "/logs" becomes root +
                    // "/logs", and "log" becomes root + "/log".
                    if (logPath.startsWith(File.separator)) {
                        logPath = logPathScheme + logPath;
                    } else {
                        logPath = logPathScheme + File.separator + logPath;
                    }
                    File file = new File(logPath, logName);
                    // The parent directories are created so the file appender can open the file
                    // under them.
                    file.getParentFile().mkdirs();
                    // Set only when SD logging is on and storage is mounted at start; configure()
                    // uses the file appender only once it is set, so it stays null if storage
                    // was absent at start.
                    DEFAULT_LOG_FILE_NAME = file.getAbsolutePath();
                }
            }
            // Runs on every start action, even when already initialised, so a repeated start
            // re-applies the config and picks up the current date.
            configure();
        } else {
            // Nothing is reconfigured when SD output is off or before the first start action.
            if (appInited && isSupportSdOut()) {
                if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction()) || Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {//SD卡挂载或卸载
                    configure();
                }
            }
        }
    }

    private boolean isSupportSdOut() {
        return JQApplicationConfig.getConfigBooleanValue("logOutSdcard");
    }

    private void configure() {
        // The reset drops previously attached appenders, so a reconfigure after an unmount really
        // removes the file appender.
        logConfigurator.setResetConfiguration(true);
        logConfigurator.setImmediateFlush(true);
        logConfigurator.setRootLevel(Level.ERROR);
        logConfigurator.setUseLogCatAppender(true);
        logConfigurator.setLogCatPattern(LOGCAT_PATTERN);
        //support sd out and sd card exist
        if (isSupportSdOut() && existSDCard() && DEFAULT_LOG_FILE_NAME != null) {
            logConfigurator.setUseFileAppender(true);
            logConfigurator.setFilePattern(FILE_PATTERN);
            logConfigurator.setMaxBackupSize(MAX_BACKUP_SIZE);
            logConfigurator.setMaxFileSize(MAX_FILE_SIZE);
            // The file used is, for example, ".../log/error-<yyyyMMdd>.log", so a new day's file
            // only starts when configure() runs again.
            logConfigurator.setFileName(toNameAppendTodayDate(DEFAULT_LOG_FILE_NAME));
        } else {
            logConfigurator.setUseFileAppender(false);
        }
        logConfigurator.configure();
    }

    /**
     * 在文件上加上当前日期
     */
    private static String toNameAppendTodayDate(String fileName) {
        // With no dot, the index becomes 0, so the whole path becomes the suffix and "-" plus the
        // date is put in front of it.
        int suffixIndex = fileName.lastIndexOf('.');
        suffixIndex = suffixIndex < 0 ? 0 : suffixIndex;

        String prefixName = fileName.substring(0, suffixIndex);
        String suffixName = fileName.substring(suffixIndex);
        return prefixName + '-' + getTodayDate() + suffixName;
    }

    /**
     * 获得今日日期
     */
    private static String getTodayDate() {
        // Formats the current day in the default locale, for example "yyyyMMdd" gives eight
        // digits.
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
    }

    /**
     * 判断SDCARD是否可用
     */
    private static boolean existSDCard() {
        // Only MEDIA_MOUNTED counts as available; states such as read-only mounted return false.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }
}
