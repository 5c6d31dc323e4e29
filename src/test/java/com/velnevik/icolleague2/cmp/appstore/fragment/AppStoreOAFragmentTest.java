/*
 * Opens the OA fragment in a host against a local workbench server, which is started before each
 * test and stopped after it. The test waits for the pager's first page to show the category's
 * three apps, then taps the third app and checks the browser intent it starts. The expected page
 * address comes from the running server's url helper.
 */
package com.velnevik.icolleague2.cmp.appstore.fragment;

import static com.velnevik.icolleague2.cmp.appstore.WorkbenchServer.texts;
import static com.velnevik.icolleague2.cmp.appstore.WorkbenchServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.WorkbenchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The OA grid: the apps of the server's "OA" category, each opening in the browser. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreOAFragmentTest {
    private WorkbenchServer s;

    @Before
    public void setUp() throws Exception {
        s = new WorkbenchServer().start();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    @Test
    public void showsTheOaAppsAndOpensOne() throws Exception {
        WorkbenchServer.Host host = WorkbenchServer.openTab("com.velnevik.icolleague2.cmp.appstore.fragment.AppStoreOAFragment");
        ViewPager pager = (ViewPager) host.findViewById(R.id.oa_viewpager);
        // Loading is asynchronous, so the test polls until three things hold: the adapter is set,
        // the pager holds one page, and that page's grid has laid out all three cells. An earlier
        // read would see an empty grid.
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == 1
                && ((GridView) pager.getChildAt(0)).getChildCount() == 3);
        GridView grid = (GridView) pager.getChildAt(0);
        assertEquals(Arrays.asList("公告", "待办", "会议"), texts(grid));

        // The third cell, index 2, is the meeting app. The intent it starts carries the app's name
        // and page address as extras.
        Touches.tap(grid, grid.getChildAt(2));
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("会议", web.getStringExtra("OA_NAME"));
        assertEquals(s.url("/velnevik-stub/webapp/oa.meeting/index.html"), web.getStringExtra("OA_URL"));
    }
}
