/*
 * Tests the station settings screen. It starts with ten built-in stations, replaces them with the
 * server's two results once search text is typed, and when a row is chosen it finishes with that
 * station as its result and caches it. The second test empties the session first, then checks that
 * the search still returns the same two rows and that a session is stored afterwards.
 */
package com.velnevik.icolleague2.cmp.appstore.activity;

import static com.velnevik.icolleague2.cmp.appstore.WorkbenchServer.texts;
import static com.velnevik.icolleague2.cmp.appstore.WorkbenchServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.WorkbenchServer;
import com.velnevik.icolleague2.cmp.appstore.controller.impl.ICAppStoreController;
import com.velnevik.icolleague2.utils.CacheUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** "航站设置": the built-in stations, a search on the server (an Xmas request) and the choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingAirActivityTest {
    private WorkbenchServer s;

    @Before
    public void setUp() throws Exception {
        s = new WorkbenchServer().start();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    private static SettingAirActivity open() {
        // The plain activity is built but never set up, and it is not added to the opened list. It
        // only serves as the context the controller builds the intent from.
        return WorkbenchServer.open(SettingAirActivity.class,
                ICAppStoreController.getInstance().openAirStationSetActivity(Robolectric.buildActivity(Activity.class).get()));
    }

    private static void search(SettingAirActivity a, String text) throws Exception {
        ListView list = (ListView) a.findViewById(R.id.listview);
        // The ten built-in entries are listed before any text is typed.
        assertEquals(10, list.getAdapter().getCount()); // the built-in stations
        ((EditText) a.findViewById(R.id.search_et)).setText(text);
        // Both the adapter count and the laid-out rows must reach two, because the rows' texts are
        // read right after.
        waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        assertEquals(Arrays.asList("成都(CHENGDU)", "CTU"), texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("成都天府(CHENGDU)", "TFU"), texts(list.getChildAt(1)));
    }

    @Test
    public void searchesTheServersStationsAndKeepsTheChosenOne() throws Exception {
        SettingAirActivity a = open();
        search(a, "成都");
        ListView list = (ListView) a.findViewById(R.id.listview);
        Touches.tap(list, list.getChildAt(0));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("成都(CHENGDU)", shadowOf(a).getResultIntent().getStringExtra("data"));
        // The cache holds four fields joined by ####: the name, its romanised form and two station
        // codes.
        assertEquals("成都####CHENGDU####CTU####ZUUU", CacheUtil.getInstance().getAppData("mine_air_station"));
    }

    @Test
    public void aSearchWithoutSessionSignsInAgainAndSearchesOnce() throws Exception {
        // With an empty session, the search has to sign in again before it can return the two
        // results.
        CacheUtil.getInstance().setSession("");
        search(open(), "chengdu");
        // A non-empty session afterwards shows that the new sign-in stored one.
        assertTrue(CacheUtil.getInstance().getSession().length() > 0);
    }
}
