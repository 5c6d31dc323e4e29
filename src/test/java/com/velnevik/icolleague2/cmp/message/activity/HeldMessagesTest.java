/*
 * Logs in as u1001's user, opens a chat screen by contact id with no chat id, types and sends two
 * messages, then advances the main looper ten seconds and waits until the server log shows both
 * messages on the chat it created. It then closes that screen, logs out, logs in as the other
 * member, waits until both messages are in the local store, and reopens the chat by id to check
 * the bubble order. The server helper and the open screen controller are shared with setUp and
 * tearDown, which close whichever screen is still open.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import static com.velnevik.icolleague2.Touches.tap;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.velnevik.icolleague2.cmp.message.service.core.ChatTestServer;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.message.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Messages typed into a private chat that the server has not created yet go out once it has, in typed order. */
@RunWith(RobolectricTestRunner.class)
public class HeldMessagesTest {

    private ChatTestServer chat;
    private ActivityController<ChatActivity> screen;

    @Before
    public void setUp() throws Exception {
        chat = ChatTestServer.startForScreens();
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        chat.stop();
    }

    /**
     * Returns the third space-separated token of the first log line starting with "createchat ",
     * so a line "createchat a b" gives "b". With no such line it returns "none", so a wait built
     * on it just times out.
     */
    private String createdChat() {
        for (String line : chat.server.store().log()) {
            if (line.startsWith("createchat ")) {
                return line.split(" ")[2];
            }
        }
        return "none";
    }

    private static void type(ChatActivity a, String text) {
        ((EditText) a.findViewById(R.id.chat_input_et)).setText(text);
        tap(a.findViewById(R.id.chat_send_btn));
    }

    @Test
    public void twoMessagesTypedBeforeThePrivateChatExistsArriveInTypedOrder() throws Exception {
        chat.login("ZHANGSAN", "123456");
        screen = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("contactId", "u1002").putExtra("contactName", "Li Si")).setup();
        type(screen.get(), "第一条");
        type(screen.get(), "第二条");
        // the chat is created on the server ten seconds later, then the held messages go out
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // createdChat is read again on every poll because the chat may not be in the log yet. The
        // count must be exactly 2, one "say" line for each typed message.
        ChatTestServer.waitFor(() -> chat.count("say u1001 " + createdChat()) == 2, 10000);
        screen.pause().stop().destroy();
        // Cleared so tearDown does not pause and destroy a screen that is already destroyed.
        screen = null;
        chat.logout();

        chat.login("LISI", "123456");
        String chatId = createdChat();
        // The second user's client has to store both messages before the chat screen is built, or
        // the screen would load fewer bubbles.
        ChatTestServer.waitFor(() -> MessageDBUtil.getInstance().queryMessagesByChatId(chatId).size() == 2, 10000);
        screen = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("chatId", chatId).putExtra("isChatRoomExist", true)).setup();
        // The expected string is the list's toString, so both count and order are checked.
        assertEquals("[第一条, 第二条]", ChatActivityTest.bubbles(screen.get()).toString());
    }
}
