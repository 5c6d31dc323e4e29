/*
 * Marks messages stuck in the sending state as failed, in two ways: a timer that, once started,
 * calls MessageDBUtil.updateSendingMessage with the current time every CHECK_DURATION (60 000 ms),
 * and a one-off reset that opens the current user's message database and calls the no-argument
 * updateSendingMessage. The singleton holds at most one timer at a time. The first timed check
 * runs one full interval after start, not at once.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBManager;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBOpenHelper;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 发送失败检查器：定时把发送中超过5分钟的消息置为发送失败；应用启动时把上次未发完的消息全部置为失败
 */
public class MessageSendFailChecker {

    /** 检查间隔 */
    public static final int CHECK_DURATION = 60 * 1000;

    /**
     * Created on first use under the class lock; every caller shares it.
     */
    private static MessageSendFailChecker instance;

    private Timer checkTimer;

    private MessageSendFailChecker() {
    }

    public synchronized static MessageSendFailChecker getInstance() {
        if (instance == null) {
            instance = new MessageSendFailChecker();
        }
        return instance;
    }

    /**
     * Cancels any running timer before scheduling, so calling this twice leaves one timer; this
     * and stopCheckMessages lock the same instance, so they cannot interleave on checkTimer.
     */
    public synchronized void startCheckMessages() {
        stopCheckMessages();
        checkTimer = new Timer();
        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Exceptions are logged at DEBUG and swallowed: a TimerTask that throws kills
                    // its Timer thread, which would stop all later checks.
                    MessageDBUtil.getInstance().updateSendingMessage(System.currentTimeMillis());
                } catch (Exception e) {
                    // 未登录时用户数据库还没有打开
                    LogUtil.getInstance().info(LogLevel.DEBUG, "MessageSendFailChecker: " + e);
                }
            }
        }, CHECK_DURATION, CHECK_DURATION);
    }

    public synchronized void stopCheckMessages() {
        if (checkTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and
            // startCheckMessages builds a new one.
            checkTimer.cancel();
            checkTimer = null;
        }
    }

    /**
     * 当前用户的数据库名已设置好（MessageDBOpenHelper.MESSAGE_DB_NAME），把其中所有发送中的消息置为发送失败
     */
    public void resetSendFailMessages() {
        // initializeInstance keeps an existing manager, so this helper only takes effect when
        // MessageDBManager was reset before.
        MessageDBManager.initializeInstance(new MessageDBOpenHelper(ICContext.getInstance().getAndroidContext()));
        MessageDBUtil.getInstance().updateSendingMessage();
    }
}
