/*
 * Turns incoming message indications into Android status-bar notifications while the app runs in
 * the background. After init stores a context and registers with MessageSubject, receive passes
 * each indication to a handler. The handler reads the first record and sends chat records to the
 * chat notifier and app-store JSON records to the app-message notifier. Chat notifications share
 * one notification id and are summarised from notifyMessageMap, which groups every message shown
 * per chat id until clearNotification empties it. Each app-message notification gets a fresh id
 * from notifyFlag.
 */
package com.velnevik.icolleague2.cmp.message.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.appstore.model.AppInfoVo;
import com.velnevik.icolleague2.cmp.appstore.model.AppMsgVo;
import com.velnevik.icolleague2.cmp.message.model.ChatType;
import com.velnevik.icolleague2.cmp.message.model.MessageType;
import com.velnevik.icolleague2.cmp.message.model.MimeType;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.bean.ThirdPartyMessageBean;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageFactory;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.ActivityManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageNotificationManager implements IMessageObserver {

    /**
     * Maps a chat id to the messages notified for it so far. Its size is the number of chats, and
     * its summed list sizes give the unread total shown in the chat notification. Only
     * clearNotification empties it here.
     */
    public static HashMap<String, ArrayList<MessageUiVo>> notifyMessageMap = new HashMap<>();

    private static MessageNotificationManager instance;
    private Context context;

    //通知标志，主要用来区别每次通知
    private int notifyFlag = 1;

    /**
     * Lazily creates the single instance; it is synchronized so concurrent first calls cannot
     * build two instances, each with its own handler.
     */
    public static synchronized MessageNotificationManager getInstance() {
        if (instance == null) {
            instance = new MessageNotificationManager();
        }
        return instance;
    }

    private MessageNotificationManager() {
    }

    /**
     * Must run before any notification is shown or cleared, since every such path reads context.
     * It also subscribes to Message_Indication events, so receive starts being called.
     */
    public void init(Context context) {
        this.context = context;
        registerMessageObserver();
    }

    /**
     * @desc 清除所有通知栏信息
     */
    public void clearNotification() {
        notifyMessageMap.clear();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        // cancelAll also removes the app-message notifications, whose ids come from notifyFlag,
        // not only the chat notification.
        notificationManager.cancelAll();
    }

    @Override
    public void receive(IcolleagueProtocol.Message message) {
        //如果APP不在后台运行，都不要弹通知栏
        if (ActivityManagerUtil.isRunningBackground(context)) {
            //回到主线程
            Message msg = new Message();
            // The protocol message travels as msg.obj and handleMessage casts it back, so nothing
            // with another obj type may be posted to this handler.
            msg.obj = message;
            handler.sendMessage(msg);
        }

    }

    private void registerMessageObserver() {
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.Message_Indication);
    }


    private void removeMessageObserver() {
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.Message_Indication);
    }


    //处理消息的handler
    Handler handler = new Handler(new Handler.Callback() {
        // Runs on the Looper of the thread that first built the instance, because the handler is
        // created during construction without an explicit Looper. The hop to the main thread in
        // receive therefore holds only if getInstance was first called there.
        @Override
        public boolean handleMessage(Message msg) {
            IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
            // Only type number 1000 is handled; any other type falls through and is consumed by
            // returning true.
            switch (message.getType().getNumber()) {
                //Notification信息的接收
                case 1000:
                    List<IcolleagueProtocol.MessageRecord> messageRecordList = message
                            .getIndication().getMsg().getMessageRecordList();
                    if (messageRecordList != null && !messageRecordList.isEmpty()) {
                        // Only the first record of the indication is examined; further records in
                        // the same indication raise no notification.
                        IcolleagueProtocol.MessageRecord messageRecord = messageRecordList.get(0);
                        switch (messageRecord.getType().getNumber()) {
                            case 1:
                            case 300:
                            case 301:
                                MessageUiVo messageUiVo = MessageFactory.getInstance().buildMessageUiVo(messageRecord);
                                String userId = CacheUtil.getInstance().getUserId();
                                MessageType messageType = messageUiVo.getMessageType();
                                if (messageUiVo != null) {
                                    String contactId = messageUiVo.getSenderId();
                                    // Skips records whose sender is empty or is the logged-in
                                    // user, so the user's own messages raise no notification.
                                    if (!TextUtils.isEmpty(contactId) && !userId.equals(contactId)) {
                                        // Only INFO messages reach the chat notification; other
                                        // message types are dropped.
                                        if (messageType.equals(MessageType.INFO)) {
                                            showNotification(messageUiVo);
                                        }
                                    }
                                }
                                break;
                            case 399:
                                // Record content is a JSON envelope. Only envelopes whose type is
                                // APP_MESSAGE are shown, and their data field is parsed again by
                                // Gson into an AppMsgVo.
                                ThirdPartyMessageBean messageBean = ThirdPartyMessageBean.analysisJsonContent
                                        (messageRecord.getContent());
                                if (messageBean != null && "APP_MESSAGE".equals(messageBean.type)) {
                                    AppMsgVo appMsg = new Gson().fromJson(messageBean.data, AppMsgVo.class);
                                    //OA弹框
                                    showNotification(appMsg, ++notifyFlag);
                                }
                                break;
                        }
                    }
                    break;
            }
            return true;
        }
    });


    /**
     * Adds messageVo to its chat's list in notifyMessageMap and reposts one summary notification
     * under id 0. Each call therefore replaces the previous chat notification instead of stacking
     * a new one.
     */
    public void showNotification(MessageUiVo messageVo) {
        int id = 0;
        String chatId = messageVo.getChatId();
        String contentDesp = "";
        String content = "";
        String appTitle = "";
        ArrayList<MessageUiVo> messagePushList = null;
        Notification notification = null;
        NotificationCompat.Builder mBuilder;
        String title = "";
        int messageSize = 0;

        /**
         * 检测系统消息
         */
        if (messageVo.getChatType().getVlaue() == ChatEntityType.SYS.getValue()) {
            // System-chat content is a JSON MessageIndicationBean; its disp text is shown instead
            // of the raw JSON.
            MessageIndicationBean messageIndicationBean = new Gson().fromJson(messageVo.getContent(), MessageIndicationBean.class);
            contentDesp = messageIndicationBean.getDisp();
        } else {
            contentDesp = messageVo.getContent();
        }

        ChatType chatType = messageVo.getChatType();
        title = messageVo.getTitle();
        content = contentDesp;
        appTitle = "示例应用";
        MimeType mimeType = messageVo.getMimeType();
        String contactName = messageVo.getSenderName();

        // Appends to the chat's existing list or creates one, so the counts below include this
        // message and the map holds at least one chat after this step.
        if (notifyMessageMap.containsKey(chatId)) {
            messagePushList = notifyMessageMap.get(chatId);
        } else {
            messagePushList = new ArrayList<MessageUiVo>();
            notifyMessageMap.put(chatId, messagePushList);
        }
        messagePushList.add(messageVo);

        Intent intent = new Intent();
        // Non-text media replace the body with a bracketed label, so the raw content of a file,
        // voice, image or video record is not shown.
        if (mimeType.equals(MimeType.APPLICATION)) {
            content = "[文件]";
        } else if (mimeType.equals(MimeType.AUDIO)) {
            content = "[语音]";
        } else if (mimeType.equals(MimeType.IMAGE)) {
            content = "[图片]";
        } else if (mimeType.equals(MimeType.VIDEO)) {
            content = "[视频]";
        }

        // Falls back to the fixed app title when the message carries none.
        if (title == null || "".equals(title)) {
            title = appTitle;
        }

        String systemMsg = null;
        // Builds the ticker text. For example, a private chat titled Ann with text hi gives
        // Ann:hi. A group message from Bob in Team gives Bob(Team):hi, and a system-chat message
        // in Team gives (Team):hi.
        if (chatType.equals(ChatType.PRIVATE)) {
            if (!TextUtils.isEmpty(title)) {
                systemMsg = title + ":" + content;
            } else {
                systemMsg = content;
            }
        } else {
            if (!TextUtils.isEmpty(title)) {
                if (messageVo.getChatType().getVlaue() == ChatEntityType.SYS.getValue()) {
                    systemMsg = "(" + title + "):" + content;
                } else {
                    systemMsg = contactName + "(" + title + "):" + content;
                }
            } else {
                if (messageVo.getChatType().getVlaue() == ChatEntityType.SYS.getValue()) {
                    systemMsg = content;
                } else {
                    systemMsg = contactName + ":" + content;
                }
            }
        }

        intent.putExtra("action_type", "push");

        int chatRoomSize = notifyMessageMap.size();

        // With one chat pending, the title gains the count: Team with three notified messages
        // becomes Team(3条新消息). Group messages from a named, non-system sender get Bob: prefixed to
        // the body.
        if (chatRoomSize == 1) {
            messageSize = messagePushList.size();
            title = title + "(" + messageSize + "条新消息)";
            if (!ChatType.PRIVATE.equals(chatType) && !TextUtils.isEmpty(contactName)
                    && messageVo.getChatType().getVlaue() != ChatEntityType.SYS.getValue()) {
                content = contactName + ":" + content;
            }
        } else if (chatRoomSize > 1) {
            // With several chats, the title switches to the app name and the body reports chat and
            // message totals. Lists of 3 and 2 messages give 有2个联系人给你发过来5条新消息.
            title = context.getResources().getString(R.string.app_name);
            Iterator<Map.Entry<String, ArrayList<MessageUiVo>>> iter = notifyMessageMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ArrayList<MessageUiVo>> entry = iter.next();
                ArrayList<MessageUiVo> valueList = entry.getValue();
                messageSize += valueList.size();
            }
            content = "有" + chatRoomSize + "个联系人给你发过来" + messageSize + "条新消息";
        }

        // Tapping opens MainActivity with the extras from=MessageFragment and action_type=push;
        // the second extra was set earlier on this same intent.
        intent.setClassName(context, "com.velnevik.icolleague2.common.MainActivity");
        intent.putExtra("from", "MessageFragment");
        TaskStackBuilder stackBuilder = TaskStackBuilder.from(context);

        mBuilder = new NotificationCompat.Builder(context);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the earlier PendingIntent for this
        // intent, so the shared chat notification carries the latest extras.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(id, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        notification = mBuilder.setSmallIcon(R.drawable.notify_newmessage).setContentTitle(title)
                .setTicker(systemMsg).setAutoCancel(true).setContentText(content)
                .setContentIntent(pendingIntent).getNotification();
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Sound and vibration are added only when the cached setting is "1". Lights are always
        // added.
        if (CacheUtil.getInstance().getSound().equals("1")) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (CacheUtil.getInstance().getVibration().equals("1")) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        // Reusing id 0 replaces any chat notification already shown.
        notificationManager.notify(id, notification);

    }


    /**
     * 弹出Notification
     */
    private void showNotification(AppMsgVo msg, int notifyFlag) {
        // Posts one notification per app message under notifyFlag, which the caller increments
        // first. The first app message uses id 2, and each later one gets a new id instead of
        // replacing the last.
        String title = "示例应用";
        String content = msg.getAppName() + ":" + msg.getTitle();
        //从app仓库读取应用
        AppInfoVo app = ICContext.getInstance().getAppStoreController().getApp(msg.getAppCode());
        //设置点通知之后的行为
        TaskStackBuilder stackBuilder = TaskStackBuilder.from(context);
        // The back stack built here is MainActivity, then AppMsgListActivity, then optionally
        // WebActivity. Tapping opens the top activity, and Back walks down the stack in that
        // order.
        Intent mainIntent = new Intent();
        mainIntent.setClassName(context, "com.velnevik.icolleague2.common.MainActivity");
        stackBuilder.addNextIntent(mainIntent);

        Intent listIntent = new Intent();
        listIntent.setClassName(context, "com.velnevik.icolleague2.cmp.appstore.activity.AppMsgListActivity");
        listIntent.putExtra("mode", 100);
        listIntent.putExtra("notification_msg", msg);
        //按聊天室模式决定是否带上应用编号
        if (CacheUtil.getInstance().getAppMsgChatRoomMode() == 1) {
            stackBuilder.addNextIntent(listIntent);
        } else {
            // In any chat-room mode other than 1, the list intent also carries app_code; mode 1
            // omits it.
            listIntent.putExtra("app_code", msg.getAppCode());
            stackBuilder.addNextIntent(listIntent);
        }
        //针对网站，还需要启动浏览器页面（应用未存于本地时没有地址）
        if (app != null) {
            // WebActivity is added only when the app is found in the local store, since the target
            // URL is built from its install URL. Otherwise the list activity is the top of the
            // stack.
            Intent webIntent = new Intent();
            webIntent.putExtra("OA_NAME", msg.getAppName());
            webIntent.putExtra("OA_URL", msg.buildTargetUrl(app.getInstallUrl()));
            webIntent.setClassName(context, "com.velnevik.icolleague2.browser.activity.WebActivity");
            stackBuilder.addNextIntent(webIntent);
        }
        // Using notifyFlag as the request code keeps each PendingIntent distinct, so
        // FLAG_CANCEL_CURRENT leaves those of app notifications already showing untouched.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(notifyFlag, PendingIntent
                .FLAG_CANCEL_CURRENT);
        //获取通知管理系统
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);


        //设置通知的提示信息
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        // The title is the fixed app label, while the ticker and body both read appName:title from
        // the message.
        Notification notification = mBuilder.setSmallIcon(R.drawable.notify_newmessage).setContentTitle(title)
                .setTicker(content).setAutoCancel(true).setContentText(content)
                .setContentIntent(pendingIntent).getNotification();
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (CacheUtil.getInstance().getSound().equals("1")) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (CacheUtil.getInstance().getVibration().equals("1")) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        // Uses the same notifyFlag as the PendingIntent, so each app message gets its own
        // notification id matched to its own intent.
        notificationManager.notify(notifyFlag, notification);
    }


}
