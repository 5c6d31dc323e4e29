/*
 * Checks that picking a person on the forward screen finishes it with a result naming that person
 * and carrying back the attachment id it was opened with. The screen is built with attachId a77,
 * the test waits for the department list to fill from the server, taps 王芳 and reads the result
 * intent.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import static com.velnevik.icolleague2.cmp.mycontacts.ContactsServer.find;
import static com.velnevik.icolleague2.cmp.mycontacts.ContactsServer.tap;
import static com.velnevik.icolleague2.cmp.mycontacts.ContactsServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.velnevik.icolleague2.cmp.mycontacts.ContactsServer;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.DepsAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Picking whom to forward to, against the replacement server, signed in as u1001. */
@RunWith(RobolectricTestRunner.class)
public class TransmitContactsActivityTest {
    private ContactsServer s;

    @Before
    public void setUp() throws Exception {
        s = new ContactsServer().start();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    @Test
    public void returnsThePickedPersonWithTheAttachment() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransmitContactsActivity.class).putExtra("attachId", "a77");
        final TransmitContactsActivity a = Robolectric.buildActivity(TransmitContactsActivity.class, intent).setup().get();
        // Waits for a shown ListView backed by a non-empty DepsAdapter, since the rows come from
        // the server after setup.
        waitFor(() -> !find(a.getWindow().getDecorView(), ListView.class, new ContactsServer.Match<ListView>() {
            public boolean test(ListView v) {
                return v.getAdapter() instanceof DepsAdapter && v.getAdapter().getCount() > 0;
            }
        }).isEmpty());
        // The row-count test is dropped here because the list already has rows; the first match in
        // view-tree order is the one tapped.
        List<ListView> lists = find(a.getWindow().getDecorView(), ListView.class, new ContactsServer.Match<ListView>() {
            public boolean test(ListView v) {
                return v.getAdapter() instanceof DepsAdapter;
            }
        });
        tap(lists.get(0), 2); // 王芳
        // One tap is enough: the screen finishes right away, with no confirm step.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("u1005", result.getStringExtra("CHATID"));
        // The default 0 differs from the expected 1, so a missing CHATTYPE extra fails.
        assertEquals(1, result.getIntExtra("CHATTYPE", 0));
        // The attachment id passed in, a77, comes back unchanged with the chosen person.
        assertEquals("a77", result.getStringExtra("attachId"));
    }
}
