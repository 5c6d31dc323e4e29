/*
 * Checks the contact search screen's rows as the keyword changes, against a fresh ContactsServer
 * signed in as u1001. The rows helper renders each adapter row through getView and prefixes the
 * section header where that row shows one. A list then reads like 常用联系人: Wang Wu followed by plain
 * names until the next section starts. The first test covers the empty keyword, a keyword matching
 * by name or pinyin, opening the detail, and no match. The second opens search from the add-friend
 * screen, where only the directory section appears.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import static com.velnevik.icolleague2.cmp.mycontacts.ContactsServer.tap;
import static com.velnevik.icolleague2.cmp.mycontacts.ContactsServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.cmp.mycontacts.ContactsServer;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.SearchContactsAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.bean.SearchBean;
import com.velnevik.icolleague2.mycontacts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Searching contacts against the replacement server, signed in as u1001 (whose common contact is Wang Wu). */
@RunWith(RobolectricTestRunner.class)
public class SearchContactsActivityTest {
    private ContactsServer s;

    @Before
    public void setUp() throws Exception {
        s = new ContactsServer().start();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /** The rows as "section-type name", with the section header where one shows. */
    private static List<String> rows(SearchContactsActivity a) {
        ListView list = (ListView) a.findViewById(R.id.search_listview);
        SearchContactsAdapter adapter = (SearchContactsAdapter) list.getAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            SearchBean b = adapter.getItem(i);
            // A null convertView makes the adapter build a fresh row each time, so the header
            // visibility read belongs to this row alone.
            View row = adapter.getView(i, null, list);
            TextView header = (TextView) row.findViewById(R.id.item_contact_dep_group_tv);
            // The header text is read only when its layout is visible; rows that continue a
            // section add the plain name.
            boolean shown = row.findViewById(R.id.item_contact_dep_group_ll).getVisibility() == View.VISIBLE;
            out.add((shown ? header.getText() + ": " : "") + b.userName);
        }
        return out;
    }

    private static SearchContactsActivity type(SearchContactsActivity a, String text) {
        ((EditText) a.findViewById(R.id.search_et)).setText(text);
        return a;
    }

    @Test
    public void findsPeopleByNameOrPinyinAndOpensTheDetail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchContactsActivity.class);
        final SearchContactsActivity a = Robolectric.buildActivity(SearchContactsActivity.class, intent).setup().get();
        // no keyword yet: the common contacts and the whole directory
        waitFor(() -> rows(a).size() == 8);
        assertEquals("常用联系人: Wang Wu", rows(a).get(0));
        assertEquals("企业通讯录: Zhang San", rows(a).get(1));

        type(a, "wang");
        // Wang Wu shows once in each section, being both a common contact and in the directory; 王芳
        // matches by pinyin and shows no header because she follows him in the same section.
        waitFor(() -> rows(a).equals(Arrays.asList("常用联系人: Wang Wu", "企业通讯录: Wang Wu", "王芳")));

        ListView list = (ListView) a.findViewById(R.id.search_listview);
        ShadowLooper.idleMainLooper();
        // Row 2 is 王芳 from the directory, so the detail gets u1005 and isCommon false.
        tap(list, 2);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ContactsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("u1005", detail.getStringExtra("userid"));
        // The default true means a missing isCommon extra fails this check.
        assertFalse(detail.getBooleanExtra("isCommon", true));

        type(a, "nobody");
        waitFor(() -> rows(a).isEmpty());
        // With no match the list is empty and the search_hint view shows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_hint).getVisibility());
    }

    @Test
    public void addFriendSearchesOthersInTheDirectoryOnly() throws Exception {
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        Touches.tap(add.findViewById(R.id.contacts_add_colleague));
        Intent intent = shadowOf(add).getNextStartedActivity();
        // The add-friend screen's colleague button started the search, and its intent is reused
        // unchanged.
        final SearchContactsActivity a = Robolectric.buildActivity(SearchContactsActivity.class, intent).setup().get();
        type(a, "li");
        // Only the directory section appears, without common contacts; Li Si and 刘洋 both match li.
        waitFor(() -> rows(a).equals(Arrays.asList("企业通讯录: Li Si", "刘洋")));
    }
}
