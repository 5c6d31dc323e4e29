/*
 * Opens SkinActivity for user u1001 and checks that red is marked by default and that choosing
 * blue moves the mark. Choosing a skin also broadcasts the change with the new colour. The choice
 * is read back from CacheUtil after pause and stop.
 */
package com.velnevik.icolleague2.cmp.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.cmp.mime.R;
import com.velnevik.icolleague2.cmp.mine.activity.SkinActivity;
import com.velnevik.icolleague2.utils.CacheUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SkinActivityTest {

    @Before
    public void setUp() {
        CacheUtil.getInstance().init(RuntimeEnvironment.getApplication());
        // The skin is stored per user id, and the read at the end uses this same id.
        CacheUtil.getInstance().setUserId("u1001");
    }

    @Test
    public void theChosenSkinIsMarkedAnnouncedAndStored() {
        ActivityController<SkinActivity> c = Robolectric.buildActivity(SkinActivity.class).setup();
        SkinActivity a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.skin_red_check).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.skin_blue_check).getVisibility());

        Touches.tap(a.findViewById(R.id.skin_blue));
        assertEquals(View.VISIBLE, a.findViewById(R.id.skin_blue_check).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.skin_red_check).getVisibility());
        // Only the most recent broadcast is checked, so broadcasts sent earlier do not matter.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("mine.change_skin", last.getAction());
        // The "mine_is_blue" extra must be true after blue is tapped; its default here is false.
        assertTrue(last.getBooleanExtra("mine_is_blue", false));

        c.pause().stop();
        // A stored value of true is what choosing blue must give for u1001.
        assertTrue(CacheUtil.getInstance().getSkinColor("u1001"));
    }
}
