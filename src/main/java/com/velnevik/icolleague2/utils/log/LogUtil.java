/*
 * A singleton logger gated by the LogConfig switch. When the switch is OPEN, each message goes to
 * logcat at a priority mapped from LogLevel and is appended to a per-day file under the configured
 * path. init replaces the config object entirely. Until init, the default config keeps logging
 * off.
 */
package com.velnevik.icolleague2.utils.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具：输出到logcat，开关打开时同时写入日志目录下的按天文件
 */
public class LogUtil {

    private static final String TAG = "icolleague2.TAG";
    private static LogUtil instance;

    private LogConfig logConfig = new LogConfig();

    public static synchronized LogUtil getInstance() {
        if (instance == null) {
            instance = new LogUtil();
        }
        return instance;
    }

    public void init(LogConfig config) {
        this.logConfig = config;
    }

    public LogConfig getLogConfig() {
        return logConfig;
    }

    public void info(LogLevel level, String msg) {
        infoClient(level, TAG, msg);
    }

    public void infoClient(LogLevel level, String tag, String msg) {
        // Any value other than OPEN drops the message completely, from logcat and file alike.
        if (logConfig.getLogSwitch() != LogSwitch.OPEN) {
            return;
        }
        Log.println(priority(level), tag, String.valueOf(msg));
        write(level, tag, msg);
    }

    private int priority(LogLevel level) {
        switch (level) {
            case DEBUG:
                return Log.DEBUG;
            case WARN:
                return Log.WARN;
            case ERROR:
                return Log.ERROR;
            default:
                // Levels other than DEBUG, WARN and ERROR map to INFO.
                return Log.INFO;
        }
    }

    /**
     * Synchronized so concurrent callers do not interleave lines in the shared day file. A null
     * path disables file output, while logcat has already received the message.
     */
    private synchronized void write(LogLevel level, String tag, String msg) {
        String path = logConfig.getLogPath();
        if (path == null) {
            return;
        }
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        Date now = new Date();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        // Opened in append mode with a name taken from the current date. Lines within one day
        // accumulate in one file, and a new file starts when the date changes.
        try (FileWriter writer = new FileWriter(new File(dir, day + ".log"), true)) {
            writer.write(time + " " + level + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e(TAG, "write log failed", e);
        }
    }
}
