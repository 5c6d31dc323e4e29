/*
 * Checks whether a new chat message raises a status-bar notification, depending on the importance
 * the app's process reports. appIn replaces the process list seen through ActivityManager with one
 * entry for this app. A message while the app is in the foreground must be stored without a
 * notification. A message while it is cached must produce one notification naming the group, the
 * count and the sender's text. That notification's intent must open the main screen on the chat
 * tab, which then clears all notifications. setUp parses the app's XML config and logs in.
 * tearDown stops the server helper, and the test closes its own main screen.
 */
package com.velnevik.icolleague2.cmp.message.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.velnevik.icolleague2.cmp.message.service.core.ChatTestServer;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.common.MainActivity;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/** A chat message that arrives while the app is in the background shows in the status bar. */
@RunWith(RobolectricTestRunner.class)
public class MessageNotificationManagerTest {

    private ChatTestServer chat;

    @Before
    public void setUp() throws Exception {
        chat = new ChatTestServer(ChatTestServer.freePort()).startServer().startClient();
        chat.waitForInit();
        new ParseXmlFile().parseXml(RuntimeEnvironment.getApplication());
        chat.login("ZHANGSAN", "123456");
    }

    @After
    public void tearDown() throws Exception {
        chat.stop();
    }

    /**
     * Builds one RunningAppProcessInfo for the application's package and installs it as the whole
     * process list, so anything reading running processes sees the app only at the given
     * importance.
     */
    private static void appIn(int importance) {
        ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo();
        me.processName = RuntimeEnvironment.getApplication().getPackageName();
        me.importance = importance;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(me));
    }

    @Test
    public void aMessageInTheBackgroundIsNotifiedAndOpensTheChatTab() throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        appIn(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        chat.server.post("u1002", "c2001", "在前台");
        // The first message must be stored before the foreground case is judged.
        ChatTestServer.waitFor(() -> MessageDBUtil.getInstance().queryMessagesByChatId("c2001").size() == 1, 10000);
        // the observers have seen it
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // Cached importance counts as background for the second message.
        appIn(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        chat.server.post("u1002", "c2001", "晚上聚餐");
        ChatTestServer.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 10000);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The title counts only the background message, 1, not the one already received in the
        // foreground.
        assertEquals("研发群(1条新消息)", shadowOf(n).getContentTitle().toString());
        assertEquals("Li Si:晚上聚餐", shadowOf(n).getContentText().toString());

        // the tap opens the main screen on the chat tab
        Intent tap = shadowOf(n.contentIntent).getSavedIntents()[0];
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tap).setup();
        // Gives the main screen half a second of looper time to select the chat tab before the
        // fragment is looked up.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        android.support.v4.app.Fragment chats = main.get().getSupportFragmentManager()
                .findFragmentByTag("com.velnevik.icolleague2.cmp.message.fragment.MessageFragment");
        assertEquals(true, chats.isVisible());
        // the main screen clears the notifications
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        // Closed here because tearDown does not know about this controller.
        main.pause().stop().destroy();
    }
}
