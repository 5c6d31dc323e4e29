/*
 * Installs itself as the process default uncaught-exception handler. On each crash it writes a log
 * file with app version, model, OS version and stack trace, then passes the exception to the
 * handler it replaced. The directory comes from LogUtil's config, so LogUtil needs a log path
 * before a crash. init must supply the Context used for the version lookup. After a successful
 * write the file name is stored via CacheUtil.setIsCarch.
 */
package com.velnevik.icolleague2.utils.log;

import android.content.Context;
import android.os.Build;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.PackageUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息写入崩溃日志目录，并记下文件名，下次启动时（SplashActivity）上传
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Checking against this keeps a repeated init from storing this handler as the previous
        // one, which would make uncaughtException call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashInfo(ex);
        // Saving first and then delegating lets the previous handler finish its usual handling.
        // Without one, the trace is only printed to stderr.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            ex.printStackTrace();
        }
    }

    /**
     * 写崩溃日志文件，返回文件名；写不成时返回null
     */
    private String saveCrashInfo(Throwable ex) {
        StringWriter stack = new StringWriter();
        ex.printStackTrace(new PrintWriter(stack));
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
        // Appending the millisecond clock keeps two crashes in the same second from sharing a file
        // name.
        String fileName = "crash-" + time + "-" + System.currentTimeMillis() + ".log";
        File dir = new File(LogUtil.getInstance().getLogConfig().getCrashLogPath());
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        try (FileWriter writer = new FileWriter(new File(dir, fileName))) {
            writer.write("time=" + time + "\n");
            writer.write("appVersion=" + PackageUtils.getVersionName(context) + "\n");
            writer.write("model=" + Build.MODEL + "\n");
            writer.write("osVersion=" + Build.VERSION.RELEASE + "\n");
            writer.write(stack.toString());
        } catch (Exception e) {
            return null;
        }
        // Recorded only after the writer closed without error, so the stored name refers to a
        // written file. Every failure returns null before this line.
        CacheUtil.getInstance().setIsCarch(fileName);
        return fileName;
    }
}
