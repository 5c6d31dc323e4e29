/*
 * Drives the lock-setup screen under Robolectric: one test logs in through LoginActivity against a
 * local ChatTestServer and follows the intent it starts into LockSetActivity, and the others start
 * LockSetActivity directly with isUnVerifyOld set, after LockScreens.loggedIn has chosen the lock
 * type ("0" for a pattern, "1" for a PIN). Each test draws or types a code twice and checks the
 * prompt after each step. It then reads the stored password back from LockCache and checks whether
 * MainActivity was started.
 */
package com.velnevik.icolleague2.icinit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.cmp.message.service.core.ChatTestServer;
import com.velnevik.icolleague2.common.MainActivity;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.ui.pattern.LockCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockSetActivityTest {

    @Test
    public void afterLoginAPatternDrawnTwiceIsSavedAndTheMainScreenOpens() throws Exception {
        // The server and client are both started before the try, so the finally block can stop
        // them whichever assertion fails.
        ChatTestServer chat = new ChatTestServer(ChatTestServer.freePort()).startServer().startClient();
        try {
            // Waits for the client's init before any screen is built, so the login below has a
            // connection to go over.
            chat.waitForInit();
            Application app = RuntimeEnvironment.getApplication();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.username_edit_text)).setText("zhangsan");
            ((EditText) login.findViewById(R.id.password_edit_text)).setText("123456");
            Touches.tap(login.findViewById(R.id.login_btn));
            // A one-element array lets the lambda keep the intent it found, since a lambda may
            // only capture effectively final locals; getNextStartedActivity takes the intent off
            // the queue, so it must be kept on the first non-null poll.
            final Intent[] next = new Intent[1];
            // Polls for up to 10000 ms because the login answer arrives on the client's threads,
            // not on the test thread.
            ChatTestServer.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null, 10000);
            assertEquals(LockSetActivity.class.getName(), next[0].getComponent().getClassName());

            // Building the screen from the login's own intent keeps whatever extras the login set
            // on it.
            LockSetActivity a = Robolectric.buildActivity(LockSetActivity.class, next[0]).setup().get();
            TextView prompt = (TextView) a.findViewById(R.id.please_draw_lock);
            assertEquals(a.getString(R.string.please_draw_lock), prompt.getText().toString());
            // Points 1,2,3,6 are four cells, enough to pass the length check that refuses three in
            // the second test.
            LockScreens.draw(a.findViewById(R.id.setting_set_pin_plv_pattern_lock), 1, 2, 3, 6);
            assertEquals(a.getString(R.string.input_pattemlock_again), prompt.getText().toString());
            LockScreens.draw(a.findViewById(R.id.setting_set_pin_plv_pattern_lock), 1, 2, 3, 6);

            // The pattern is stored as its point numbers joined by commas, under the user id the
            // server gives zhangsan.
            assertEquals("1,2,3,6", LockCache.getPassword(app, "u1001"));
            // init-android.xml's pin list makes the gesture the default type
            assertEquals("0", LockCache.getLockPwdType(app));
            // Only after the second, matching drawing does the screen move on to the main screen.
            assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        } finally {
            chat.stop();
        }
    }

    @Test
    public void aTooShortOrMismatchedPatternIsNotSaved() {
        // A user is already logged in with the pattern type, so no server is needed.
        Application app = LockScreens.loggedIn("0");
        LockSetActivity a = Robolectric.buildActivity(LockSetActivity.class,
                new Intent().putExtra("isUnVerifyOld", true)).setup().get();
        TextView prompt = (TextView) a.findViewById(R.id.please_draw_lock);
        View pattern = a.findViewById(R.id.setting_set_pin_plv_pattern_lock);

        // Three points are refused as too short, and the next drawing is still treated as the
        // first, since the mismatch below needs 1,2,3,6 as first and 1,4,7,8 as second.
        LockScreens.draw(pattern, 1, 2, 3);
        assertEquals(a.getString(R.string.password_too_short), prompt.getText().toString());
        LockScreens.draw(pattern, 1, 2, 3, 6);
        LockScreens.draw(pattern, 1, 4, 7, 8);
        assertEquals(a.getString(R.string.set_pin_mismatch), prompt.getText().toString());
        // a mismatch starts over: the next pattern is a first drawing again
        LockScreens.draw(pattern, 1, 4, 7, 8);
        assertEquals(a.getString(R.string.input_pattemlock_again), prompt.getText().toString());
        // None of these steps saves anything: the stored password stays empty and no screen is
        // started.
        assertEquals("", LockCache.getPassword(app, LockScreens.USER));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aPinEnteredTwiceIsSavedWhenTheLockTypeIsPin() {
        Application app = LockScreens.loggedIn("1");
        LockSetActivity a = Robolectric.buildActivity(LockSetActivity.class,
                new Intent().putExtra("isUnVerifyOld", true)).setup().get();
        // The PIN layout shows its prompt in a different view than the pattern layout.
        TextView prompt = (TextView) a.findViewById(R.id.text_tag_tv);
        assertEquals("设置PIN码", prompt.getText().toString());

        LockScreens.typePin(a, "2580");
        assertEquals("请再次输入PIN码", prompt.getText().toString());
        // A wrong second PIN resets the sequence, and the next two matching entries are then
        // saved.
        LockScreens.typePin(a, "2581");
        assertEquals("与上次输入不一样，请重新设置", prompt.getText().toString());
        LockScreens.typePin(a, "2580");
        LockScreens.typePin(a, "2580");

        // The PIN is stored as the plain digits, unlike the comma-joined pattern form.
        assertEquals("2580", LockCache.getPassword(app, LockScreens.USER));
        assertEquals("1", LockCache.getLockPwdType(app));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
