/*
 * Drives the contacts tab inside the main screen against a fresh ContactsServer, signed in as
 * u1001. openContactsTab builds MainActivity and taps the 通讯录 text in the footer. The list helper
 * finds a shown, non-empty ListView by its adapter class, and showTab taps one of the TabLayout's
 * tabs, so the tests find views by what they hold rather than by id. The tests cover the
 * department list with its pinyin letter index and phone dialog, and the company directory walked
 * down and back up a breadcrumb. They also cover work groups read from the chat store, and a
 * contact added in the detail that then shows under common contacts. The work-group test registers
 * a message controller and stores three chat rooms, and removes both in a finally block.
 */
package com.velnevik.icolleague2.cmp.mycontacts.fragment;

import static com.velnevik.icolleague2.cmp.mycontacts.ContactsServer.click;
import static com.velnevik.icolleague2.cmp.mycontacts.ContactsServer.find;
import static com.velnevik.icolleague2.cmp.mycontacts.ContactsServer.tap;
import static com.velnevik.icolleague2.cmp.mycontacts.ContactsServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.controller.impl.ICMessageController;
import com.velnevik.icolleague2.cmp.message.model.ChatRoomVo;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.mycontacts.ContactsServer;
import com.velnevik.icolleague2.common.MainActivity;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ContactsDetailActivity;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.CatalogueAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.CommonAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.DepsAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.GroupAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.IndexAdaper;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.PersonAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.bean.IndexItem;
import com.velnevik.icolleague2.cmp.mycontacts.controller.impl.ICMyContactsController;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.ContactsListNewBean;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.mycontacts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The contacts tab against the replacement server's contacts routes, signed in as u1001 (Zhang San, R&D). */
@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {
    private ContactsServer s;
    /**
     * The main screen's controller, kept so a test can pause and resume it as on coming back from
     * another screen.
     */
    private ActivityController<MainActivity> host;

    @Before
    public void setUp() throws Exception {
        s = new ContactsServer().start();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /** The main screen, as after login, with its contacts tab opened from the tab bar. */
    private FragmentActivity openContactsTab() {
        // Clears any controller left by an earlier test, so the first test's assertSame shows that
        // opening the tab registers ICMyContactsController.
        ICContext.getInstance().setMyContactsController(null);
        host = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentActivity a = host.get();
        // Lets the main screen finish its posted startup work before the tab bar is searched for
        // the 通讯录 text.
        ShadowLooper.idleMainLooper();
        click(a.findViewById(R.id.main_frame_footer_tab_navigation), "通讯录");
        return a;
    }

    /**
     * Matches only a non-empty adapter of the given class, so null means the data has not arrived
     * yet; the first match in view-tree order is returned.
     */
    private static ListView list(FragmentActivity a, final Class<? extends ListAdapter> adapter) {
        List<ListView> lists = find(a.getWindow().getDecorView(), ListView.class, new ContactsServer.Match<ListView>() {
            public boolean test(ListView v) {
                return adapter.isInstance(v.getAdapter()) && v.getAdapter().getCount() > 0;
            }
        });
        return lists.isEmpty() ? null : lists.get(0);
    }

    private static void showTab(FragmentActivity a, int index) {
        // The first TabLayout under the decor view; the match accepts any.
        TabLayout tabs = find(a.getWindow().getDecorView(), TabLayout.class, new ContactsServer.Match<TabLayout>() {
            public boolean test(TabLayout v) {
                return true;
            }
        }).get(0);
        // A TabLayout's child 0 is its strip of tab views, so the index picks a tab in order: the
        // tests use 1 for common contacts, 2 for the company directory and 3 for work groups.
        Touches.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(index));
        // The tab switch is posted, so the looper runs before the new page is searched.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsTheDepartmentSortedByPinyinWithTheLetterIndex() throws Exception {
        final FragmentActivity a = openContactsTab();
        assertSame(ICMyContactsController.getInstance(), ICContext.getInstance().getMyContactsController());
        waitFor(() -> list(a, DepsAdapter.class) != null);
        DepsAdapter deps = (DepsAdapter) list(a, DepsAdapter.class).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < deps.getCount(); i++) {
            names.add(deps.getItem(i).userName);
        }
        // Sorted by the pinyin of the name: 陈静 (chen) before Li Si, and 王芳 (wang) before Zhang
        // San.
        assertEquals(Arrays.asList("陈静", "Li Si", "王芳", "Zhang San"), names);

        ListView index = list(a, IndexAdaper.class);
        List<String> letters = new ArrayList<String>();
        for (int i = 0; i < index.getAdapter().getCount(); i++) {
            IndexItem item = (IndexItem) index.getAdapter().getItem(i);
            // Each entry reads as the first row of a letter and the letter, so 2W means the W
            // names start at row 2.
            letters.add(item.getPosition() + item.getCharactor());
        }
        assertEquals(Arrays.asList("0C", "1L", "2W", "3Z"), letters);

        // the phone button of someone with two numbers: pick one, confirm, call
        ListView people = list(a, DepsAdapter.class);
        // Row 2 is 王芳, who has two numbers; after the scroll the child index is taken relative to
        // the first visible position.
        people.setSelection(2); // scrolled to her as a finger does
        ShadowLooper.idleMainLooper();
        Touches.tap(people.getChildAt(2 - people.getFirstVisiblePosition()).findViewById(R.id.item_contact_phone));
        // The first dialog lists her numbers, and the second confirms with 呼叫.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "010-88886666");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "呼叫");
        Intent call = shadowOf(a).getNextStartedActivity();
        // The chosen number is dialled without its dash: 010-88886666 becomes tel:01088886666.
        assertEquals(Intent.ACTION_CALL + " tel:01088886666", call.getAction() + " " + call.getDataString());

        // Row 1 is Li Si, so the detail opens with userid u1002.
        tap(list(a, DepsAdapter.class), 1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ContactsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("u1002", detail.getStringExtra("userid"));
    }

    private static List<String> titles(CatalogueAdapter c) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < c.getCount(); i++) {
            // Each breadcrumb entry as its title and the people count it carries.
            out.add(c.getItem(i).title + " " + c.getItem(i).total);
        }
        return out;
    }

    @Test
    public void theCompanyDirectoryOpensDepartmentsAlongTheBreadcrumb() throws Exception {
        final FragmentActivity a = openContactsTab();
        showTab(a, 2);
        waitFor(() -> list(a, CatalogueAdapter.class) != null && list(a, PersonAdapter.class) != null);
        ListView crumbs = list(a, CatalogueAdapter.class);
        ListView depts = list(a, PersonAdapter.class);
        String company = "公司"; // init-android.xml
        // At the top only the company shows, with 7 people, and its first department is R&D.
        assertEquals(Arrays.asList(company + " 7"), titles((CatalogueAdapter) crumbs.getAdapter()));
        assertEquals("R&D", ((ContactsListNewBean.ContactEntity.DeptListEntity) depts.getAdapter().getItem(0)).deptName);

        tap(depts, 0);
        // Tapping R&D adds it to the breadcrumb; the wait ends once the second entry shows.
        waitFor(() -> crumbs.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList(company + " 7", "R&D 5"), titles((CatalogueAdapter) crumbs.getAdapter()));
        ShadowLooper.idleMainLooper();
        // The same department ListView now shows R&D's one sub-department, Mobile.
        PersonAdapter subDepts = (PersonAdapter) depts.getAdapter();
        assertEquals(1, subDepts.getCount());
        assertEquals("Mobile", ((ContactsListNewBean.ContactEntity.DeptListEntity) subDepts.getItem(0)).deptName);
        // The people list is any PersonAdapter list other than the department one; it shows 4 rows
        // for R&D.
        List<ListView> people = find(a.getWindow().getDecorView(), ListView.class, new ContactsServer.Match<ListView>() {
            public boolean test(ListView v) {
                return v.getAdapter() instanceof PersonAdapter && v != depts;
            }
        });
        assertEquals(4, people.get(0).getAdapter().getCount());

        // Tapping the company entry goes back up: the breadcrumb drops R&D, the two top
        // departments show again and the people list is hidden.
        tap(crumbs, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(company + " 7"), titles((CatalogueAdapter) crumbs.getAdapter()));
        assertEquals(2, depts.getAdapter().getCount());
        assertEquals(View.GONE, people.get(0).getVisibility());

        // Sales: Wang Wu is a common contact of the signed-in user, the detail knows it
        tap(depts, 1);
        // Both the breadcrumb and the people list must show Sales before its first person is
        // tapped.
        waitFor(() -> crumbs.getAdapter().getCount() == 2 && people.get(0).getVisibility() == View.VISIBLE);
        tap(people.get(0), 0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        // The intent carries u1003, isCommon true because Wang Wu is already a common contact of
        // u1001, and the department d200; the default false makes a missing isCommon fail.
        assertEquals("u1003 true d200", intent.getStringExtra("userid") + " " + intent.getBooleanExtra("isCommon", false)
                + " " + intent.getStringExtra("deptId"));
        ContactsDetailActivity detail = Robolectric.buildActivity(ContactsDetailActivity.class, intent).setup().get();
        waitFor(() -> "Wang Wu".contentEquals(((TextView) detail.findViewById(R.id.contact_detail_name)).getText()));
        // The detail built from that intent offers to remove him, matching the isCommon it was
        // given.
        assertEquals("取消常用联系人", ((Button) detail.findViewById(R.id.contact_detail_common_btn)).getText().toString());
    }

    @Test
    public void workGroupsAreIndexedByThePinyinOfTheirTitlesAndOpenTheirChat() throws Exception {
        // the message controller, as the message module registers it, with three discussions in its store
        ICContext.getInstance().setMessageController(ICMessageController.getInstance(RuntimeEnvironment.getApplication()));
        // The titles start with a Chinese word, a digit and a Latin word, so the index must handle
        // a pinyin letter, a non-letter and a plain letter.
        String[][] discussions = {{"d9001", "项目组"}, {"d9002", "3号楼"}, {"d9003", "Android讨论"}};
        for (String[] d : discussions) {
            ChatRoomEntity room = new ChatRoomEntity();
            room.setChatId(d[0]);
            room.setTitle(d[1]);
            room.setChatType(ChatEntityType.DISCUSS);
            room.setCreaterId("u1001");
            // Stored as discussions created by u1001, the signed-in user.
            ChatDBUtil.getInstance().addChatRoom(room);
        }
        try {
            final FragmentActivity a = openContactsTab();
            showTab(a, 3);
            // The groups are loaded after the tab shows; 300 ms of main-looper time is given
            // before the list is read.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            ListView groups = list(a, GroupAdapter.class);
            List<String> rows = new ArrayList<String>();
            for (int i = 0; i < groups.getAdapter().getCount(); i++) {
                ChatRoomVo room = (ChatRoomVo) groups.getAdapter().getItem(i);
                rows.add((room.showIndex ? room.sortKey + " " : "") + room.getTitle());
            }
            // 3号楼 sorts under #, ahead of the letters, and 项目组 under X from its pinyin xiang; each
            // key has one row here, so every row shows its key.
            assertEquals(Arrays.asList("# 3号楼", "A Android讨论", "X 项目组"), rows);

            // Row 2 is 项目组, so the chat opens with d9001.
            tap(groups, 2);
            Intent chat = shadowOf(a).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals("d9001", chat.getStringExtra("chatId"));
        } finally {
            // The rooms are deleted in finally, so the chat store singleton holds none of them for
            // later tests even if an assertion fails.
            for (String[] d : discussions) {
                ChatDBUtil.getInstance().deleteChatRoom(d[0]);
            }
            ICContext.getInstance().setMessageController(null);
        }
    }

    @Test
    public void aContactAddedInTheDetailShowsUnderCommonContacts() throws Exception {
        final FragmentActivity a = openContactsTab();
        waitFor(() -> list(a, DepsAdapter.class) != null);
        // Row 0 is 陈静, not yet a common contact.
        tap(list(a, DepsAdapter.class), 0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        ContactsDetailActivity detail = Robolectric.buildActivity(ContactsDetailActivity.class, intent).setup().get();
        waitFor(() -> "陈静".contentEquals(((TextView) detail.findViewById(R.id.contact_detail_name)).getText()));
        Touches.tap(detail.findViewById(R.id.contact_detail_common_btn));
        waitFor(() -> "取消常用联系人".contentEquals(((Button) detail.findViewById(R.id.contact_detail_common_btn)).getText()));
        // The detail is finished as a back press would finish it.
        detail.finish();

        // Index 1 is the common-contacts tab; the main screen is paused and resumed as on coming
        // back from the detail, and the list is then waited for with two people.
        showTab(a, 1);
        host.pause().resume();
        waitFor(() -> list(a, CommonAdapter.class) != null && list(a, CommonAdapter.class).getAdapter().getCount() == 2);
        CommonAdapter common = (CommonAdapter) list(a, CommonAdapter.class).getAdapter();
        // 陈静, just added, comes before Wang Wu, the common contact u1001 already had.
        assertEquals("陈静", common.getItem(0).userName);
        assertEquals("Wang Wu", common.getItem(1).userName);
    }
}
