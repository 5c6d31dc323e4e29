/*
 * Tests the to-do and OA tab pages that the main screen's tab bar opens. Each page is filled from
 * WorkbenchServer, which setUp starts and tearDown stops around every test. WorkbenchServer.open
 * builds the main screen, texts reads the visible labels and waitFor polls until a condition
 * holds. page finds a tab page by the fragment tag that equals its full class name.
 */
package com.velnevik.icolleague2.common;

import static com.velnevik.icolleague2.Touches.tap;
import static com.velnevik.icolleague2.cmp.appstore.WorkbenchServer.texts;
import static com.velnevik.icolleague2.cmp.appstore.WorkbenchServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.cmp.appstore.WorkbenchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The to-do and OA tabs that init-android.xml lists, reached from the main screen's tab bar. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    private WorkbenchServer s;

    @Before
    public void setUp() throws Exception {
        s = new WorkbenchServer().start();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /** The view of the tab page made from this init-android.xml entry. */
    private static View page(MainActivity a, String entry) {
        // When no fragment carries the tag, findFragmentByTag returns null and getView throws, so
        // this is called only after the tab's page has been opened.
        return a.getSupportFragmentManager().findFragmentByTag(entry).getView();
    }

    @Test
    public void theToDoAndOaTabsShowTheServersLists() throws Exception {
        MainActivity a = WorkbenchServer.open(MainActivity.class, null);
        ViewGroup bar = (ViewGroup) a.findViewById(R.id.tab_navigation_bar);
        assertEquals(Arrays.asList("消息", "通讯录", "工作台", "待办", "OA"), texts(bar));

        tap(bar.getChildAt(3));
        View todo = page(a, "com.velnevik.icolleague2.cmp.appstore.fragment.AppTodoFragment");
        TextView title = (TextView) todo.findViewById(R.id.header_bar_tv_title);
        ListView list = ((PullToRefreshListView) todo.findViewById(R.id.listView)).getRefreshableView();
        // Two server items give three list children: the first item is read at index 1, with a
        // non-item row at index 0.
        waitFor(() -> "待办(共2条)".equals(title.getText().toString()) && list.getChildCount() == 3);
        assertEquals(Arrays.asList("2024-05-06 09:30", "请审批：差旅报销单"), texts(list.getChildAt(1)));

        tap(bar.getChildAt(4));
        ViewPager pager = (ViewPager) page(a, "com.velnevik.icolleague2.cmp.appstore.fragment.AppStoreOAFragment")
                .findViewById(R.id.oa_viewpager);
        // The OA page's pager must hold one grid page with three cells before its labels are read.
        waitFor(() -> pager.getChildCount() == 1 && ((GridView) pager.getChildAt(0)).getChildCount() == 3);
        assertEquals(Arrays.asList("公告", "待办", "会议"), texts(pager.getChildAt(0)));
    }
}
