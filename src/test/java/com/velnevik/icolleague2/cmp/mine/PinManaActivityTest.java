package com.velnevik.icolleague2.cmp.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.cmp.mime.R;
import com.velnevik.icolleague2.cmp.mine.activity.PinManaActivity;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.ui.pattern.LockCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * No server is used here: only the per-user lock and PIN state in local storage.
 */
@RunWith(RobolectricTestRunner.class)
public class PinManaActivityTest {

    @Before
    public void setUp() {
        CacheUtil.getInstance().init(RuntimeEnvironment.getApplication());
        CacheUtil.getInstance().setUserId("u1001");
    }

    @Test
    public void turningTheLockOffClosesItAndAsksToVerify() {
        // setup() reaches onResume, which sets the toggle from whether a password is stored.
        ActivityController<PinManaActivity> c = Robolectric.buildActivity(PinManaActivity.class).setup();
        PinManaActivity a = c.get();
        ToggleButton toggle = (ToggleButton) a.findViewById(R.id.pin_mana_toggle);
        // no password stored yet: onResume shows the lock as off
        assertFalse(toggle.isChecked());

        // The first tap, with no password stored, asks to set a lock in reset mode and shows the
        // PIN layout.
        Touches.tap(toggle);
        Intent set = shadowOf(a).getNextStartedActivity();
        assertEquals("com.velnevik.icolleague2.pattern.SET_LOCK_ACTION", set.getAction());
        assertTrue(set.getBooleanExtra("BUNDLE_IS_RESET_LOCK", false));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mine_pin_mana_layout).getVisibility());

        // The second tap starts unlock verification and marks the PIN as closing for the lock
        // user.
        Touches.tap(toggle);
        assertEquals("com.velnevik.icolleague2.pattern.UNLOCK_VERIFY_ACTION", shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(LockCache.getIsClosePin(a, LockCache.getLockUserId(a)));
        // The stored states are checked only after pause and stop.
        c.pause().stop();
        assertFalse(LockCache.getOpenPattern(a, "u1001"));
        assertFalse(CacheUtil.getInstance().getPinState("u1001"));
    }
}
