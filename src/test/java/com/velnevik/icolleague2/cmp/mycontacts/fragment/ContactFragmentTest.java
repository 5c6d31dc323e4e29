package com.velnevik.icolleague2.cmp.mycontacts.fragment;

import static com.velnevik.icolleague2.cmp.mycontacts.ContactsServer.find;
import static com.velnevik.icolleague2.cmp.mycontacts.ContactsServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.cmp.mycontacts.ContactsServer;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ContactsDetailActivity;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.CatalogueAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.CommonAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.DepsAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.IndexAdaper;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.PersonAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.bean.IndexItem;
import com.velnevik.icolleague2.cmp.mycontacts.controller.impl.ICMyContactsController;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.ContactsListNewBean;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.mycontacts.R;
import com.velnevik.icolleague2.utils.initdata.InitConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The contacts tab against the replacement server's contacts routes, signed in as u1001 (Zhang San, R&D). */
@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {
    private ContactsServer s;
    private ActivityController<FragmentActivity> host;

    @Before
    public void setUp() throws Exception {
        s = new ContactsServer().start();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /** The tab page as the main screen's tab bar makes it: from its class name, controller registered, added to the page frame. */
    private FragmentActivity openContactsTab() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity a = host.get();
        Fragment tab = Fragment.instantiate(a, "com.velnevik.icolleague2.cmp.mycontacts.fragment.ContactFragment");
        ((BaseFragment) tab).initController();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static ListView list(FragmentActivity a, final Class<? extends ListAdapter> adapter) {
        List<ListView> lists = find(a.getWindow().getDecorView(), ListView.class, new ContactsServer.Match<ListView>() {
            public boolean test(ListView v) {
                return adapter.isInstance(v.getAdapter()) && v.getAdapter().getCount() > 0;
            }
        });
        return lists.isEmpty() ? null : lists.get(0);
    }

    private static void showTab(FragmentActivity a, int index) {
        TabLayout tabs = find(a.getWindow().getDecorView(), TabLayout.class, new ContactsServer.Match<TabLayout>() {
            public boolean test(TabLayout v) {
                return true;
            }
        }).get(0);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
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
        assertEquals(Arrays.asList("陈静", "Li Si", "王芳", "Zhang San"), names);

        ListView index = list(a, IndexAdaper.class);
        List<String> letters = new ArrayList<String>();
        for (int i = 0; i < index.getAdapter().getCount(); i++) {
            IndexItem item = (IndexItem) index.getAdapter().getItem(i);
            letters.add(item.getPosition() + item.getCharactor());
        }
        assertEquals(Arrays.asList("0C", "1L", "2W", "3Z"), letters);

        shadowOf(list(a, DepsAdapter.class)).performItemClick(1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ContactsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("u1002", detail.getStringExtra("userid"));
    }

    private static List<String> titles(CatalogueAdapter c) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < c.getCount(); i++) {
            out.add(c.getItem(i).title + " " + c.getItem(i).total);
        }
        return out;
    }

    @Test
    public void theCompanyDirectoryOpensADepartmentAndTheBreadcrumbGoesBack() throws Exception {
        final FragmentActivity a = openContactsTab();
        showTab(a, 2);
        waitFor(() -> list(a, CatalogueAdapter.class) != null && list(a, PersonAdapter.class) != null);
        ListView crumbs = list(a, CatalogueAdapter.class);
        ListView depts = list(a, PersonAdapter.class);
        String company = InitConfig.getInstance().companyName;
        assertEquals(Arrays.asList(company + " 7"), titles((CatalogueAdapter) crumbs.getAdapter()));
        assertEquals("R&D", ((ContactsListNewBean.ContactEntity.DeptListEntity) depts.getAdapter().getItem(0)).deptName);

        shadowOf(depts).performItemClick(0);
        waitFor(() -> crumbs.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList(company + " 7", "R&D 5"), titles((CatalogueAdapter) crumbs.getAdapter()));
        ShadowLooper.idleMainLooper();
        PersonAdapter subDepts = (PersonAdapter) depts.getAdapter();
        assertEquals(1, subDepts.getCount());
        assertEquals("Mobile", ((ContactsListNewBean.ContactEntity.DeptListEntity) subDepts.getItem(0)).deptName);
        List<ListView> people = find(a.getWindow().getDecorView(), ListView.class, new ContactsServer.Match<ListView>() {
            public boolean test(ListView v) {
                return v.getAdapter() instanceof PersonAdapter && v != depts;
            }
        });
        assertEquals(4, people.get(0).getAdapter().getCount());

        shadowOf(crumbs).performItemClick(0);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(company + " 7"), titles((CatalogueAdapter) crumbs.getAdapter()));
        assertEquals(2, depts.getAdapter().getCount());
        assertEquals(View.GONE, people.get(0).getVisibility());
    }

    @Test
    public void aContactAddedInTheDetailShowsUnderCommonContacts() throws Exception {
        final FragmentActivity a = openContactsTab();
        waitFor(() -> list(a, DepsAdapter.class) != null);
        shadowOf(list(a, DepsAdapter.class)).performItemClick(0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        ContactsDetailActivity detail = Robolectric.buildActivity(ContactsDetailActivity.class, intent).setup().get();
        waitFor(() -> "陈静".contentEquals(((TextView) detail.findViewById(R.id.contact_detail_name)).getText()));
        detail.findViewById(R.id.contact_detail_common_btn).performClick();
        waitFor(() -> "取消常用联系人".contentEquals(((Button) detail.findViewById(R.id.contact_detail_common_btn)).getText()));
        detail.finish();

        showTab(a, 1);
        host.pause().resume();
        waitFor(() -> list(a, CommonAdapter.class) != null && list(a, CommonAdapter.class).getAdapter().getCount() == 2);
        CommonAdapter common = (CommonAdapter) list(a, CommonAdapter.class).getAdapter();
        assertEquals("陈静", common.getItem(0).userName);
        assertEquals("Wang Wu", common.getItem(1).userName);
    }
}
