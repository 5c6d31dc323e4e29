/*
 * Single shared network client for the app store; it hands every response string to
 * NetWorkProcesser together with the request that produced it.
 */
package com.velnevik.icolleague2.cmp.appstore.service.core;

import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

public class AppStoreNetWork extends NetWork {

    protected static AppStoreNetWork instance;

    private AppStoreNetWork() {
    }

    public static synchronized AppStoreNetWork getInstance() {
        if (instance == null) {
            instance = new AppStoreNetWork();
            // init runs once, when the instance is first created inside the synchronized
            // getInstance.
            instance.init();
        }
        return instance;
    }

    @Override
    public void progressData(NetWorkRequest request, String responseString) {
        NetWorkProcesser.getInstance().process(request, responseString);
    }
}
