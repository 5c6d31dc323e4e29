/*
 * Runs the app-wide startup sequence from one lazily created singleton. onCreate keeps the given
 * Context, then sets up, in a fixed order, the cache, device info, logging, server address config,
 * assets config, the message service, the image loader, notifications and the crash handler. The
 * message service is started only after the real-time link has been disconnected, so it always
 * begins from a disconnected state. Most steps hand the Context to another singleton's init
 * method. The only state the controller holds is that Context, which the crash-handler setup reads
 * from the field rather than from a parameter.
 */
package com.velnevik.icolleague2;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.velnevik.icolleague2.cmp.message.notification.MessageNotificationManager;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSendFailChecker;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBOpenHelper;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DeviceUtils;
import com.velnevik.icolleague2.utils.initdata.ConfigServerUtil;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.log.CrashHandler;
import com.velnevik.icolleague2.utils.log.LogConfig;
import com.velnevik.icolleague2.utils.log.LogSwitch;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 程序控制
 */
public class ICApplicationController {

    /**
     * Created on the first getInstance call and then kept in this static field for the life of the
     * process.
     */
    private static ICApplicationController instance;

    private Context context;

    private ICApplicationController() {
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and build separate
     * controllers.
     */
    public static synchronized ICApplicationController getInstance() {
        if (instance == null) {
            instance = new ICApplicationController();
        }
        return instance;
    }

    public void onCreate(Context context) {
        // Must be stored before the steps below, because initCrashHandler and
        // resetSendFailMessages read this field instead of taking a parameter.
        this.context = context;
        // 初始化缓存
        initCache(context);
        // 初始化设备信息
        initDeviceInfo(context);
        // 初始化配置日志
        saveLogConfig(context);
        // 初始化服务地址
        saveServerConfig(context);
        //加载assets目录下的配置信息
        saveAssetsConfig(context);
        // 启动通知收发服务
        startNoticeService(context);
        // 初始化图片加载控件
        initImageLoader(context);
        // 初始化状态通知组件
        initNotify(context);
        // 初始化异常捕获类
        initCrashHandler();
    }

    /**
     * 异常捕获
     */
    private void initCrashHandler() {
        // Runs last in onCreate and uses the Context stored at the start, not a passed argument.
        CrashHandler.getInstance().init(context);
    }

    /**
     * 保存assets目录下的配置信息
     * @param context
     */
    private void saveAssetsConfig(Context context) {
        ParseXmlFile mParseXmlFile = new ParseXmlFile();
        mParseXmlFile.parseXml(context);
    }

    /**
     * 保存服务器地址到本地
     *
     * @param context
     */
    private void saveServerConfig(Context context) {
        try {
            // 本地文件目录下有server.xml则读取，否则从assets目录下加载
            File f = new File(context.getFilesDir(), "server.xml");
            InputStream is;
            // A server.xml in the app's private files directory takes precedence over the copy
            // bundled in assets; either stream is handed to ConfigServerUtil.getInst.
            if(f.exists()){
                is = new FileInputStream(f);
                ConfigServerUtil.getInst(is);
            }else{
                is = context.getResources().getAssets().open("server.xml");
                ConfigServerUtil.getInst(is);
            }

        } catch (IOException e) {
            // On an IOException, for example when neither file can be opened, the error is only
            // logged and startup continues without server config being loaded here.
            Log.e("icolleague2.TAG", "找不到assets/目录下的config.xml或者fileendings.xml配置文件", e);
            e.printStackTrace();
        }
    }

    /**
     * 配置日志开关和输出路径
     */
    private void saveLogConfig(Context context) {
        LogConfig config = new LogConfig();
        // Logging is switched on, and for package name p the logs go to <external storage
        // root>/p/log/.
        config.setContext(context).setLogSwitch(LogSwitch.OPEN)
                .setLogPath(Environment.getExternalStorageDirectory()
                        + "/" + context.getPackageName() + "/log/");
        LogUtil.getInstance().init(config);
    }

    /**
     * 启动消息服务
     *
     * @param context
     */
    private void startNoticeService(Context context) {
        // 实时消息链接服务关闭
        NetWork.getInstance().disConnect();
        // 再打开
        MessageBizControl.getInstance().getUiControlBizServiceContext().getMessageManagerService().startMessageManagerService(context);
    }

    /**
     * 关闭消息服务
     *
     * @param context
     */
    private void stopNoticeService(Context context) {
        // 关闭服务
        MessageBizControl.getInstance().getUiControlBizServiceContext().getMessageManagerService().stopMessageManagerService(context);
    }

    /**
     * 重置当前用户发送消息失败的信息
     */
    private void resetSendFailMessages() {
        //判断用户数据库是否已经存在
        String userId = CacheUtil.getInstance().getUserId();
        // Without a cached user id nothing happens. Otherwise the database name is built per user,
        // so user id u42 gives u42_message_cmp_sqlite.db.
        if (!TextUtils.isEmpty(userId)) {
            String userDb = userId + "_message_cmp_sqlite.db";
            File databasePath = context.getDatabasePath(userDb);
            // The helper's static database name is switched to this user even when the file does
            // not exist yet; the failed-message reset runs only when the file does exist.
            MessageDBOpenHelper.MESSAGE_DB_NAME = userDb;
            if (databasePath.exists()) {
                MessageSendFailChecker.getInstance().resetSendFailMessages();
            }
        }
    }

    /**
     * 初始化缓存
     *
     * @param context
     */
    private void initCache(Context context) {
        CacheUtil.getInstance().init(context);
    }

    /**
     * 初始化设备信息
     *
     * @param context
     */
    private void initDeviceInfo(Context context) {
        DeviceUtils.init(context);
    }

    /**
     * 初始化图片加载控件
     *
     * @param context
     */
    private void initImageLoader(Context context) {
		/*=========UniversalImageLoader==========*/
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, context.getPackageName() + "/cache");

        // These options turn on both memory and disk caching for every display request that falls
        // back to the defaults set below.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);//设置图片缓存在内存中
        builder.cacheOnDisk(true);//设置下载的图片是否缓存在SD的卡中
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context);
        // Thread.NORM_PRIORITY is 5, so loader threads run at priority 3, below normal work.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.threadPoolSize(3);//设置线程池的线程数量
        config.denyCacheImageMultipleSizesInMemory();//内存缓存中同一图片不存储多种尺寸
        config.tasksProcessingOrder(QueueProcessingType.LIFO);//后进先出的任务处理顺序
        config.defaultDisplayImageOptions(builder.build());
        // UnlimitedDiskCache applies no size limit, so the <package>/cache directory from
        // StorageUtils grows with each new image stored.
        config.diskCache(new UnlimitedDiskCache(cacheDir));//定义缓存目录
        // ImageLoader.getInstance() is a process-wide singleton, and it has to be initialised here
        // before any screen asks it to display an image.
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * 初始化通知消息
     *
     * @param context
     */
    private void initNotify(Context context) {
        MessageNotificationManager.getInstance().init(context);
    }
}
