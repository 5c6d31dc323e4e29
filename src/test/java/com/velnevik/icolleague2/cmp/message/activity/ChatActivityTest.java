/*
 * Exercises the chat screen and the chat list with Robolectric against a ChatTestServer, which is
 * started for the screens before each test. Every activity is built through open, which records
 * its controller so that close or tearDown can pause, stop and destroy it; tearDown then stops the
 * server. Helpers read the screens back: bubbles walks the adapter, row searches the laid-out
 * children, rows reads the chat list, tip finds the floating tip, and createdChat reads the server
 * log. A typical test logs a user in, posts or acts as another user on the server, then polls with
 * ChatTestServer.waitFor until the screen or the local databases catch up.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.cmp.message.service.core.ChatTestServer;
import com.velnevik.icolleague2.common.MainActivity;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSendFailChecker;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import org.robolectric.shadows.ShadowDialog;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.CacheUtil;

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
import java.util.concurrent.TimeUnit;

/** The chat screen and the chat list, driven as a user drives them, against the replacement chat server. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private ChatTestServer chat;
    /**
     * Holds the controllers of activities opened and not yet closed. tearDown destroys any still
     * listed, in the order they were opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        chat = ChatTestServer.startForScreens();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        chat.stop();
    }

    private <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start, resume and becoming visible before it is
        // returned.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    private void close(android.app.Activity activity) {
        // Iterates over a copy, because matching controllers are removed from opened inside the
        // loop. Removing from the list being iterated would throw ConcurrentModificationException.
        for (ActivityController<?> c : new ArrayList<ActivityController<?>>(opened)) {
            if (c.get() == activity) {
                c.pause().stop().destroy();
                opened.remove(c);
            }
        }
    }

    /** Texts of the message bubbles on the chat screen, oldest first. */
    static List<String> bubbles(android.app.Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.msg_listView);
        List<String> texts = new ArrayList<String>();
        // Starts after the header views and asks the adapter for every row, so rows scrolled out
        // of view count too. Rows whose message view is missing or not visible are skipped.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView msg = (TextView) row.findViewById(R.id.message);
            if (msg != null && msg.getVisibility() == View.VISIBLE) {
                texts.add(msg.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Sets the input text first, then taps the send button, as a user would.
     */
    static void send(android.app.Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.chat_input_et)).setText(text);
        Touches.tap(activity.findViewById(R.id.chat_send_btn));
    }

    /** The chat list's rows: title, last message and badge. */
    private static List<String[]> rows(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.fragment_message_swipe_listview);
        List<String[]> rows = new ArrayList<String[]>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView badge = (TextView) row.findViewById(R.id.message_fragment_badge_tv);
            // Each row becomes {title, last message, badge}. A hidden badge reads as an empty
            // string, so all three columns can always be compared.
            rows.add(new String[]{((TextView) row.findViewById(R.id.message_fragment_title_tv)).getText().toString(),
                    ((TextView) row.findViewById(R.id.message_fragment_content_tv)).getText().toString(),
                    badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : ""});
        }
        return rows;
    }

    /** The id of the chat the server created (its log line "createchat <user> <chatId>"). */
    private String createdChat() {
        // Scans the whole server log and returns the first createchat line's id, so if several
        // chats were created only the earliest counts. With none created it returns "none", which
        // lets waitFor keep polling without throwing.
        for (String line : chat.server.store().log()) {
            if (line.startsWith("createchat ")) {
                // Splitting on spaces makes field 2 the chat id: "createchat u1002 X" gives X.
                return line.split(" ")[2];
            }
        }
        return "none";
    }


    private ChatActivity openRoom(String chatId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("chatId", chatId);
        // Opens an existing chat by its id. twoUsersExchangeTextThroughTheServer instead starts
        // from a contact, passing contactId and contactName.
        intent.putExtra("isChatRoomExist", true);
        return open(ChatActivity.class, intent);
    }

    /** The row of the bubble with this text. */
    private static View row(android.app.Activity activity, String text) {
        // Runs pending main-looper work first, so bubbles added by callbacks are laid out. Unlike
        // bubbles, this searches only laid-out children, so the returned view is the one on screen
        // and can be tapped.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) activity.findViewById(R.id.msg_listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView msg = (TextView) list.getChildAt(i).findViewById(R.id.message);
            if (msg != null && text.equals(msg.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no bubble " + text);
    }

    @Test
    public void liveMessagesShowInTheOpenChatAndOtherChatsGiveATip() throws Exception {
        chat.login("ZHANGSAN", "123456");
        ChatActivity a = openRoom("c2001");
        // A message from u1002 in the open chat must appear as a bubble.
        chat.server.post("u1002", "c2001", "下午开会");
        ChatTestServer.waitFor(() -> bubbles(a).contains("下午开会"), 10000);
        // Li Si starts a private chat from another device and writes in it
        chat.server.act("u1002", com.velnevik.icolleague2.cmp.message.service.request.CreatePrivateChatRequestTool
                .buildCreatePrivateChatRequestMessage("t1", "u1001"));
        // createdChat supplies the id of the private chat just created, so this message lands in a
        // chat other than the open one.
        chat.server.post("u1002", createdChat(), "在吗");
        ChatTestServer.waitFor(() -> tip(a) != null, 10000);
        // The tip shows the sender's name and the text, while the open chat's bubbles stay as they
        // were.
        assertEquals("Li Si：在吗", tip(a));
        assertEquals("[下午开会]", bubbles(a).toString());
    }

    /** The text of the shown new-message tip, or null. */
    private static String tip(android.app.Activity activity) {
        // The tip is looked for as a visible TextView directly inside the activity's content
        // frame; the first such view found is returned.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                return ((TextView) v).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void openingAChatMarksItReadHereAndOnTheServer() throws Exception {
        chat.server.post("u1002", "c2001", "one");
        chat.server.post("u1002", "c2001", "two");
        chat.login("ZHANGSAN", "123456");
        // Messages posted before login arrive when the user logs in, so the room's notice count
        // reaches 2 before the screen opens.
        ChatTestServer.waitFor(() -> ChatDBUtil.getInstance().queryChatRoomById("c2001").getNoticeCount() == 2, 10000);
        ChatActivity a = openRoom("c2001");
        assertEquals("[one, two]", bubbles(a).toString());
        // Opening the room brings the local count down to zero.
        assertEquals(0, ChatDBUtil.getInstance().queryChatRoomById("c2001").getNoticeCount());
        close(a);
        // the server counts unread messages from the read mark on
        chat.server.post("u1002", "c2001", "three");
        ChatTestServer.waitFor(() -> MessageDBUtil.getInstance().queryMessagesByChatId("c2001").size() == 3, 10000);
        // The count is one rather than three, because the two earlier messages were read when the
        // room was opened.
        assertEquals(1, ChatDBUtil.getInstance().queryChatRoomById("c2001").getNoticeCount());
    }

    @Test
    public void aFailedMessageIsResentFromItsErrorIcon() throws Exception {
        chat.login("ZHANGSAN", "123456");
        // the session drops: requests wait in the queue
        CacheUtil.getInstance().setNetWorkAvailable(false);
        ChatActivity a = openRoom("c2001");
        send(a, "断网时写的");
        // While offline, the new bubble shows its sending progress bar.
        assertEquals(View.VISIBLE, row(a, "断网时写的").findViewById(R.id.sendtextprogressbar).getVisibility());
        close(a);
        // the app is restarted: the unsent request is gone and sends stuck in "sending" have failed
        IColleagueClient.getInstance().clearQueueMessage();
        MessageSendFailChecker.getInstance().resetSendFailMessages();
        CacheUtil.getInstance().setNetWorkAvailable(true);

        ChatActivity again = openRoom("c2001");
        View failed = row(again, "断网时写的");
        assertEquals(View.VISIBLE, failed.findViewById(R.id.erricon).getVisibility());
        Touches.tap(failed.findViewById(R.id.erricon));
        // The error icon opens a dialog, and the dialog's resend button sends the message again.
        Touches.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_resend));
        // Exactly one say from u1001 in c2001 must reach the server, so the message goes out once.
        ChatTestServer.waitFor(() -> chat.count("say u1001 c2001") == 1, 10000);
        // Polls until the progress bar is gone. After that, the error icon must be hidden too and
        // the message listed only once.
        ChatTestServer.waitFor(() -> row(again, "断网时写的").findViewById(R.id.sendtextprogressbar).getVisibility() == View.GONE, 10000);
        assertEquals(View.GONE, row(again, "断网时写的").findViewById(R.id.erricon).getVisibility());
        assertEquals("[断网时写的]", bubbles(again).toString());
    }

    @Test
    public void bubbleCopyAvatarAndEmotionPanel() throws Exception {
        chat.server.post("u1002", "c2001", "复制我");
        chat.login("ZHANGSAN", "123456");
        ChatActivity a = openRoom("c2001");
        View received = row(a, "复制我");
        // A long press on the bubble's text opens a popup bar whose first item, 复制, copies the
        // text to the clipboard.
        received.findViewById(R.id.message).performLongClick();
        android.widget.PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) bar.getContentView();
        assertEquals("复制", ((TextView) items.getChildAt(0)).getText().toString());
        Touches.tap(items.getChildAt(0));
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) a.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("复制我", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Tapping the sender's avatar starts the contact detail screen, with the sender's user id
        // as an extra.
        Touches.tap(received.findViewById(R.id.icon));
        Intent contact = shadowOf(a).getNextStartedActivity();
        assertEquals("com.velnevik.icolleague2.cmp.mycontacts.activity.ContactsDetailActivity", contact.getComponent().getClassName());
        assertEquals("u1002", contact.getStringExtra("userid"));

        Touches.tap(a.findViewById(R.id.chat_emotion_btn));
        // Runs the looper so the panel is shown before its visibility is read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, a.findViewById(R.id.chat_emotion_panel).getVisibility());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.chat_emotion_pager);
        android.widget.GridView firstPage = (android.widget.GridView) pager.getChildAt(0);
        // Cell 1 of the first emotion page puts its code text, [流汗], into the input field. Sending
        // it produces one say on the server.
        Touches.tap(firstPage, firstPage.getChildAt(1));
        assertEquals("[流汗]", ((EditText) a.findViewById(R.id.chat_input_et)).getText().toString().trim());
        Touches.tap(a.findViewById(R.id.chat_send_btn));
        ChatTestServer.waitFor(() -> chat.count("say u1001 c2001") == 1, 10000);
    }

    @Test
    public void pullingDownLoadsOlderMessages() throws Exception {
        // Posts 25 messages, more than the screen shows at first (the before.size() < 25 check
        // proves it), so a pull has older ones to fetch.
        for (int i = 1; i <= 25; i++) {
            chat.server.post("u1002", "c2001", "第" + i + "条");
        }
        chat.login("ZHANGSAN", "123456");
        ChatTestServer.waitFor(() -> MessageDBUtil.getInstance().queryMessagesByChatId("c2001").size() == 25, 10000);
        ChatActivity a = openRoom("c2001");
        ChatTestServer.waitFor(() -> bubbles(a).contains("第25条"), 10000);
        List<String> before = bubbles(a);
        assertTrue(before.size() < 25);

        ListView list = (ListView) a.findViewById(R.id.msg_listView);
        // scrolled to the top with the pull header in view, once the updates that still come in (they
        // scroll the list to the newest message) have settled
        ChatTestServer.waitFor(() -> {
            // Each try jumps to the first item and lets layout run, then scrolls one pixel further
            // up to bring the header into view. The try succeeds once position 0 is the first
            // visible.
            list.setSelection(0);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // laid out at the first message: the header isn't selectable
            list.scrollListBy(-1);
            return list.getFirstVisiblePosition() == 0;
        }, 10000);
        long t = android.os.SystemClock.uptimeMillis();
        // A synthetic drag: down at y=10, moves from y=30 to y=390 in 20 px steps, then up at
        // y=400, pulling the list down in one gesture.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 400; y += 20) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, 100, 400, 0));
        ChatTestServer.waitFor(() -> bubbles(a).size() > before.size(), 10000);
        List<String> after = bubbles(a);
        // older messages came in above, and the whole list is still in the order they were sent
        assertEquals(before, after.subList(after.size() - before.size(), after.size()));
        // Each bubble's number must be the first bubble's number plus its index. For example, if
        // the first is 第6条, index 1 must be 第7条; replaceAll strips the non-digits to read 6.
        for (int i = 1; i < after.size(); i++) {
            assertEquals("第" + (Integer.parseInt(after.get(0).replaceAll("\\D", "")) + i) + "条", after.get(i));
        }
    }

    @Test
    public void twoUsersExchangeTextThroughTheServer() throws Exception {
        chat.login("ZHANGSAN", "123456");
        // as the contact screens start it: a contact with no chat yet
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("contactId", "u1002");
        intent.putExtra("contactName", "Li Si");
        ChatActivity a = open(ChatActivity.class, intent);
        assertEquals("Li Si", ((TextView) a.findViewById(R.id.header_bar_tv_title)).getText().toString());
        // Text of only spaces adds no bubble. "hello" then shows at once, before the chat exists
        // on the server.
        send(a, "   ");
        assertEquals(0, bubbles(a).size());
        send(a, "hello");
        assertEquals("[hello]", bubbles(a).toString());
        // the private chat is created on the server a moment later, then the held message goes out
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        // The message has gone out once the server logs exactly one say from u1001 in the created
        // chat.
        ChatTestServer.waitFor(() -> chat.count("say u1001 " + createdChat()) == 1, 10000);
        close(a);
        // Logging out and back in as the other user switches which side of the conversation the
        // test drives.
        chat.logout();

        chat.login("LISI", "123456");
        // Waits until u1002's local database holds the message, before the main screen reads the
        // chat list.
        ChatTestServer.waitFor(() -> !com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil.getInstance()
                .queryMessagesByChatId(createdChat()).isEmpty(), 10000);
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ShadowLooper.idleMainLooper();
        List<String[]> rows = rows(main);
        // after the app-message and system-notice rows, the newest chat comes first
        assertEquals("Zhang San", rows.get(2)[0]);
        assertEquals("hello", rows.get(2)[1]);
        // The badge counts the one unread message.
        assertEquals("1", rows.get(2)[2]);
        ListView list = (ListView) main.findViewById(R.id.fragment_message_swipe_listview);
        // Tapping the row starts the chat screen. It is then opened from that started intent, so
        // it gets exactly the extras the list put in.
        Touches.tap(list, list.getChildAt(2));
        Intent started = shadowOf(main).getNextStartedActivity();
        ChatActivity b = open(ChatActivity.class, started);
        assertEquals("[hello]", bubbles(b).toString());
        send(b, "hi, got it");
        ChatTestServer.waitFor(() -> chat.count("say u1002 " + createdChat()) == 1, 10000);
        close(b);
        close(main);
        chat.logout();

        chat.login("ZHANGSAN", "123456");
        // Read once here and captured by the lambda below; it is the same created chat both users
        // wrote in.
        String chatId = createdChat();
        // Both the first message and the reply must be stored locally before the room is opened.
        ChatTestServer.waitFor(() -> com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil.getInstance()
                .queryMessagesByChatId(chatId).size() == 2, 10000);
        Intent again = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        again.putExtra("chatId", chatId);
        again.putExtra("isChatRoomExist", true);
        ChatActivity a2 = open(ChatActivity.class, again);
        assertEquals("[hello, hi, got it]", bubbles(a2).toString());
    }
}
