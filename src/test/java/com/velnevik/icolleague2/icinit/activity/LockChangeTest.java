/*
 * Tests changing, closing and resetting the screen lock from the password-type settings. Each test
 * uses LockScreens.loggedIn to set a lock type, where "0" means pattern and "1" means PIN as the
 * assertions show. It saves or closes a lock, taps a settings row and launches the activity
 * Robolectric recorded as started. LockScreens.draw and typePin then drive the screen like a user,
 * and LockCache is checked afterwards. The app and settings fields are only set by the click
 * helpers or the test itself, so one of them runs first.
 */
package com.velnevik.icolleague2.icinit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.cmp.mine.activity.SettingPwdTypeActivity;
import com.velnevik.icolleague2.cmp.mycontacts.ContactsServer;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.ui.pattern.LockCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Changing, closing and resetting the lock from the password-type settings of the mine pages. */
@RunWith(RobolectricTestRunner.class)
public class LockChangeTest {

    private Application app;
    private SettingPwdTypeActivity settings;

    /**
     * Sets up a pattern lock with cells 1,2,3,6 as the current password, then taps the row; the
     * result is the intent the settings screen started, or null if it started none.
     */
    private Intent clickSetting(int id) {
        app = LockScreens.loggedIn("0");
        LockCache.savePassword(app, LockScreens.USER, "1,2,3,6");
        return clickSettingAsIs(id);
    }

    /**
     * Taps with whatever lock state the test has prepared, so tests needing a PIN or a closed lock
     * call this directly.
     */
    private Intent clickSettingAsIs(int id) {
        settings = Robolectric.buildActivity(SettingPwdTypeActivity.class).setup().get();
        Touches.tap(settings.findViewById(id));
        return shadowOf(settings).getNextStartedActivity();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Shown within its row, not pushed off the screen by the buttons beside it. */
    private static boolean onScreen(View button) {
        // For example, a button whose right edge is 400 in a row 360 wide fails, because part of
        // it lies outside the row.
        return button.isShown() && button.getWidth() > 0 && button.getRight() <= ((View) button.getParent()).getWidth();
    }

    @Test
    public void changingTheTypeVerifiesThePatternThenSetsAPin() {
        Intent verify = clickSetting(com.velnevik.icolleague2.cmp.mime.R.id.set_pin_pwd_layout);
        LockVerifyActivity v = Robolectric.buildActivity(LockVerifyActivity.class, verify).setup().get();
        idle();
        assertTrue(onScreen(v.findViewById(R.id.setting_cancel_pwd)));
        // Drawing the saved pattern passes verification, and the verify screen then starts the PIN
        // setup screen.
        LockScreens.draw(v.findViewById(R.id.setting_check_pin_plv_pattern_lock), 1, 2, 3, 6);

        LockSetActivity s = Robolectric.buildActivity(LockSetActivity.class, shadowOf(v).getNextStartedActivity()).setup().get();
        assertEquals("设置PIN码", ((TextView) s.findViewById(R.id.text_tag_tv)).getText().toString());
        LockScreens.typePin(s, "1357");
        // The PIN is typed twice, once to enter it and once to confirm it.
        LockScreens.typePin(s, "1357");
        idle();

        // The type switches to "1" (PIN), and the new PIN replaces the pattern as the password.
        assertEquals("1", LockCache.getLockPwdType(app));
        assertEquals("1357", LockCache.getPassword(app, LockScreens.USER));
        assertNull(shadowOf(s).getNextStartedActivity());
        assertTrue(s.isFinishing());
    }

    @Test
    public void closingTheLockAfterVerifyingClearsIt() {
        Intent verify = clickSetting(com.velnevik.icolleague2.cmp.mime.R.id.set_cancel_pwd_layout);
        LockVerifyActivity v = Robolectric.buildActivity(LockVerifyActivity.class, verify).setup().get();
        LockScreens.draw(v.findViewById(R.id.setting_check_pin_plv_pattern_lock), 1, 2, 3, 6);

        // After verification the lock is flagged as closed, the pattern is turned off and the
        // password is emptied.
        assertTrue(LockCache.getIsClosePin(app, LockScreens.USER));
        assertFalse(LockCache.getOpenPattern(app, LockScreens.USER));
        assertEquals("", LockCache.getPassword(app, LockScreens.USER));
        assertNull(shadowOf(v).getNextStartedActivity());
        assertTrue(v.isFinishing());
    }

    @Test
    public void theCloseLockPinScreenAsksForThePinAndItsCancelLeavesTheLockOn() {
        app = LockScreens.loggedIn("1");
        LockCache.savePassword(app, LockScreens.USER, "2580");
        Intent verify = clickSettingAsIs(com.velnevik.icolleague2.cmp.mime.R.id.set_cancel_pwd_layout);
        LockVerifyActivity v = Robolectric.buildActivity(LockVerifyActivity.class, verify).setup().get();
        idle();
        assertEquals("请输入PIN码", ((TextView) v.findViewById(R.id.text_tag_tv)).getText().toString());
        View cancel = v.findViewById(R.id.setting_cancel_pwd);
        assertTrue(onScreen(cancel));
        // Cancelling finishes the verify screen without touching the saved PIN.
        Touches.tap(cancel);

        assertTrue(v.isFinishing());
        assertEquals("2580", LockCache.getPassword(app, LockScreens.USER));
    }

    @Test
    public void resettingAsksForTheOldPatternFirst() {
        Intent set = clickSetting(com.velnevik.icolleague2.cmp.mime.R.id.set_change_pwd_layout);
        LockSetActivity s = Robolectric.buildActivity(LockSetActivity.class, set).setup().get();
        TextView prompt = (TextView) s.findViewById(R.id.please_draw_lock);
        View pattern = s.findViewById(R.id.setting_set_pin_plv_pattern_lock);
        // Resetting starts by asking for the old pattern, offering cancel but hiding the reset
        // option.
        assertEquals(s.getString(R.string.type_in_old_pin), prompt.getText().toString());
        assertEquals(View.GONE, s.findViewById(R.id.setting_reset).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.setting_cancel_pwd).getVisibility());

        LockScreens.draw(pattern, 9, 8, 7, 4);
        // A wrong old pattern leaves two further attempts, so three attempts are allowed in all.
        assertEquals("还有2次输入机会", prompt.getText().toString());
        LockScreens.draw(pattern, 1, 2, 3, 6);
        assertEquals(s.getString(R.string.verified_type_in_new), prompt.getText().toString());
        LockScreens.draw(pattern, 7, 5, 3, 6, 9);
        // The new pattern is drawn twice: once to set it and once to confirm it.
        LockScreens.draw(pattern, 7, 5, 3, 6, 9);
        idle();

        assertEquals("7,5,3,6,9", LockCache.getPassword(app, LockScreens.USER));
        assertNull(shadowOf(s).getNextStartedActivity());
        assertTrue(s.isFinishing());
    }

    @Test
    public void threeWrongOldPatternsLeadToLogin() {
        Intent set = clickSetting(com.velnevik.icolleague2.cmp.mime.R.id.set_change_pwd_layout);
        LockSetActivity s = Robolectric.buildActivity(LockSetActivity.class, set).setup().get();
        View pattern = s.findViewById(R.id.setting_set_pin_plv_pattern_lock);
        LockScreens.draw(pattern, 9, 8, 7, 4);
        LockScreens.draw(pattern, 9, 8, 7, 4);
        assertEquals("还有1次输入机会", ((TextView) s.findViewById(R.id.please_draw_lock)).getText().toString());
        // The third wrong attempt clears the password and sends the user to the login screen.
        LockScreens.draw(pattern, 9, 8, 7, 4);

        assertEquals(LoginActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", LockCache.getPassword(app, LockScreens.USER));
    }

    @Test
    public void choosingTheGestureWhenThePinLockIsClosedSetsAPattern() {
        app = LockScreens.loggedIn("1");
        // With the PIN lock closed, choosing the gesture row goes straight to setting a new
        // pattern with no verification.
        LockCache.setIsClosePin(app, LockScreens.USER, true);
        Intent set = clickSettingAsIs(com.velnevik.icolleague2.cmp.mime.R.id.gestures_pwd_layout);
        LockSetActivity s = Robolectric.buildActivity(LockSetActivity.class, set).setup().get();
        View pattern = s.findViewById(R.id.setting_set_pin_plv_pattern_lock);
        LockScreens.draw(pattern, 2, 5, 8, 9);
        LockScreens.draw(pattern, 2, 5, 8, 9);
        idle();

        assertEquals("0", LockCache.getLockPwdType(app));
        assertEquals("2,5,8,9", LockCache.getPassword(app, LockScreens.USER));
        // Setting the pattern switches the type to "0" and clears the closed flag.
        assertFalse(LockCache.getIsClosePin(app, LockScreens.USER));
    }
}
