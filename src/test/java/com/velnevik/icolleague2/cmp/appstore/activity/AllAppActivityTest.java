/*
 * Drives the all-apps screen against a stub server started fresh for each test, finding list rows
 * by the texts they show. One test reaches the screen from the workbench grid's add tile, flips
 * the follow state of two optional apps in opposite directions and, after handing the result back
 * to the host, checks the grid's tiles. The other downloads an APK and checks the install intent
 * and the cached APK record. The @Config qualifier gives a 900dp-tall screen, and row() searches
 * only rows that are laid out, so rows past the visible height would not be found.
 */
package com.velnevik.icolleague2.cmp.appstore.activity;

import static com.velnevik.icolleague2.cmp.appstore.WorkbenchServer.find;
import static com.velnevik.icolleague2.cmp.appstore.WorkbenchServer.texts;
import static com.velnevik.icolleague2.cmp.appstore.WorkbenchServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.WorkbenchServer;
import com.velnevik.icolleague2.cmp.appstore.drggridview.DynamicGridView;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** "全部应用": the server's catalogue with follow switches and APK downloads, signed in as ZHANGSAN. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class AllAppActivityTest {
    /**
     * Replaced in each setUp. The screens it opens are tracked in WorkbenchServer's static list,
     * not here.
     */
    private WorkbenchServer s;

    @Before
    public void setUp() throws Exception {
        // With no argument, start() passes chat port 0, so the config names no chat server. It
        // also binds the caches and the app store databases to user u1001 before any screen opens.
        s = new WorkbenchServer().start();
    }

    @After
    public void tearDown() {
        // The list of opened screens is static, so this must run after every test, failed ones
        // included, or their screens would carry into the next test.
        s.stop();
    }

    /** The list row that shows the app's name. */
    private static View row(AllAppActivity a, String name) {
        ListView list = (ListView) a.findViewById(R.id.all_app_listview);
        // ListView.getChildCount counts only rows currently laid out, so a row scrolled out of
        // view is reported as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        // The message lists every visible text in the list, to show what was there instead.
        throw new AssertionError("no row " + name + " in " + texts(list));
    }

    private static AllAppActivity open(Intent intent) throws Exception {
        AllAppActivity a = WorkbenchServer.open(AllAppActivity.class, intent);
        // The 便签 row appearing is taken as the sign that the server's catalogue has been listed.
        waitFor(() -> row(a, "便签") != null);
        return a;
    }

    @Test
    public void followingAddsATileToTheWorkbenchAndUnfollowingRemovesOne() throws Exception {
        // The grid then shows three tiles: 公告, 待办 and the add tile last.
        WorkbenchServer.Host host = WorkbenchServer.openTab("com.velnevik.icolleague2.cmp.appstore.fragment.AppStoreFragment3");
        DynamicGridView grid = (DynamicGridView) host.findViewById(R.id.dynamic_grid);
        waitFor(() -> grid.getChildCount() == 3);
        // Tapping the last tile starts the all-apps screen. Its intent is kept so the result can
        // later be delivered against that same request.
        Touches.tap(grid, grid.getChildAt(2)); // 添加应用
        Intent toAllApps = shadowOf(host).getNextStartedActivity();

        AllAppActivity a = open(toAllApps);
        // Before any change, 会议 is not followed (its button offers 关注) and 待办 is followed (its
        // button offers 取消关注).
        assertEquals("关注", ((Button) row(a, "会议").findViewById(R.id.item_allapp_state)).getText().toString());
        assertEquals("取消关注", ((Button) row(a, "待办").findViewById(R.id.item_allapp_state)).getText().toString());
        // Tapping the row, not its button, toggles the follow state. Each change counts as done
        // only once the button text has flipped.
        Touches.tap(row(a, "会议"));
        waitFor(() -> "取消关注".equals(((Button) row(a, "会议").findViewById(R.id.item_allapp_state)).getText().toString()));
        Touches.tap(row(a, "待办"));
        waitFor(() -> "关注".equals(((Button) row(a, "待办").findViewById(R.id.item_allapp_state)).getText().toString()));
        assertEquals("", ((Button) row(a, "公告").findViewById(R.id.item_allapp_state)).getText().toString()); // mandatory
        Touches.tap(a.findViewById(R.id.header_bar_tv_more)); // 完成
        assertTrue(a.isFinishing());

        // Delivers request code 1 with no data to the host. The host then rebuilds its grid, with
        // 待办 gone and 会议 placed before the add tile.
        shadowOf(host).receiveResult(toAllApps, 1, null);
        waitFor(() -> texts(grid).equals(java.util.Arrays.asList("公告", "会议", "添加应用")));
    }

    @Test
    public void downloadsAnApkWithProgressAndOffersToInstallIt() throws Exception {
        // Here the screen is opened directly from the application context, without a host.
        AllAppActivity a = open(new Intent(RuntimeEnvironment.getApplication(), AllAppActivity.class));
        Button download = (Button) row(a, "便签").findViewById(R.id.btnDownload);
        assertEquals("下载", download.getText().toString());
        Touches.tap(download);
        waitFor(() -> "安装".equals(download.getText().toString()));
        // The file name joins the download path, the app name and its version 1.0.0.
        assertTrue(new File(FileUtil.getApkDownloadPath() + "便签1.0.0.apk").isFile());

        Touches.tap(find(row(a, "便签"), "安装"));
        // The install tap starts an ACTION_VIEW intent typed as an Android package archive.
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The cached record starts with the app id 202, its package and its name, with fields
        // joined by |.
        assertTrue(CacheUtil.getInstance().getAppData("appstore_apk_info").startsWith("202|com.velnevik.notes|便签|"));
    }
}
