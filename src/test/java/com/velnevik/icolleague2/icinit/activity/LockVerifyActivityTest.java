/*
 * Exercises the lock check screen LockVerifyActivity under Robolectric: each test puts the app in
 * a logged-in state with LockScreens.loggedIn, saves a known password in LockCache, then builds
 * the screen and feeds it patterns or PINs. The tests cover the route from SplashActivity, the
 * three-try limit (the remaining count survives a new screen), the forgotten-password dialog, and
 * the button that swaps between the pattern and PIN layouts. After three failed tries or a
 * forgotten password, they check that LoginActivity is started and that the stored password and
 * the CacheUtil user data are emptied.
 */
package com.velnevik.icolleague2.icinit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.common.MainActivity;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.ui.pattern.LockCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockVerifyActivityTest {

    /**
     * Splash starts its next screen after a delay, so this advances the main looper's clock 100 ms
     * at a time and looks for a started intent after each step; after 100 steps, 10 s of looper
     * time, it fails with a message instead of returning null.
     */
    private static Intent nextStarted(Activity a) {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(a).getNextStartedActivity();
        }
        assertNotNull("no screen was started", next);
        return next;
    }

    /**
     * setup() runs the lifecycle through resume, so the screen has already read the stored lock
     * state before the test touches it.
     */
    private static LockVerifyActivity verifyScreen(Intent intent) {
        return Robolectric.buildActivity(LockVerifyActivity.class, intent).setup().get();
    }

    @Test
    public void theNextStartAsksForThePatternAndTheRightOneOpensTheMainScreen() {
        Application app = LockScreens.loggedIn("0");
        LockCache.savePassword(app, LockScreens.USER, "1,2,3,6");
        // With a user logged in and a password saved, Splash routes to the check screen instead of
        // login.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent lock = nextStarted(splash);
        assertEquals(LockVerifyActivity.class.getName(), lock.getComponent().getClassName());

        LockVerifyActivity a = verifyScreen(lock);
        // Two seconds of looper time let Splash finish itself after handing over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        // The right pattern opens the main screen at once, without idling the looper, and closes
        // the check screen.
        LockScreens.draw(a.findViewById(R.id.setting_check_pin_plv_pattern_lock), 1, 2, 3, 6);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void threeWrongPatternsWipeTheLoginAndLeadToTheLoginScreen() {
        Application app = LockScreens.loggedIn("0");
        LockCache.savePassword(app, LockScreens.USER, "1,2,3,6");
        LockVerifyActivity a = verifyScreen(new Intent());
        TextView prompt = (TextView) a.findViewById(R.id.setting_check_pin_tv_prompt);
        // 1,2,3,5 differs from the saved 1,2,3,6 by one point and costs one of the three tries.
        LockScreens.draw(a.findViewById(R.id.setting_check_pin_plv_pattern_lock), 1, 2, 3, 5);
        assertEquals("还有2次输入机会", prompt.getText().toString());

        // the count is kept: a new start shows the remaining tries at once
        a = verifyScreen(new Intent());
        prompt = (TextView) a.findViewById(R.id.setting_check_pin_tv_prompt);
        assertEquals("还有2次输入机会", prompt.getText().toString());
        // Two points fall below the four-point minimum and get the too-short prompt instead of a
        // try count.
        LockScreens.draw(a.findViewById(R.id.setting_check_pin_plv_pattern_lock), 1, 2);
        assertEquals("解锁图案太短，连接至少四个点", prompt.getText().toString());
        // a too-short drawing is no attempt
        LockScreens.draw(a.findViewById(R.id.setting_check_pin_plv_pattern_lock), 3, 2, 1, 6);
        assertEquals("还有1次输入机会", prompt.getText().toString());
        // This is the third counted wrong try, so the screen starts login instead of showing a
        // count of zero.
        LockScreens.draw(a.findViewById(R.id.setting_check_pin_plv_pattern_lock), 3, 2, 1, 6);

        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // in a cleared task: Back on the login screen does not lead into the app
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        // The wipe covers the lock password as well as the user id and name in CacheUtil.
        assertEquals("", LockCache.getPassword(app, LockScreens.USER));
        assertEquals("", CacheUtil.getInstance().getUserId());
        assertEquals("", CacheUtil.getInstance().getUserName());
    }

    @Test
    public void aPinIsAskedWhenTheLockTypeIsPinAndThreeWrongOnesLeadToLogin() {
        Application app = LockScreens.loggedIn("1");
        LockCache.savePassword(app, LockScreens.USER, "2580");
        LockVerifyActivity a = verifyScreen(new Intent());
        TextView prompt = (TextView) a.findViewById(R.id.text_tag_tv);
        // PINs use the same three-try counter as patterns, shown in the PIN layout's text_tag_tv.
        LockScreens.typePin(a, "1111");
        assertEquals("还有2次输入机会", prompt.getText().toString());
        // The right PIN after one miss still opens the main screen.
        LockScreens.typePin(a, "2580");
        assertEquals("验证成功", prompt.getText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A new screen after a success starts again with all three tries: two misses leave one.
        a = verifyScreen(new Intent());
        LockScreens.typePin(a, "1111");
        LockScreens.typePin(a, "2222");
        assertEquals("还有1次输入机会", ((TextView) a.findViewById(R.id.text_tag_tv)).getText().toString());
        LockScreens.typePin(a, "3333");
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", CacheUtil.getInstance().getUserId());
    }

    @Test
    public void forgottenPasswordClearsTheDataAndLeadsToLogin() {
        Application app = LockScreens.loggedIn("0");
        LockCache.savePassword(app, LockScreens.USER, "1,2,3,6");
        LockVerifyActivity a = verifyScreen(new Intent());
        // The forgotten-password link asks for confirmation in a dialog; its positive button comes
        // from the shared icolleague2 resources, not icinit's R.
        Touches.tap(a.findViewById(R.id.setting_forget_pwd));
        Touches.tap(ShadowDialog.getLatestDialog().findViewById(com.velnevik.icolleague2.R.id.custom_dialog_positive));

        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Besides the password, the stored lock user id is emptied too.
        assertEquals("", LockCache.getLockUserId(app));
        assertEquals("", LockCache.getPassword(app, LockScreens.USER));
        assertEquals("", CacheUtil.getInstance().getUserId());
    }

    @Test
    public void theChangeButtonSwitchesBetweenPatternAndPin() {
        Application app = LockScreens.loggedIn("0");
        LockCache.savePassword(app, LockScreens.USER, "1,2,3,6");
        LockVerifyActivity a = verifyScreen(new Intent());
        // The change button swaps the layout instead of hiding views: after the tap the PIN field
        // exists and the pattern view is gone from the hierarchy. The looper is idled after each
        // tap so that work the tap posted has run before the views are looked up.
        Touches.tap(a.findViewById(R.id.setting_set_pin_btn_change));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.findViewById(R.id.setting_pin_et_group1_item1));
        assertEquals(null, a.findViewById(R.id.setting_check_pin_plv_pattern_lock));

        Touches.tap(a.findViewById(R.id.setting_set_pin_btn_change));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.setting_check_pin_plv_pattern_lock).getVisibility());
        assertEquals(null, a.findViewById(R.id.setting_pin_et_group1_item1));
        // Switching layouts keeps the screen open.
        assertFalse(a.isFinishing());
    }
}
