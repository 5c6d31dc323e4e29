/*
 * Exercises the contact detail screen opened with only a userid extra, against a fresh
 * ContactsServer per test. Each test waits for the person's data to appear, then taps a button and
 * checks the outcome. One covers the common-contact toggle, checked both on the button and by
 * asking the server's favorites list. The others cover the error toasts for an unknown id, the
 * chat intent from send message, and the call intent after picking one of two numbers in a dialog.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import static com.velnevik.icolleague2.cmp.mycontacts.ContactsServer.click;
import static com.velnevik.icolleague2.cmp.mycontacts.ContactsServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.controller.impl.ICMessageController;
import com.velnevik.icolleague2.cmp.mycontacts.ContactsServer;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.mycontacts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The contact detail against the replacement server, signed in as u1001. */
@RunWith(RobolectricTestRunner.class)
public class ContactsDetailActivityTest {
    private ContactsServer s;

    @Before
    public void setUp() throws Exception {
        s = new ContactsServer().start();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /**
     * Builds and sets up the screen from only a userid extra; the person's fields fill in later,
     * so callers wait on them.
     */
    private static ContactsDetailActivity open(String userId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsDetailActivity.class).putExtra("userid", userId);
        final ContactsDetailActivity a = Robolectric.buildActivity(ContactsDetailActivity.class, intent).setup().get();
        return a;
    }

    /** The view scrolled into its screen, as a finger scrolls to it. */
    private static View scrolledTo(View v) {
        // Pending main-looper work, such as layout, runs first, so getWidth and getHeight give the
        // view's real size for the rectangle.
        ShadowLooper.idleMainLooper();
        // With immediate true the parent scrolls without animating, so the view is in place for
        // the tap that follows.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        return v;
    }

    private static String text(ContactsDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void addsAndRemovesTheCommonContact() throws Exception {
        // u1004 is 陈静, not yet a common contact of u1001, so the button starts on its add label.
        final ContactsDetailActivity a = open("u1004");
        waitFor(() -> "陈静".equals(text(a, R.id.contact_detail_name)));
        assertEquals("R&D", text(a, R.id.contact_detail_dept));
        assertEquals("13800001004", text(a, R.id.contact_detail_phone));
        assertEquals("chenjing@example.com", text(a, R.id.contact_detail_email));
        final Button common = (Button) a.findViewById(R.id.contact_detail_common_btn);
        assertEquals("加为常用联系人", common.getText().toString());

        Touches.tap(common);
        // The label flips only after the server answers, so the test waits for it instead of
        // asserting at once.
        waitFor(() -> "取消常用联系人".contentEquals(common.getText()));
        assertEquals("已加为常用联系人", ShadowToast.getTextOfLatestToast());
        // The server's own list for u1001 is read back, so the check covers the stored state and
        // not only the button text.
        assertTrue(s.post("/icolleague-web/contacts/f/list", "userId=u1001").contains("u1004"));

        Touches.tap(common);
        waitFor(() -> "加为常用联系人".contentEquals(common.getText()));
        assertEquals("已取消常用联系人", ShadowToast.getTextOfLatestToast());
        assertFalse(s.post("/icolleague-web/contacts/f/list", "userId=u1001").contains("u1004"));
    }

    @Test
    public void anUnknownPersonCanNotBeAdded() throws Exception {
        // No person has the id nobody, so loading shows 获取联系人信息失败 and the name stays unset.
        final ContactsDetailActivity a = open("nobody");
        waitFor(() -> "获取联系人信息失败".equals(ShadowToast.getTextOfLatestToast()));
        final Button common = (Button) a.findViewById(R.id.contact_detail_common_btn);
        Touches.tap(common);
        waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After the 用户不存在 toast the button keeps its add label.
        assertEquals("加为常用联系人", common.getText().toString());
    }

    @Test
    public void sendMessageOpensTheChatWithThePerson() throws Exception {
        // the message controller, as the message module registers it
        ICContext.getInstance().setMessageController(ICMessageController.getInstance(RuntimeEnvironment.getApplication()));
        final ContactsDetailActivity a = open("u1004");
        waitFor(() -> "陈静".equals(text(a, R.id.contact_detail_name)));
        // The message button may lie below the visible part of the scrolling screen, so it is
        // scrolled to before the tap.
        Touches.tap(scrolledTo(a.findViewById(R.id.contact_detail_msg_btn)));
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u1004 陈静", chat.getStringExtra("contactId") + " " + chat.getStringExtra("contactName"));
        // Cleared at the end so later tests start without a message controller.
        ICContext.getInstance().setMessageController(null);
    }

    @Test
    public void callsTheNumberChosenFromSeveral() throws Exception {
        // u1005 is 王芳, who has two phone numbers, so the call button leads to a choice of number.
        final ContactsDetailActivity a = open("u1005");
        waitFor(() -> "王芳".equals(text(a, R.id.contact_detail_name)));
        Touches.tap(scrolledTo(a.findViewById(R.id.contact_detail_call_btn)));
        // The first dialog lists the numbers; choosing one opens a second dialog whose 呼叫 button
        // confirms.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "010-88886666");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "呼叫");
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dash is dropped: 010-88886666 becomes tel:01088886666.
        assertEquals("tel:01088886666", call.getDataString());
    }
}
