/*
 * Checks the per-app push settings screen, which lists the followed apps with a push switch each.
 * A switch's state is read from the drawable resource its background was created from. After a
 * tap, the test asks the stub server's attention list whether the change was kept there.
 */
package com.velnevik.icolleague2.cmp.appstore.activity;

import static com.velnevik.icolleague2.cmp.appstore.WorkbenchServer.texts;
import static com.velnevik.icolleague2.cmp.appstore.WorkbenchServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.WorkbenchServer;
import com.velnevik.icolleague2.context.ICContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Per-app push settings: the followed apps with their push switch, which the server keeps. */
@RunWith(RobolectricTestRunner.class)
public class AppMsgPushSetActivityTest {
    private WorkbenchServer s;

    @Before
    public void setUp() throws Exception {
        s = new WorkbenchServer().start();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    private static int toggle(View row) {
        // The result is push_ring_on or push_ring_off, depending on the switch's state.
        return shadowOf(row.findViewById(R.id.setting_toggle).getBackground()).getCreatedFromResId();
    }

    @Test
    public void turningAnAppsPushOffIsKeptByTheServer() throws Exception {
        WorkbenchServer.Host host = WorkbenchServer.openTab("com.velnevik.icolleague2.cmp.appstore.fragment.AppStoreFragment3");
        // The screen's intent comes from the app store controller, with the workbench host as its
        // starting screen.
        AppMsgPushSetActivity a = WorkbenchServer.open(AppMsgPushSetActivity.class, ICContext.getInstance().getAppStoreController().openAppMsgPushSetActivity(host));
        ListView list = (ListView) a.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 2);
        // The first row, 公告, shows only its name and no other text.
        assertEquals(Arrays.asList("公告"), texts(list.getChildAt(0)));
        assertEquals(R.drawable.push_ring_on, toggle(list.getChildAt(1)));

        Touches.tap(list.getChildAt(1).findViewById(R.id.setting_toggle));
        waitFor(() -> toggle(list.getChildAt(1)) == R.drawable.push_ring_off);
        assertTrue(s.post("/api/xapp/getAttentionList.do", "username=ZHANGSAN")
                .matches(".*\"appCode\":\"oa.todo\"[^}]*\"isReceiveMsg\":false.*"));
    }
}
