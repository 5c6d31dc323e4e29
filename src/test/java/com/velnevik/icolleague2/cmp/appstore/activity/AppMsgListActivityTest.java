package com.velnevik.icolleague2.cmp.appstore.activity;

import static com.velnevik.icolleague2.cmp.appstore.WorkbenchServer.texts;
import static com.velnevik.icolleague2.cmp.appstore.WorkbenchServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.WorkbenchServer;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppMsgDBUtil;
import com.velnevik.icolleague2.cmp.message.controller.impl.ICMessageController;
import com.velnevik.icolleague2.cmp.message.service.core.ChatTestServer;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.CacheUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app message centre: a message the chat server pushes for 待办 (followed by ZHANGSAN) is listed, and reading it marks it read. */
@RunWith(RobolectricTestRunner.class)
public class AppMsgListActivityTest {
    private ChatTestServer chat;
    private WorkbenchServer s;
    private WorkbenchServer.Host host;

    @Before
    public void setUp() throws Exception {
        // A free port is picked first because the stub server's config has to name the chat
        // server's port.
        int chatPort = ChatTestServer.freePort();
        chat = new ChatTestServer(chatPort).startServer();
        // Passing chatPort puts it in the config as im-port, next to the stub server's own HTTP
        // port.
        s = new WorkbenchServer().start(chatPort);
        chat.startClient();
        chat.waitForInit();
        // the main screen's tabs register their controllers; then the user signs in
        ICContext.getInstance().setMessageController(ICMessageController.getInstance(RuntimeEnvironment.getApplication()));
        host = WorkbenchServer.openTab("com.velnevik.icolleague2.cmp.appstore.fragment.AppStoreFragment3");
        chat.login("ZHANGSAN", "123456");
        waitFor(() -> ICContext.getInstance().getAppStoreController().getApp("oa.todo") != null);

        JsonObject push = JsonParser.parseString("{\"messageId\":\"m1\",\"title\":\"请审批报销单\",\"body\":\"张三提交了报销单\","
                + "\"appCode\":\"oa.todo\",\"appName\":\"待办\",\"detailId\":\"d1\",\"badge\":1,\"sendTime\":1714960000000}").getAsJsonObject();
        // thirdParty sends the JSON to user u1001 under the type APP_MESSAGE. setUp returns only
        // after m1 is stored in the message database.
        chat.server.thirdParty("u1001", "APP_MESSAGE", push);
        waitFor(() -> AppMsgDBUtil.getInstance().queryMessage("m1") != null);
    }

    @After
    public void tearDown() throws Exception {
        chat.stop();
        s.stop();
    }

    @Test
    public void listsThePushedMessageAndMarksItReadWhenOpened() throws Exception {
        // The intent comes from the app store controller, with the host as the starting screen and
        // request code 100.
        Intent intent = ICContext.getInstance().getAppStoreController().openAppMsgListActivity(host, 100);
        AppMsgListActivity a = WorkbenchServer.open(AppMsgListActivity.class, intent);
        ListView list = (ListView) a.findViewById(R.id.swipe_menu_listview);
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(texts(list.getChildAt(0)).containsAll(java.util.Arrays.asList("待办", "请审批报销单", "张三提交了报销单")));
        // A hidden cover marks the row as unread. It shows once the message has been read.
        assertFalse(list.getChildAt(0).findViewById(R.id.cover).isShown());

        // Opening the row starts the browser on the app's page, with the message's detailId d1
        // appended as a #/detail route.
        Touches.tap(list, list.getChildAt(0));
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(s.url("/velnevik-stub/webapp/oa.todo/index.html#/detail/d1"), web.getStringExtra("OA_URL"));
        // The read flag is already stored when the tap returns. The cover is redrawn later, so it
        // is awaited rather than asserted.
        assertTrue(AppMsgDBUtil.getInstance().queryMessage("m1").isRead());
        waitFor(() -> list.getChildAt(0).findViewById(R.id.cover).isShown());
    }

    /** The screen a notification of the app opens (the last of its stack), or null. */
    private static Intent listOf(android.app.NotificationManager manager, String appCode) {
        // Each notification's content intent holds a stack of intents. The screen it opens is the
        // last one, matched on its app_code extra.
        for (android.app.Notification n : shadowOf(manager).getAllNotifications()) {
            Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
            if (appCode.equals(stack[stack.length - 1].getStringExtra("app_code"))) {
                return stack[stack.length - 1];
            }
        }
        return null;
    }

    @Test
    public void aMessageOfAnAppNotFollowedIsListedAndOpensNoPage() throws Exception {
        JsonObject push = JsonParser.parseString("{\"messageId\":\"m2\",\"title\":\"会议通知\",\"body\":\"明天九点开会\","
                + "\"appCode\":\"oa.meeting\",\"appName\":\"会议\",\"moduleCode\":\"meeting\",\"badge\":1,\"sendTime\":1714960001000}").getAsJsonObject();
        // it arrives with the app in the background; its notification opens that app's own message list
        android.app.ActivityManager.RunningAppProcessInfo me = new android.app.ActivityManager.RunningAppProcessInfo();
        me.processName = RuntimeEnvironment.getApplication().getPackageName();
        // With this package's process reported as IMPORTANCE_CACHED by the shadow ActivityManager,
        // the app sees itself as not in the foreground.
        me.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(me));
        chat.server.thirdParty("u1001", "APP_MESSAGE", push);
        android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Waits for both the stored message and a notification whose last intent carries app_code
        // oa.meeting.
        waitFor(() -> AppMsgDBUtil.getInstance().queryMessage("m2") != null && listOf(manager, "oa.meeting") != null);
        Intent intent = listOf(manager, "oa.meeting");
        assertEquals(AppMsgListActivity.class.getName(), intent.getComponent().getClassName());
        AppMsgListActivity a = WorkbenchServer.open(AppMsgListActivity.class, intent);
        ListView list = (ListView) a.findViewById(R.id.swipe_menu_listview);
        // The list opened from this notification holds only that app's message, so it has exactly
        // one row.
        waitFor(() -> list.getChildCount() == 1);
        android.view.View meeting = list.getChildAt(0);
        assertTrue(texts(meeting).containsAll(java.util.Arrays.asList("会议通知", "明天九点开会")));

        Touches.tap(list, meeting);
        // No screen is started because oa.meeting is not followed. The tap still marks m2 as read.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(AppMsgDBUtil.getInstance().queryMessage("m2").isRead());
    }

    @Test
    public void theByAppViewShowsTheAppWithARedDotUntilItsMessagesAreSeen() throws Exception {
        Intent intent = ICContext.getInstance().getAppStoreController().openAppMsgListActivity(host, 100);
        AppMsgListActivity a = WorkbenchServer.open(AppMsgListActivity.class, intent);
        // Tapping the title opens a popup of list modes, and app_type_tv in it switches to the
        // by-app view.
        Touches.tap(a.findViewById(R.id.header_bar_tv_title));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Touches.tap(popup.getContentView().findViewById(R.id.app_type_tv));
        // Idling the main looper lets the view switch and its reload run before the list is read.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) a.findViewById(R.id.swipe_menu_listview);
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(texts(list.getChildAt(0)).containsAll(java.util.Arrays.asList("待办", "请审批报销单")));
        // The new-message dot on the 待办 row is visible while m1 is still unseen.
        assertTrue(list.getChildAt(0).findViewById(R.id.message_fragment_newmessage_iv).isShown());

        // the app's own list (tapped row) clears its red dot when it closes
        Touches.tap(list, list.getChildAt(0));
        // Tapping an app row opens that app's own message list, identified by its app_code extra.
        Intent appList = shadowOf(a).getNextStartedActivity();
        assertEquals("oa.todo", appList.getStringExtra("app_code"));
        // Building, setting up and destroying that screen runs its close path, which is where the
        // red dot is cleared.
        Robolectric.buildActivity(AppMsgListActivity.class, appList).setup().destroy();
        assertFalse(ICContext.getInstance().getAppStoreController().getApp("oa.todo").isHasRedDot());
    }

    @Test
    public void eachUserHasTheirOwnMessages() {
        // Changing the user id and rerunning initDatabase rebinds the message database to u1002,
        // who has no messages.
        CacheUtil.getInstance().setUserId("u1002");
        ICContext.getInstance().getAppMsgController().initDatabase(RuntimeEnvironment.getApplication());
        assertNull(ICContext.getInstance().getAppMsgController().queryLatestAppMsg());

        CacheUtil.getInstance().setUserId("u1001");
        // Binding back to u1001 shows m1 again, still unread, because this test never opens it.
        ICContext.getInstance().getAppMsgController().initDatabase(RuntimeEnvironment.getApplication());
        assertEquals("m1", ICContext.getInstance().getAppMsgController().queryLatestAppMsg().getMessageId());
        assertEquals(1, ICContext.getInstance().getAppMsgController().queryUnreadNum());
    }
}
