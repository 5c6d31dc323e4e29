/*
 * Sends XMAS JSON requests through a screen's request agent to a local stub server and checks how
 * failures reach the user. Screen records the code passed to onComeToFailedTask, so the test can
 * see what happens after a failure dialog is confirmed. A lost session is checked without the
 * server: it starts the login screen and finishes the current one.
 */
package com.velnevik.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.velnevik.base.LibServer;
import com.velnevik.base.network.xmas.JqXmasJsonRequest;
import com.velnevik.base.network.xmas.JqXmasResponseJsonHandler;
import com.velnevik.base.network.xmas.JqXmasResponseText;
import com.velnevik.icolleague2.Touches;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class JQXmasBaseActivityTest {

    public static class Screen extends JQXmasBaseActivity {
        /**
         * Holds the error code of the last failure handed to the screen, or 0 if none arrived.
         */
        int failedCode;

        @Override
        protected void onComeToFailedTask(int errorCode, String errorContent, String errorTitle) {
            failedCode = errorCode;
        }
    }

    LibServer server;

    @Before
    public void setUp() throws Exception {
        server = LibServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aFailedRequestIsShownAndConfirmedToTheScreen() throws Exception {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        JqXmasJsonRequest login = new JqXmasJsonRequest(server.url("xmas"), "login") {
            @Override
            protected String getKeyCode() {
                return null;
            }
        };
        // The stub server refuses this user and password with 401, so the dialog shows
        // "Unauthorized".
        login.addBizParam("userCode", "lisi");
        login.addBizParam("password", "wrong");
        screen.getJqRequestAgent().sendRequest(login, new JqXmasResponseJsonHandler(JqXmasResponseText.class));
        // The response arrives off the main thread, so the test waits for the dialog instead of
        // checking at once.
        LibServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unauthorized", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog and running the looper delivers the failure, with its code 401, to
        // onComeToFailedTask.
        Touches.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        assertEquals(401, screen.failedCode);
    }

    @Test
    public void aRequestWithoutSessionIsShownAsAnError() throws Exception {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        JqXmasJsonRequest userinfo = new JqXmasJsonRequest(server.url("xmas"), "userinfo") {
            @Override
            protected String getKeyCode() {
                return null;
            }
        };
        // No login has been sent first, so the server has no session for this request, and the
        // dialog message ends with errorCode:4003.
        screen.getJqRequestAgent().sendRequest(userinfo, new JqXmasResponseJsonHandler(JqXmasResponseText.class));
        LibServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("errorCode:4003"));
    }

    @Test
    public void aLostSessionOpensTheLoginScreenAndClosesTheTask() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Called directly, it must start LoginActivity by its class name and finish the current
        // screen.
        screen.handleSessionNotFound();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.velnevik.icolleague2.icinit.activity.LoginActivity", next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
