/*
 * Holds the process-wide singleton that carries the Android context and one controller per module.
 * Modules register their controllers through the setters, which return this so calls can be
 * chained, and other code reads them back through the getters; each settable field stays null
 * until its setter runs. The work-circle and meeting controllers are created together with the
 * instance and have no setters. isActivityEmpty asks ConfigUtil's activity set whether any screen
 * other than a lock screen is still alive.
 */
package com.velnevik.icolleague2.context;

import android.app.Activity;
import android.content.Context;

import com.velnevik.icolleague2.cmp.appstore.controller.IAppMsgController;
import com.velnevik.icolleague2.cmp.appstore.controller.IAppStoreController;
import com.velnevik.icolleague2.cmp.clouddisk.controller.ICCloudDiskController;
import com.velnevik.icolleague2.cmp.message.controller.IMessageController;
import com.velnevik.icolleague2.cmp.mine.controller.IMineController;
import com.velnevik.icolleague2.cmp.mycontacts.controller.IMyContactsController;
import com.velnevik.icolleague2.cmp.workingcircle.controller.ICWCController;
import com.velnevik.icolleague2.cmp.workingcircle.controller.impl.WCController;
import com.velnevik.icolleague2.cmp.xiaoyu.controller.ICXiaoYuController;
import com.velnevik.icolleague2.cmp.xiaoyu.controller.impl.XiaoYuController;
import com.velnevik.icolleague2.utils.ConfigUtil;

/**
 * 类描述：应用上下文，保存Android上下文及各组件控制器<br>
 */
public class ICContext {

    private static ICContext instance;

    private Context androidContext;
    private IMessageController messageController;
    private IAppStoreController appStoreController;
    private IAppMsgController appMsgController;
    private IMyContactsController myContactsController;
    private IMineController mineController;
    // the work circle and meeting notices pushed by the chat server go to these
    private ICWCController wcController = new WCController();
    private ICXiaoYuController xiaoYuController = new XiaoYuController();
    private ICCloudDiskController cloudDiskController;

    /**
     * Created lazily on the first call; synchronized so that two threads calling at once cannot
     * create two instances.
     */
    public static synchronized ICContext getInstance() {
        if (instance == null) {
            instance = new ICContext();
        }
        return instance;
    }

    public Context getAndroidContext() {
        return androidContext;
    }

    public ICContext setAndroidContext(Context context) {
        // Stores the given context as it is; the caller chooses which context it passes.
        this.androidContext = context;
        return this;
    }

    public IMessageController getMessageController() {
        return messageController;
    }

    public ICContext setMessageController(IMessageController controller) {
        this.messageController = controller;
        return this;
    }

    public IAppStoreController getAppStoreController() {
        return appStoreController;
    }

    public ICContext setAppStoreController(IAppStoreController controller) {
        this.appStoreController = controller;
        return this;
    }

    public IAppMsgController getAppMsgController() {
        return appMsgController;
    }

    public ICContext setAppMsgController(IAppMsgController controller) {
        this.appMsgController = controller;
        return this;
    }

    public IMyContactsController getMyContactsController() {
        return myContactsController;
    }

    public ICContext setMyContactsController(IMyContactsController controller) {
        this.myContactsController = controller;
        return this;
    }

    public IMineController getMineController() {
        return mineController;
    }

    public ICContext setMineController(IMineController controller) {
        this.mineController = controller;
        return this;
    }

    public ICWCController getWCController() {
        return wcController;
    }

    public ICXiaoYuController getICXiaoYuController() {
        return xiaoYuController;
    }

    public ICCloudDiskController getCloudDistController() {
        return cloudDiskController;
    }

    /**
     * 除锁屏界面外没有其他存活的界面时返回true
     */
    public boolean isActivityEmpty() {
        // Returns false at the first activity that is not finishing and whose simple class name
        // does not start with "Lock". An empty set, or one holding only finishing or Lock*
        // activities, gives true.
        for (Activity activity : ConfigUtil.getInst().activitySet) {
            if (!activity.isFinishing() && !activity.getClass().getSimpleName().startsWith("Lock")) {
                return false;
            }
        }
        return true;
    }
}
