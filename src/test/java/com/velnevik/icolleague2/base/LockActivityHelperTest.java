/*
 * Tests auto-lock on MainActivity. setUp clears the activity set and marks the app as in the
 * foreground. It stores user u1001 with a pattern password and builds the main screen. awayFor
 * stops the screen, optionally reports the process as cached, sleeps in real time, reports it in
 * the foreground again, then restarts and resumes the screen. It returns the activity that the
 * return started, which is null when no lock screen opens.
 */
package com.velnevik.icolleague2.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velnevik.icolleague2.common.MainActivity;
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

import java.time.Duration;
import java.util.Collections;

/** Auto-lock: a screen that comes back after the app was in the background shows the lock. */
@RunWith(RobolectricTestRunner.class)
public class LockActivityHelperTest {

    private Application app;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // activitySet lives on a shared config instance; clearing it drops entries left by earlier
        // tests.
        ConfigUtil.getInst().activitySet.clear();
        // A static flag shared across tests; each test starts with the app marked as in the
        // foreground.
        LockAbstractActivityHelper.isForeground = true;
        CacheUtil.getInstance().setUserId("u1001");
        LockCache.saveLockUserId("u1001", app);
        // A stored password makes the helper choose the verify screen; the last test removes it to
        // reach the set screen.
        LockCache.savePassword(app, "u1001", "1,2,3,6");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs 500 ms of posted main-looper work so setup finishes before the first leave.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void appProcess(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        info.importance = importance;
        // The ActivityManager shadow now reports just this one process, with the given importance.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    /** Home: the app leaves the foreground for the given (wall-clock) time, then its screen comes back. */
    private Intent awayFor(long millis, boolean appInBackground) throws InterruptedException {
        // When false, the process keeps the importance last reported, so the stop looks like
        // another screen of the app covering this one.
        if (appInBackground) {
            appProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        }
        main.pause().stop();
        // A real sleep, since the lock timeout is measured in wall-clock time, not looper time.
        Thread.sleep(millis);
        // Foreground is reported before the restart, so the helper sees the app in front when the
        // screen returns.
        appProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        main.restart().resume();
        // getNextStartedActivity consumes the intent, so the next awayFor only sees its own.
        return shadowOf(main.get()).getNextStartedActivity();
    }

    @Test
    public void comingBackAfterTheTimeoutShowsTheVerifyScreen() throws Exception {
        LockCache.saveOpenTimer(app, true);
        // With a 1500 ms timeout, 0 ms away gives no lock, while 1700 ms is over 1500 and brings
        // the verify screen.
        LockCache.saveOpenPatternTime(app, 1500);
        assertNull(awayFor(0, true));
        assertEquals("com.velnevik.icolleague2.pattern.UNLOCK_VERIFY_ACTION", awayFor(1700, true).getAction());
    }

    @Test
    public void onlyTheBackgroundLocksAndWithoutTheTimerAtOnce() throws Exception {
        // another screen of the app covered this one: no lock
        assertNull(awayFor(0, false));
        // the timer is off by default: any return from the background locks
        assertEquals("com.velnevik.icolleague2.pattern.UNLOCK_VERIFY_ACTION", awayFor(0, true).getAction());
        // without a password yet, the set screen opens instead
        LockCache.resetPassWord(app, "u1001");
        // Once resetPassWord has run, a return from the background opens the set-lock screen
        // instead of the verify screen.
        assertEquals("com.velnevik.icolleague2.pattern.SET_LOCK_ACTION", awayFor(0, true).getAction());
    }
}
