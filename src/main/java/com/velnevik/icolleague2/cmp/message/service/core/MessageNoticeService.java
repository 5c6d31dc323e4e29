/*
 * Keeps the IM connection alive as an Android service. Creating the service starts the
 * long-connection client, the heartbeat and the send-failure checker. Destroying it stops all
 * three and cancels any pending alarm. Each start command replaces the pending alarm with a
 * one-shot wake-up alarm 60 seconds later that delivers the same intent back to this service, so
 * the service keeps waking itself for as long as start commands arrive.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

/**
 * 消息推送长服务
 * @Description:MessageNoticeService是唤醒消息长服务，用于唤醒IM服务。
 */
public class MessageNoticeService extends Service {

    public static final String TAG = "MessageNoticeService";

    /**
     * The alarm intent currently scheduled, kept so that the next start command or onDestroy can
     * cancel it before another is set.
     */
    private PendingIntent pendingIntent;

    public MessageNoticeService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
		//打开长连接
        startClient();

        //启动心跳
        startHeartBeat();

        //启动消息检查线程
        startCheckMessages();

        Log.i("icolleague2.TAG",TAG+"onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelAlarmManager();
        stopClient();
        stopHeartBeat();
        stopCheckMessages();
        Log.i("icolleague2.TAG",TAG+"onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        cancelAlarmManager();
        awakeAlarmManager(intent);
        Log.i("icolleague2.TAG",TAG+"onStartCommand()");
        // START_NOT_STICKY means the system does not recreate the service after killing it; the
        // alarm set in awakeAlarmManager is what starts it again.
        return START_NOT_STICKY;
    }

    private void awakeAlarmManager(Intent intent){
        if(intent!=null){
            Log.i("icolleague2.TAG",TAG+"执行唤醒消息服务");
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            // FLAG_ONE_SHOT lets the pending intent be used once. A null intent skips this block,
            // so no further wake-up is scheduled.
            pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            if(am!=null){
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+60*1000, pendingIntent);
            }
        }
    }

    private void cancelAlarmManager(){
        if(pendingIntent!=null){
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            am.cancel(pendingIntent);
            pendingIntent = null;
        }
    }

    private void startClient(){
        IColleagueClient.getInstance().init().start();
    }

    private void stopClient(){
        IColleagueClient.getInstance().close();
    }

    private void startHeartBeat(){
        HeartBeatService.getInstance().init().startHeartbeat();
    }

    private void stopHeartBeat(){
        HeartBeatService.getInstance().stopHeartbeat();
    }

    private void startCheckMessages(){
        MessageSendFailChecker.getInstance().startCheckMessages();
    }

    private void stopCheckMessages(){
        MessageSendFailChecker.getInstance().stopCheckMessages();
    }
}
