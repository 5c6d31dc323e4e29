/*
 * Drives the to-do fragment against a local workbench server that is started and stopped around
 * each test. The first test clears the cached session and waits until the header shows the task
 * count. It then confirms a new session was stored, checks the first task row, taps it, and
 * follows the intent into the browser, which loads a detail page the server really serves. The
 * second test stops the server first and waits for the warning that the failed refresh shows.
 */
package com.velnevik.icolleague2.cmp.appstore.fragment;

import static com.velnevik.icolleague2.cmp.appstore.WorkbenchServer.texts;
import static com.velnevik.icolleague2.cmp.appstore.WorkbenchServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.WorkbenchServer;
import com.velnevik.icolleague2.utils.CacheUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The to-do tab: the server's task list, with a sign-in renewal when the SSO session is missing. */
@RunWith(RobolectricTestRunner.class)
public class AppTodoFragmentTest {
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
    public void renewsTheLostSessionThenShowsTheServersTasks() throws Exception {
        // With an empty session the fragment has to sign in again before listing. The length check
        // below shows a new session was stored.
        CacheUtil.getInstance().setSession("");
        WorkbenchServer.Host host = WorkbenchServer.openTab("com.velnevik.icolleague2.cmp.appstore.fragment.AppTodoFragment");
        TextView title = (TextView) host.findViewById(R.id.header_bar_tv_title);
        // The title carries the task count, two here, so it matches only once the list request has
        // been answered.
        waitFor(() -> "待办(共2条)".equals(title.getText().toString()));
        assertTrue(CacheUtil.getInstance().getSession().length() > 0);
        assertEquals("请及时处理待办事项", ((TextView) host.findViewById(R.id.todo_warnning_tv)).getText().toString());

        ListView list = ((PullToRefreshListView) host.findViewById(R.id.listView)).getRefreshableView();
        // Child 0 is the pull-to-refresh header, so the first task is child 1.
        waitFor(() -> list.getChildCount() == 3); // the pull header and two tasks
        assertTrue(texts(list.getChildAt(1)).containsAll(java.util.Arrays.asList("2024-05-06 09:30", "请审批：差旅报销单")));

        Touches.tap(list, list.getChildAt(1));
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("请审批：差旅报销单", web.getStringExtra("OA_NAME"));
        assertEquals(s.url("/app-res/light/com.pactera.oa.todo/1.0.0/index.html#/detail/OA^^^^flow=_=approve^^^^a1^^^^=_=oa=_=detail@_@id=1"),
                web.getStringExtra("OA_URL"));
        // the task opens its page, which the server serves
        WebActivity page = WorkbenchServer.open(WebActivity.class, web);
        // The browser's WebView is the first child of contentLayout. Its last loaded URL must
        // equal the task's address.
        assertEquals(web.getStringExtra("OA_URL"), shadowOf((android.webkit.WebView) ((android.view.ViewGroup)
                page.findViewById(com.velnevik.icolleague2.browser.R.id.contentLayout)).getChildAt(0)).getLastLoadedUrl());
        // Reading the address directly shows the server serves the page the task points at, not
        // only that the WebView was asked to load it.
        String html = new String(new java.net.URL(web.getStringExtra("OA_URL")).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<title>待办详情</title>"));
    }

    @Test
    public void anUnreachableServerEndsTheRefreshWithAHint() throws Exception {
        // Stopping the server before the tab opens makes the first request fail, and the refresh
        // must end by showing the hint.
        s.stop();
        WorkbenchServer.Host host = WorkbenchServer.openTab("com.velnevik.icolleague2.cmp.appstore.fragment.AppTodoFragment");
        TextView warning = (TextView) host.findViewById(R.id.request_warning_tv);
        waitFor(warning::isShown);
        assertEquals("当前网络塞车，请下拉重试", warning.getText().toString());
    }
}
