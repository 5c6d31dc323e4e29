/*
 * Drives the add-friend flow end to end through real screens, signed in as WANGWU on a chat test
 * server. Each screen is built from the intent the one before it recorded as started, and checked
 * to be the expected class first. The path goes from the main screen's plus menu to add friend,
 * then to a public group search for 研发, the group's card and a join request with a verification
 * text. It then returns to the add-friend screen to open the user's own QR code. One HttpServer
 * per test is handed to ChatTestServer.startForScreens, and every built screen is kept so tearDown
 * can take it down before both servers stop.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import static com.velnevik.icolleague2.Touches.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.cmp.message.activity.AddGroupChatInfoActivity;
import com.velnevik.icolleague2.cmp.message.activity.QrCodeActivity;
import com.velnevik.icolleague2.cmp.message.activity.SearchColleagueListActivity;
import com.velnevik.icolleague2.cmp.message.activity.VerifyMsgActivity;
import com.velnevik.icolleague2.cmp.message.service.core.ChatTestServer;
import com.velnevik.icolleague2.common.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** 添加好友 from the message screen's plus menu: joining a public group, and the user's own QR code. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendActivityTest {

    private ChatTestServer chat;
    private HttpServer http;
    /**
     * Every controller built during a test, in build order, so tearDown can pause, stop and
     * destroy each one; screens only seen as intents are not in it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress to build the
        // expected QR code URL.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chat = ChatTestServer.startForScreens(http);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        // Stopped with no delay, after every built screen has been destroyed.
        http.stop(0);
        chat.stop();
    }

    /** Opens, as Android does, the screen that the last one started. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Runs posted main-looper work first, so a click whose startActivity is posted has
        // recorded its intent before it is read.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        // Fails here if a different screen was started, rather than building the wrong activity
        // from the intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the lifecycle through resume and makes the screen visible, so findViewById
        // works on the returned activity at once.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    @Test
    public void anOutsiderJoinsAPublicGroupAndShowsHisQrCode() throws Exception {
        // The later checks name this person u1003, in the apply message and in the QR code path.
        chat.login("WANGWU", "abc123");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(main);
        tap(main.get().findViewById(R.id.header_bar_btn_more));
        tap(main.get().findViewById(R.id.add_friend));
        AddFriendActivity addFriend = next(main.get(), AddFriendActivity.class);

        tap(addFriend.findViewById(R.id.contacts_add_public));
        SearchColleagueListActivity search = next(addFriend, SearchColleagueListActivity.class);
        EditText keyword = (EditText) search.findViewById(R.id.search_et);
        keyword.setText("研发");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) search.findViewById(R.id.msg_lv);
        // Search results arrive later; exactly one row, the matching group, must show before it is
        // tapped.
        ChatTestServer.waitFor(() -> found.getChildCount() == 1, 10000);
        tap(found, found.getChildAt(0));
        AddGroupChatInfoActivity card = next(search, AddGroupChatInfoActivity.class);
        assertEquals("研发群", ((TextView) card.findViewById(R.id.group_name_tv)).getText().toString());
        tap(card.findViewById(R.id.add_group_btn));
        VerifyMsgActivity verify = next(card, VerifyMsgActivity.class);
        ((EditText) verify.findViewById(R.id.verify_et)).setText("我是王五");
        tap(verify.findViewById(R.id.header_bar_tv_more));
        // The chat server must have counted exactly one apply for u1003 to c2001, so a missing or
        // a repeated request both fail.
        ChatTestServer.waitFor(() -> chat.count("apply u1003 c2001") == 1, 10000);

        // addFriend is the same instance that started the search, so its second button is tapped
        // on it.
        tap(addFriend.findViewById(R.id.contacts_add_my));
        QrCodeActivity qr = next(addFriend, QrCodeActivity.class);
        // The URL carries the port chosen in setUp, so it is built from the server rather than
        // written as a constant.
        assertEquals("http://127.0.0.1:" + http.getAddress().getPort() + "/icolleague-web/file/qrcode/u1003?req=usr",
                qr.getIntent().getStringExtra(QrCodeActivity.EXTRA_IMAGE_URLS));
        ImageView code = (ImageView) qr.findViewById(R.id.qrcode_iv);
        // The QR image is set later, so the test waits until the view holds a BitmapDrawable.
        ChatTestServer.waitFor(() -> code.getDrawable() instanceof BitmapDrawable, 10000);
    }
}
