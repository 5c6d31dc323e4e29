package com.velnevik.icolleague2.icinit.activity;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.ui.pattern.LockAbstractActivityHelper;
import com.velnevik.ui.pattern.LockCache;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Drives the lock screens as a user does: draws on the pattern view, types PIN digits. */
public class LockScreens {

    static final String USER = "u1001";

    /** The state a login of ZHANGSAN leaves: user id cached, no lock password, lock type from init-android.xml. */
    static Application loggedIn(String lockType) {
        Application app = RuntimeEnvironment.getApplication();
        ConfigUtil.getInst().activitySet.clear();
        LockAbstractActivityHelper.isForeground = true;
        CacheUtil.getInstance().setUserId(USER);
        CacheUtil.getInstance().setUserName("ZHANGSAN");
        CacheUtil.setRemenberPwd(app, true);
        LockCache.resetPassWord(app, USER);
        LockCache.saveLockUserId(USER, app);
        LockCache.setLockPwdType(app, lockType);
        return app;
    }

    /** Draws through the given cells (1..9, row by row) with one finger. */
    public static void draw(View patternView, int... cells) {
        ShadowLooper.idleMainLooper();
        float cell = Math.min(patternView.getWidth(), patternView.getHeight()) / 3f;
        if (cell == 0) {
            throw new AssertionError("pattern view not laid out");
        }
        float left = (patternView.getWidth() - cell * 3) / 2, top = (patternView.getHeight() - cell * 3) / 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = left + cell * ((cells[i] - 1) % 3) + cell / 2;
            float y = top + cell * ((cells[i] - 1) / 3) + cell / 2;
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0);
            patternView.dispatchTouchEvent(e);
            if (i == cells.length - 1) {
                patternView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50 + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static final int[] PIN_BOXES = {R.id.setting_pin_et_group1_item1, R.id.setting_pin_et_group1_item2,
            R.id.setting_pin_et_group1_item3, R.id.setting_pin_et_group1_item4};

    /** Types the digits one by one, each into the PIN box that has focus (the user taps the first box to start). */
    static void typePin(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            ShadowLooper.idleMainLooper();
            EditText focused = null;
            for (int id : PIN_BOXES) {
                if (activity.findViewById(id).isFocused()) {
                    focused = (EditText) activity.findViewById(id);
                }
            }
            if (focused == null) {
                focused = (EditText) activity.findViewById(PIN_BOXES[0]);
                focused.requestFocus();
            }
            focused.append(String.valueOf(c));
        }
        ShadowLooper.idleMainLooper();
    }
}
