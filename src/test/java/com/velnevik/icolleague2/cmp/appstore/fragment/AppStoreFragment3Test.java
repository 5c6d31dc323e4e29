/*
 * Tests the workbench tab against the stub server. It covers the tiles for the followed apps plus
 * a trailing add tile, the banner from the display board, opening apps in the browser, and
 * dragging and removing tiles in edit mode. A tile is named by the first visible text of its grid
 * child. Touches are built as MotionEvents aimed at a child's centre and dispatched to the grid.
 * Each test opens its host through openTab or MainActivity, and stop() closes all of them.
 */
package com.velnevik.icolleague2.cmp.appstore.fragment;

import static com.velnevik.icolleague2.cmp.appstore.WorkbenchServer.texts;
import static com.velnevik.icolleague2.cmp.appstore.WorkbenchServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.WorkbenchServer;
import com.velnevik.icolleague2.cmp.appstore.activity.AllAppActivity;
import com.velnevik.icolleague2.cmp.appstore.controller.impl.ICAppStoreController;
import com.velnevik.icolleague2.cmp.appstore.drggridview.DynamicGridView;
import com.velnevik.icolleague2.common.MainActivity;
import com.velnevik.icolleague2.utils.CacheUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/** The workbench tab ("工作桌面") against the replacement server, signed in as ZHANGSAN (follows 公告, mandatory, and 待办). */
@RunWith(RobolectricTestRunner.class)
public class AppStoreFragment3Test {
    private static final String TAB = "com.velnevik.icolleague2.cmp.appstore.fragment.AppStoreFragment3";
    private WorkbenchServer s;

    @Before
    public void setUp() throws Exception {
        s = new WorkbenchServer().start();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    private static DynamicGridView grid(WorkbenchServer.Host host) {
        return (DynamicGridView) host.findViewById(R.id.dynamic_grid);
    }

    private static List<String> tiles(WorkbenchServer.Host host) {
        return tiles(grid(host));
    }

    private static List<String> tiles(DynamicGridView g) {
        String[] names = new String[g.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            // The first visible text of each tile is taken as its name.
            names[i] = texts(g.getChildAt(i)).get(0);
        }
        return Arrays.asList(names);
    }

    private static WorkbenchServer.Host openWorkbench(final String... expected) throws Exception {
        final WorkbenchServer.Host host = WorkbenchServer.openTab(TAB);
        try {
            waitFor(() -> tiles(host).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            // On timeout, the error is replaced by one that lists the tiles actually shown.
            throw new AssertionError("tiles " + tiles(host));
        }
        return host;
    }

    private static void touch(View v, int action, View at) {
        int[] xy = new int[2];
        at.getLocationInWindow(xy);
        int[] g = new int[2];
        v.getLocationInWindow(g);
        // The point is the centre of at, made relative to v. For example, v at window (0,100) and
        // a 200x200 tile at (200,100) give (200-0+100, 100-100+100) = (300,100).
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                xy[0] - g[0] + at.getWidth() / 2f, xy[1] - g[1] + at.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        // obtain takes the event from a pool, so it is recycled once it has been dispatched.
        e.recycle();
    }

    /** Long-presses a tile: the grid enters edit mode and picks the tile up. */
    private static void longPress(DynamicGridView g, int position) {
        touch(g, MotionEvent.ACTION_DOWN, g.getChildAt(position));
        // Only a DOWN is sent. Advancing the main looper by a second lets the grid's long-press
        // fire while the finger is still down.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void theWorkbenchTabShowsTheFollowedAppsAndTheBannerAndOpensAnAppInTheBrowser() throws Exception {
        // after sign-in the app fetches the follow list and the banner of init-android.xml's display board
        ICAppStoreController.getInstance().initAppStoreDisplay();
        // The banner is ready once the cached display-board data contains 年度工作会议.
        waitFor(() -> CacheUtil.getInstance().getPmdMd5Data().contains("年度工作会议"));

        MainActivity main = WorkbenchServer.open(MainActivity.class, null);
        // Here the tab is reached through MainActivity's tab bar, so the page is looked up by its
        // tag, the fragment class name.
        WorkbenchServer.click(main.findViewById(com.velnevik.icolleague2.R.id.tab_navigation_bar), "工作台");
        View page = main.getSupportFragmentManager().findFragmentByTag(TAB).getView();
        DynamicGridView grid = (DynamicGridView) page.findViewById(R.id.dynamic_grid);
        waitFor(() -> tiles(grid).equals(Arrays.asList("公告", "待办", "添加应用")));
        assertEquals("工作桌面", ((TextView) page.findViewById(R.id.header_bar_tv_title)).getText().toString());
        assertTrue(texts(page.findViewById(R.id.roll_view_pager)).contains("年度工作会议"));

        // The second tile opens 待办 in WebActivity, with its name and the stub server's page passed
        // as extras.
        Touches.tap(grid, grid.getChildAt(1));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("待办", web.getStringExtra("OA_NAME"));
        assertEquals(s.url("/velnevik-stub/webapp/oa.todo/index.html"), web.getStringExtra("OA_URL"));

        // The tap goes to the parent of the banner's text view, and it opens oa.meeting's page.
        Touches.tap((View) WorkbenchServer.find(page.findViewById(R.id.roll_view_pager), "年度工作会议").getParent());
        web = shadowOf(main).getNextStartedActivity();
        assertEquals(s.url("/velnevik-stub/webapp/oa.meeting/index.html"), web.getStringExtra("OA_URL"));

        Touches.tap(grid, grid.getChildAt(2));
        assertEquals(AllAppActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDraggedTileKeepsItsPlaceAfterARestart() throws Exception {
        WorkbenchServer.Host host = openWorkbench("公告", "待办", "添加应用");
        DynamicGridView g = grid(host);
        // Long-pressing 待办 at position 1, moving onto position 0 and lifting there swaps the two
        // tiles.
        longPress(g, 1);
        touch(g, MotionEvent.ACTION_MOVE, g.getChildAt(0));
        touch(g, MotionEvent.ACTION_UP, g.getChildAt(0));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("待办", "公告", "添加应用"), tiles(host));
        Touches.tap(host.findViewById(R.id.header_bar_tv_more)); // 完成: leaves edit mode, saves the order
        // A fresh host then has to show the saved order, not the one the first grid held in
        // memory.
        host.finish();

        openWorkbench("待办", "公告", "添加应用");
    }

    @Test
    public void anOptionalAppIsUnfollowedOnRemovalAndAMandatoryOneCantBeRemoved() throws Exception {
        WorkbenchServer.Host host = openWorkbench("公告", "待办", "添加应用");
        DynamicGridView g = grid(host);
        longPress(g, 1);
        // Lifting at the same spot after the long press leaves the grid in edit mode without
        // moving anything.
        touch(g, MotionEvent.ACTION_UP, g.getChildAt(1));
        // In edit mode only the optional 待办 shows its remove control, while the mandatory 公告 keeps
        // it hidden.
        assertEquals(View.GONE, g.getChildAt(0).findViewById(R.id.edit_layout).getVisibility());
        assertEquals(View.VISIBLE, g.getChildAt(1).findViewById(R.id.edit_layout).getVisibility());

        Touches.tap(g, g.getChildAt(0)); // 公告 is mandatory: nothing to confirm
        assertNull(ShadowDialog.getLatestDialog());

        // The remove control asks for confirmation, and 删除 unfollows the app and drops its tile.
        Touches.tap(g.getChildAt(1).findViewById(R.id.edit_layout));
        Dialog confirm = ShadowDialog.getLatestDialog();
        WorkbenchServer.click(confirm.getWindow().getDecorView(), "删除");
        waitFor(() -> tiles(host).equals(Arrays.asList("公告", "添加应用")));

        // the server no longer lists it either
        assertTrue(!s.post("/api/xapp/getAttentionList.do", "username=ZHANGSAN").contains("oa.todo"));
    }
}
