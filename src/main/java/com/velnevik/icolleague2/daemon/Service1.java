/*
 * Binds to nothing, and its START_STICKY return asks the system to recreate the service after the
 * system kills it.
 */
package com.velnevik.icolleague2.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 守护服务：首页启动，被系统回收后由系统重新启动，使应用进程（消息连接）常驻
 */
public class Service1 extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
