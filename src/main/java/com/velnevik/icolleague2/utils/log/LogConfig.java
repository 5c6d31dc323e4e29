/*
 * A mutable settings holder with chained setters, read by LogUtil and CrashHandler. Logging starts
 * switched off and the path starts null.
 */
package com.velnevik.icolleague2.utils.log;

import android.content.Context;

/**
 * 日志配置：开关与输出路径
 */
public class LogConfig {

    private Context context;
    private LogSwitch logSwitch = LogSwitch.CLOSE;
    private String logPath;

    public LogConfig setContext(Context context) {
        this.context = context;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public LogConfig setLogSwitch(LogSwitch logSwitch) {
        this.logSwitch = logSwitch;
        return this;
    }

    public LogSwitch getLogSwitch() {
        return logSwitch;
    }

    public LogConfig setLogPath(String logPath) {
        this.logPath = logPath;
        return this;
    }

    public String getLogPath() {
        return logPath;
    }

    /**
     * 崩溃日志目录，以"/"结尾
     */
    public String getCrashLogPath() {
        // Built by plain concatenation, so logPath needs a trailing "/". Example: "logs/" gives
        // "logs/crash/".
        return logPath + "crash/";
    }
}
