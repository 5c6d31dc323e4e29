/*
 * Checks the pattern-lock toggle on PinManaActivity for user u1001 with a saved pattern of
 * 1,2,3,6, so the toggle starts on. Turning it off starts a verify intent, and coming back without
 * verifying leaves every lock flag as it was. Only after LockScreens draws the right pattern on
 * LockVerifyActivity are the pattern, pin state and close-pin flags switched. Once the lock is off
 * and no password is left, tapping the toggle again asks for a new pattern.
 */
package com.velnevik.icolleague2.cmp.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ToggleButton;

import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.cmp.mime.R;
import com.velnevik.icolleague2.cmp.mine.activity.PinManaActivity;
import com.velnevik.icolleague2.icinit.activity.LockScreens;
import com.velnevik.icolleague2.icinit.activity.LockVerifyActivity;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.ui.pattern.LockCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PinManaActivityTest {

    @Before
    public void setUp() {
        // CacheUtil is initialised with the application and given the user id before any activity
        // reads them.
        CacheUtil.getInstance().init(RuntimeEnvironment.getApplication());
        CacheUtil.getInstance().setUserId("u1001");
    }

    @Test
    public void turningTheLockOffClosesItOnlyAfterTheRightPatternAndOnAsksForANewOne() {
        Context app = RuntimeEnvironment.getApplication();
        LockCache.saveLockUserId("u1001", app);
        LockCache.savePassword(app, "u1001", "1,2,3,6");
        ActivityController<PinManaActivity> c = Robolectric.buildActivity(PinManaActivity.class).setup();
        PinManaActivity a = c.get();
        ToggleButton toggle = (ToggleButton) a.findViewById(R.id.pin_mana_toggle);
        assertTrue(toggle.isChecked());

        Touches.tap(toggle);
        Intent verify = shadowOf(a).getNextStartedActivity();
        assertEquals("com.velnevik.icolleague2.pattern.UNLOCK_VERIFY_ACTION", verify.getAction());
        assertTrue(verify.getBooleanExtra("isClosePassword", false));
        // the verify screen is left with back: the lock stays on
        c.pause().stop().restart().resume();
        assertTrue(toggle.isChecked());
        assertTrue(LockCache.getOpenPattern(a, "u1001"));
        assertFalse(LockCache.getIsClosePin(a, "u1001"));

        Touches.tap(toggle);
        verify = shadowOf(a).getNextStartedActivity();
        c.pause().stop();
        // setClass gives the verify intent an explicit target, so Robolectric can build
        // LockVerifyActivity from it.
        LockVerifyActivity lock = Robolectric.buildActivity(LockVerifyActivity.class, verify.setClass(app, LockVerifyActivity.class)).setup().get();
        // The first idle lets the verify screen finish setting up before drawing; the second lets
        // it act on the drawn pattern and finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // LockScreens numbers cells 1 to 9 row by row, so 1,2,3,6 is the whole top row and then
        // the right cell of the middle row, matching the saved "1,2,3,6".
        LockScreens.draw(lock.findViewById(com.velnevik.icolleague2.icinit.R.id.setting_check_pin_plv_pattern_lock), 1, 2, 3, 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(lock.isFinishing());
        c.restart().resume();
        assertFalse(toggle.isChecked());
        c.pause().stop();
        // Switching off changes three stored flags: the pattern is no longer open, the pin state
        // is false, and close-pin is true.
        assertFalse(LockCache.getOpenPattern(a, "u1001"));
        assertFalse(CacheUtil.getInstance().getPinState("u1001"));
        assertTrue(LockCache.getIsClosePin(a, "u1001"));

        // with no password left, turning it on asks for a new pattern
        c.restart().resume();
        Touches.tap(toggle);
        Intent set = shadowOf(a).getNextStartedActivity();
        assertEquals("com.velnevik.icolleague2.pattern.SET_LOCK_ACTION", set.getAction());
        // The set-lock intent is flagged as a reset, and the management layout stays visible
        // behind it.
        assertTrue(set.getBooleanExtra("BUNDLE_IS_RESET_LOCK", false));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mine_pin_mana_layout).getVisibility());
    }
}
