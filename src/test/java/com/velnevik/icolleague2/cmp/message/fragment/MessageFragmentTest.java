/*
 * Drives the main screen's chat list against the replacement server. setUp posts one message to
 * c2001 before logging in, waits until it is stored, then builds the main activity, so row 2
 * starts with that message and a badge of 1. The tests check that new group posts and app-platform
 * messages update rows live, that swiping a row reveals a delete button that removes it, that the
 * offline banner follows the server going down and up, and that focusing the search box starts the
 * search screen. rows renders each row as "title|content|(badge)" from the adapter, with the badge
 * part empty when the badge is hidden.
 */
package com.velnevik.icolleague2.cmp.message.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.cmp.message.activity.SearchActivity;
import com.velnevik.icolleague2.cmp.message.service.core.ChatTestServer;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.common.MainActivity;
import com.velnevik.icolleague2.message.R;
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

import java.util.ArrayList;
import java.util.List;

/** The chat list tab of the main screen against the replacement chat server. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    private ChatTestServer chat;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        chat = new ChatTestServer(ChatTestServer.freePort()).startServer().startClient();
        chat.waitForInit();
        // Parses the app's XML config again after the server helper pointed the app at the test
        // server.
        new ParseXmlFile().parseXml(RuntimeEnvironment.getApplication());
        chat.server.post("u1002", "c2001", "周会改到三点");
        chat.login("ZHANGSAN", "123456");
        ChatTestServer.waitFor(() -> MessageDBUtil.getInstance().queryMessagesByChatId("c2001").size() == 1, 10000);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        chat.stop();
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.fragment_message_swipe_listview);
    }

    /** Title, last message and badge of each row. */
    private List<String> rows() {
        // Idles first so updates posted from network threads reach the adapter before its rows are
        // read.
        ShadowLooper.idleMainLooper();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            View row = list().getAdapter().getView(i, null, list());
            TextView badge = (TextView) row.findViewById(R.id.message_fragment_badge_tv);
            rows.add(((TextView) row.findViewById(R.id.message_fragment_title_tv)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.message_fragment_content_tv)).getText() + "|"
                    + (badge.getVisibility() == View.VISIBLE ? "(" + badge.getText() + ")" : ""));
        }
        return rows;
    }

    @Test
    public void roomsShowTheirLastMessageAndBadgeAndUpdateLive() throws Exception {
        assertEquals("沟通", ((TextView) main.findViewById(R.id.header_bar_tv_title)).getText().toString().substring(0, 2));
        assertEquals("研发群|Li Si:周会改到三点|(1)", rows().get(2));
        chat.server.post("u1004", "c2001", "收到");
        // A post from u1004 must replace the row's sender and text and raise the badge to 2. The
        // row is re-rendered on each poll.
        ChatTestServer.waitFor(() -> rows().get(2).equals("研发群|陈静:收到|(2)"), 10000);
        // an app message from the app platform shows on the app-message row, with a red dot
        JsonObject msg = new JsonObject();
        msg.addProperty("messageId", "am9001");
        msg.addProperty("title", "报销单已审批");
        msg.addProperty("body", "您的报销单已通过审批");
        msg.addProperty("appCode", "oa.expense");
        msg.addProperty("appName", "报销");
        msg.addProperty("sendTime", System.currentTimeMillis());
        msg.addProperty("isVisible", true);
        chat.server.thirdParty("u1001", "APP_MESSAGE", msg);
        // "()" means the badge is visible with empty text, which is the red dot; the app-message
        // row sits at position 0.
        ChatTestServer.waitFor(() -> rows().get(0).equals("应用消息|报销单已审批|()"), 10000);
        Touches.tap(list(), list().getChildAt(0));
        Intent appMessages = shadowOf(main).getNextStartedActivity();
        assertEquals("com.velnevik.icolleague2.cmp.appstore.activity.AppMsgListActivity", appMessages.getComponent().getClassName());
    }

    @Test
    public void swipingARoomAndTappingDeleteRemovesIt() throws Exception {
        ShadowLooper.idleMainLooper();
        View row = list().getChildAt(2);
        // The gesture starts at the vertical middle of row 2, ten pixels in from the list's right
        // edge.
        int y = row.getTop() + row.getHeight() / 2;
        int right = list().getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        // Moves left in 20-pixel steps from right-20 to right-380, 19 moves, then lifts at
        // right-400.
        for (int x = right - 20; x > right - 400; x -= 20) {
            list().dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, right - 400, y, 0));
        ShadowLooper.idleMainLooper();
        // the row slid left and shows its delete button
        ViewGroup swiped = (ViewGroup) list().getChildAt(2);
        View delete = ((ViewGroup) swiped.getChildAt(1)).getChildAt(0);
        // The delete button's left edge, in list coordinates, must equal the list width minus the
        // button width, so the button sits flush against the right edge.
        assertEquals(list().getWidth() - delete.getWidth(), delete.getLeft() + swiped.getChildAt(1).getLeft());
        Touches.tap(delete);
        // After the tap, no rendered row may still belong to 研发群.
        for (String r : rows()) {
            assertFalse(r, r.startsWith("研发群"));
        }
    }

    @Test
    public void theBannerShowsWhileTheChatServerIsDown() throws Exception {
        View banner = main.findViewById(R.id.fragement_message_txt_netset);
        assertEquals(View.GONE, banner.getVisibility());
        chat.server.stop();
        ChatTestServer.waitFor(() -> banner.getVisibility() == View.VISIBLE, 10000);
        // Restarted on the same port because the client's config still points there.
        chat.server.start(chat.port);
        // the client retries after its 8 s back-off, then goes online again
        ChatTestServer.waitFor(() -> banner.getVisibility() == View.GONE, 20000);
    }

    @Test
    public void theSearchBoxOpensTheSearchScreen() {
        // Giving the box focus, without any tap, must start SearchActivity.
        main.findViewById(R.id.search_et).requestFocus();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
    }
}
