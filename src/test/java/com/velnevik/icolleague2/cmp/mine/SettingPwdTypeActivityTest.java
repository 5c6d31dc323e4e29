/*
 * Covers the fast-password settings: switching from gesture to PIN, choosing how long before the
 * lock returns, and asking to verify before the password is turned off. setUp leaves u1001 logged
 * in with the gesture lock type and "remember password" on, and it resets ConfigUtil's shared
 * activity set. The PIN test then starts SplashActivity to show that the next launch asks for the
 * new PIN. typePin fills the four-box PIN entry as a user would, one digit per box, and
 * nextStarted waits for screens that are started only after a delay.
 */
package com.velnevik.icolleague2.cmp.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.cmp.mime.R;
import com.velnevik.icolleague2.cmp.mine.activity.SettingPwdTypeActivity;
import com.velnevik.icolleague2.icinit.activity.LockSetActivity;
import com.velnevik.icolleague2.icinit.activity.LockVerifyActivity;
import com.velnevik.icolleague2.icinit.activity.SplashActivity;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.ui.pattern.LockAbstractActivityHelper;
import com.velnevik.ui.pattern.LockCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingPwdTypeActivityTest {
    private Application app;

    @Before
    public void setUp() {
        // logged in as ZHANGSAN with the gesture lock type and no lock password yet
        app = RuntimeEnvironment.getApplication();
        ConfigUtil.getInst().activitySet.clear();
        // A static flag shared by the lock screens, reset to true before each test.
        LockAbstractActivityHelper.isForeground = true;
        CacheUtil.getInstance().init(app);
        CacheUtil.getInstance().setUserId("u1001");
        CacheUtil.getInstance().setUserName("ZHANGSAN");
        CacheUtil.setRemenberPwd(app, true);
        LockCache.saveLockUserId("u1001", app);
        LockCache.setLockPwdType(app, "0");
    }

    /**
     * Advances the main looper's clock in 100 ms steps, at most 100 times (10 s of looper time),
     * until the activity has started something; it fails if nothing was started.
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

    /** Types the digits one by one into the PIN box that has focus. */
    private static void typePin(Activity a, String digits) {
        // Each box takes one digit, and after every append the screen moves focus to the next box.
        int[] boxes = {R.id.setting_pin_et_group1_item1, R.id.setting_pin_et_group1_item2,
                R.id.setting_pin_et_group1_item3, R.id.setting_pin_et_group1_item4};
        for (char c : digits.toCharArray()) {
            // Idling first lets the focus move that follows the last append take effect before the
            // focused box is looked for.
            ShadowLooper.idleMainLooper();
            // The first box is the fallback when none has focus; if more than one reports focus,
            // the last one in order wins.
            EditText focused = (EditText) a.findViewById(boxes[0]);
            for (int id : boxes) {
                if (a.findViewById(id).isFocused()) {
                    focused = (EditText) a.findViewById(id);
                }
            }
            focused.requestFocus();
            focused.append(String.valueOf(c));
        }
        // Lets the screen react to the last digit, such as checking the full PIN.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void switchingToPinMakesTheNextStartAskForThePin() {
        ActivityController<SettingPwdTypeActivity> c = Robolectric.buildActivity(SettingPwdTypeActivity.class).setup();
        SettingPwdTypeActivity a = c.get();
        // The gesture mark is shown because setUp stored lock type "0".
        assertEquals(View.VISIBLE, a.findViewById(R.id.gestures_pwd_iv).getVisibility());

        Touches.tap(a.findViewById(R.id.set_pin_pwd_layout));
        Intent set = shadowOf(a).getNextStartedActivity();
        assertEquals(LockSetActivity.class.getName(), set.getComponent().getClassName());
        LockSetActivity lockSet = Robolectric.buildActivity(LockSetActivity.class, set).setup().get();
        typePin(lockSet, "2580");
        // The same PIN entered twice; LockSetActivity must then finish within the next 200 ms of
        // looper time.
        typePin(lockSet, "2580");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(lockSet.isFinishing());
        // The check marks are refreshed on resume, so they now show PIN as the type.
        c.pause().resume();
        assertEquals(View.VISIBLE, a.findViewById(R.id.pin_pwd_iv).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.gestures_pwd_iv).getVisibility());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen moves on after a delay, so nextStarted is needed; with a PIN set it
        // must open LockVerifyActivity.
        Intent lock = nextStarted(splash);
        assertEquals(LockVerifyActivity.class.getName(), lock.getComponent().getClassName());
        LockVerifyActivity verify = Robolectric.buildActivity(LockVerifyActivity.class, lock).setup().get();
        typePin(verify, "2580");
        assertEquals("验证成功", ((TextView) verify.findViewById(R.id.text_tag_tv)).getText().toString());
    }

    @Test
    public void theLockDelayIsChosenFromTheSheetAndClosingAsksToVerify() {
        // A saved pattern makes the screen offer "cancel fast password" rather than setting one.
        LockCache.savePassword(app, "u1001", "1,2,3,6");
        SettingPwdTypeActivity a = Robolectric.buildActivity(SettingPwdTypeActivity.class).setup().get();
        Touches.tap(a.findViewById(R.id.set_lock_time_layout));
        Touches.tap(MineServer.dialogView("5分钟"));
        // "5分钟" is stored as 5 × 60 × 1000 = 300,000 ms.
        assertEquals(5 * 60 * 1000L, LockCache.getOpenPatternTime(a));
        assertEquals("5分钟", ((TextView) a.findViewById(R.id.set_lock_time_tv)).getText().toString());

        assertEquals("取消快捷密码", ((TextView) a.findViewById(R.id.set_pwd_tv)).getText().toString());
        Touches.tap(a.findViewById(R.id.set_cancel_pwd_layout));
        Intent close = shadowOf(a).getNextStartedActivity();
        assertEquals(LockVerifyActivity.class.getName(), close.getComponent().getClassName());
        // Turning the password off first opens LockVerifyActivity with "isClosePassword" set to
        // true.
        assertTrue(close.getBooleanExtra("isClosePassword", false));
    }
}
