/*
 * Checks that members chosen for a new group travel back to the group-creation screen. The test
 * starts CreateGroupChatActivity, taps its invite row, and builds ChoseMemberActivity from the
 * intent that tap started for a result. It then picks and drops people in the department list and
 * adds one more through SearchContactsActivity. Each screen's result is handed by hand to the
 * screen that asked for it, with the request intent that started it. A fresh ContactsServer per
 * test supplies the contacts and user-info routes.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import static com.velnevik.icolleague2.cmp.mycontacts.ContactsServer.find;
import static com.velnevik.icolleague2.cmp.mycontacts.ContactsServer.tap;
import static com.velnevik.icolleague2.cmp.mycontacts.ContactsServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.cmp.message.activity.CreateGroupChatActivity;
import com.velnevik.icolleague2.cmp.mycontacts.ContactsServer;
import com.velnevik.icolleague2.cmp.mycontacts.controller.impl.ICMyContactsController;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.DepsAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.bean.SearchBean;
import com.velnevik.icolleague2.cmp.mycontacts.model.ContactVo;
import com.velnevik.icolleague2.cmp.mycontacts.view.MyHorizontalListView;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.mycontacts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Choosing the members of a new group against the replacement server, signed in as u1001. */
@RunWith(RobolectricTestRunner.class)
public class ChoseMemberActivityTest {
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
     * First shown ListView backed by a DepsAdapter with rows; null while the department list is
     * absent or still empty, which lets waitFor poll on it.
     */
    private static ListView colleagues(Activity a) {
        List<ListView> lists = find(a.getWindow().getDecorView(), ListView.class, new ContactsServer.Match<ListView>() {
            public boolean test(ListView v) {
                return v.getAdapter() instanceof DepsAdapter && v.getAdapter().getCount() > 0;
            }
        });
        // Several matches can exist; the first in view-tree order is taken.
        return lists.isEmpty() ? null : lists.get(0);
    }

    @Test
    public void returnsTheChosenPeopleToGroupCreation() throws Exception {
        // the contacts controller, as the main screen's tab bar registers it
        ICContext.getInstance().setMyContactsController(ICMyContactsController.getInstance());
        CreateGroupChatActivity create = Robolectric.buildActivity(CreateGroupChatActivity.class).setup().get();
        Touches.tap(create.findViewById(com.velnevik.icolleague2.message.R.id.group_invite_ll));
        ShadowActivity.IntentForResult invite = shadowOf(create).getNextStartedActivityForResult();
        final ChoseMemberActivity a = Robolectric.buildActivity(ChoseMemberActivity.class, invite.intent).setup().get();
        waitFor(() -> colleagues(a) != null);
        ListView list = colleagues(a);
        MyHorizontalListView chosen = (MyHorizontalListView) a.findViewById(R.id.hlv_selected);

        // The second tap on the same row finds Li Si already chosen and only shows the 已添加 toast,
        // so the strip holds him once.
        tap(list, 1); // Li Si
        tap(list, 1);
        assertEquals("已添加", ShadowToast.getTextOfLatestToast());
        tap(list, 2); // 王芳
        ShadowLooper.idleMainLooper();
        // Li Si and 王芳 make two chips; removing the first, Li Si, leaves 王芳, who is then first in
        // the result.
        assertEquals(2, chosen.getChildCount());
        Touches.tap(chosen, chosen.getChildAt(0)); // tapping a chosen one takes them out
        assertEquals(1, chosen.getChildCount());

        // one more through the search, which returns the person it is started for
        a.findViewById(R.id.search_et).requestFocus();
        // Focusing the search field started SearchContactsActivity for a result; its intent both
        // builds the search screen and later delivers its answer.
        Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
        SearchContactsActivity searching = Robolectric.buildActivity(SearchContactsActivity.class, search).setup().get();
        // Gives the search screen a calling activity, as it has when started for a result.
        shadowOf(searching).setCallingActivity(new ComponentName(a, ChoseMemberActivity.class));
        ((EditText) searching.findViewById(R.id.search_et)).setText("chen");
        final ListView found = (ListView) searching.findViewById(R.id.search_listview);
        // the first (empty) search's answers may still show while the new one's come in
        waitFor(() -> found.getAdapter().getCount() == 1 && "u1004".equals(((SearchBean) found.getAdapter().getItem(0)).userId));
        tap(found, 0);
        // Tapping the row finished the search screen, leaving its result intent to be read.
        assertTrue(searching.isFinishing());
        // Delivers the search's result intent to onActivityResult with the request intent that
        // started it.
        shadowOf(a).receiveResult(search, Activity.RESULT_OK, shadowOf(searching).getResultIntent());

        Touches.tap(a.findViewById(R.id.btn_ok));
        assertTrue(a.isFinishing());
        @SuppressWarnings("unchecked")
        List<ContactVo> result = (List<ContactVo>) shadowOf(a).getResultIntent().getSerializableExtra("NAME_LIST");
        List<String> names = new ArrayList<String>();
        for (ContactVo vo : result) {
            names.add(vo.getContactId() + " " + vo.getContactName());
        }
        assertEquals(Arrays.asList("u1005 王芳", "u1004 陈静"), names);
        // The member screen's result code and intent go to the creation screen, which shows the
        // count as 2人 for the two people.
        shadowOf(create).receiveResult(invite.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals("2人", ((TextView) create.findViewById(com.velnevik.icolleague2.message.R.id.group_member_num)).getText().toString());
    }
}
