/*
 * Tests LoginActivity end to end under Robolectric, mostly against a StubServer seeded from
 * StubData. loginScreenConnected points ConfigServerUtil at the stub through an inline XML config,
 * creates the MessageNoticeService the app asked to start, and waits for the chat init and
 * algorithm setup before building the login screen; logIn then signs in the seeded user zhangsan.
 * The tests follow the result into the lock screens and the main screen, and back to login after a
 * kick or three wrong lock tries. tearDown undoes the shared state only when a service was
 * started.
 */
package com.velnevik.icolleague2.icinit.activity;

import static com.velnevik.icolleague2.Touches.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.velnevik.icolleague2.common.MainActivity;
import com.velnevik.icolleague2.cmp.message.service.core.ChatTestServer;
import com.velnevik.icolleague2.cmp.message.service.core.MessageNoticeService;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.core.QueueContext;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBOpenHelper;
import com.velnevik.icolleague2.cmp.message.service.util.alg.ALGContext;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.initdata.ConfigServerUtil;
import com.velnevik.stubserver.StubData;
import com.velnevik.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The login screen: its own checks, a login over the chat connection, and the way back to it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The Robolectric application, which the service, the screens and the singletons under test
     * all use.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ServiceController<MessageNoticeService> service;

    @After
    public void tearDown() throws Exception {
        // service is set only by loginScreenConnected, so when it is null there is no server,
        // singleton content or replaced config to undo; the first test never sets it.
        if (service != null) {
            // MessageSubject and QueueContext are reached through getInstance, so their observers
            // and queued messages are cleared here and would otherwise carry into the next test.
            service.destroy();
            MessageSubject.getInstance().clearAllObserver();
            QueueContext.getInstance().clearQueueMessage();
            server.stop();
            // back to the app's own server.xml
            new ConfigServerUtil(app.getAssets().open("server.xml"));
            // the client's threads end within one 500 ms pass
            Thread.sleep(700);
        }
    }

    /** The replacement servers, and the message service the app started, connected to them. */
    private LoginActivity loginScreenConnected() throws Exception {
        // Both ports are passed as 0, and the ports the stub actually uses are read back with
        // httpPort and chatPort.
        server = StubServer.start(0, 0, StubData.load());
        String xml = "<config><net-type>http</net-type><im-server>127.0.0.1</im-server><http-port>" + server.httpPort()
                + "</http-port><im-port>" + server.chatPort() + "</im-port></config>";
        new ConfigServerUtil(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // Robolectric records the app's startService without creating the service
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MessageNoticeService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1.
        service = Robolectric.buildService(MessageNoticeService.class, start).create().startCommand(0, 1);
        // Ready means all four checks hold at once: the stub logged the client's init, the network
        // layer reports a connection, and ALGContext holds algorithm data with its base set;
        // polled for up to 10000 ms.
        ChatTestServer.waitFor(() -> server.chat().store().log().contains("init") && NetWork.getInstance().isConnected()
                && ALGContext.getInstance().getAlgPojo() != null && ALGContext.getInstance().getAlgPojo().getAlgBase() != null, 10000);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Both fields are filled before the tap, which reads them.
     */
    private static void typeAndTap(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.username_edit_text)).setText(name);
        ((EditText) login.findViewById(R.id.password_edit_text)).setText(password);
        tap(login.findViewById(R.id.login_btn));
    }

    /** Logs the seeded user in on the login screen and returns the screen it opens. */
    private Intent logIn() throws Exception {
        LoginActivity login = loginScreenConnected();
        // the user keeps the login: the next start goes to the lock
        tap(login.findViewById(R.id.rb_remenber));
        typeAndTap(login, "zhangsan", "123456");
        // peek, not get, so the intent stays queued for the return below.
        ChatTestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 10000);
        // The login screen closes itself once it hands over.
        assertTrue(login.isFinishing());
        return shadowOf(login).getNextStartedActivity();
    }

    /** A new start of the app (the launcher, routing on what is stored) shows the login screen, and logging in there works. */
    private void restartShowsTheLoginScreenAndLoggingInWorks() throws Exception {
        // Goes through the launcher route, so what Splash finds stored decides the screen.
        Intent next = SplashActivityTest.launchAndRoute();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Waits until the network layer reports a connection before typing, since the login goes
        // over the chat connection.
        ChatTestServer.waitFor(() -> NetWork.getInstance().isConnected(), 10000);
        typeAndTap(login, "zhangsan", "123456");
        ChatTestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 10000);
        // The new login leads to lock setup, like the first one, and a token is stored once the
        // network is reported available.
        assertEquals(LockSetActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        ChatTestServer.waitFor(() -> CacheUtil.getInstance().isNetWorkAvailable(), 10000);
        assertFalse(CacheUtil.getInstance().getToken().isEmpty());
    }

    @Test
    public void anEmptyNameIsRefusedAndAnUnansweredLoginReportsConnectionFailed() {
        // No stub server is started here, so nothing answers the login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty name is refused on the screen itself with a toast.
        tap(login.findViewById(R.id.login_btn));
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        // Two seconds of looper time pass before the next tap, the same 2 s after which the button
        // unlocks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        typeAndTap(login, "zhangsan", "123456");
        // the button unlocks after 2 s; the login is still waiting
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Eight more seconds, eleven in all since the tap, pass before the toast is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSeededUserLogsInSyncsOnlineSignsOnAndReachesTheLockSetup() throws Exception {
        Intent next = logIn();
        assertEquals(LockSetActivity.class.getName(), next.getComponent().getClassName());
        // The login sets isUnVerifyOld to true; LockSetActivityTest uses the same extra for a
        // direct start.
        assertTrue(next.getBooleanExtra("isUnVerifyOld", false));
        assertEquals("u1001", CacheUtil.getInstance().getUserId());
        // The name is stored in upper case, though zhangsan was typed.
        assertEquals("ZHANGSAN", CacheUtil.getInstance().getUserName());
        assertFalse(CacheUtil.getInstance().getToken().isEmpty());
        // The message database name has the user id as a prefix, and the file exists once the
        // login is done.
        assertEquals("u1001_message_cmp_sqlite.db", MessageDBOpenHelper.MESSAGE_DB_NAME);
        assertTrue(app.getDatabasePath(MessageDBOpenHelper.MESSAGE_DB_NAME).exists());
        // session sync and online on the same connection, then the SSO sign-on over HTTP
        ChatTestServer.waitFor(() -> CacheUtil.getInstance().isNetWorkAvailable()
                && CacheUtil.getInstance().getXmasLastLoginTime() > 0, 10000);
        // The stub records each command in its log; these entries show the sync and the online
        // message for u1001.
        assertTrue(server.chat().store().log().contains("synsys u1001"));
        assertTrue(server.chat().store().log().contains("online u1001"));
        assertFalse(CacheUtil.getInstance().getSession().isEmpty());
        // The lock setup screen opened from this intent stays open.
        assertFalse(Robolectric.buildActivity(LockSetActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void anEmptyPasswordIsPromptedAndAWrongOneRefused() throws Exception {
        LoginActivity login = loginScreenConnected();
        typeAndTap(login, "zhangsan", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // 654321 differs from the seeded 123456; the stub logs the refusal under the upper-case
        // name.
        typeAndTap(login, "zhangsan", "654321");
        ChatTestServer.waitFor(() -> "用户名或密码错误.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(server.chat().store().log().contains("login-refused ZHANGSAN"));
        // A refused login starts no screen and stores no token.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", CacheUtil.getInstance().getToken());
    }

    @Test
    public void theServersKickLeadsBackToTheLoginScreenWithTheSessionTimeoutDialog() throws Exception {
        // Logs in, then builds MainActivity directly, skipping the lock.
        logIn();
        ChatTestServer.waitFor(() -> CacheUtil.getInstance().isNetWorkAvailable(), 10000);
        // past the lock setup, the main screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stub's kick for u1001 makes the main screen open login and finish.
        server.chat().kick("u1001");
        ChatTestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", CacheUtil.getInstance().getToken());
        // The login screen built from that intent shows the dialog checked below.
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        assertEquals("当前身份过期，请重新登录", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.custom_dialog_message)).getText().toString());
        // A fresh start must then route to login, and a new login must work against the same stub.
        restartShowsTheLoginScreenAndLoggingInWorks();
    }

    @Test
    public void afterThreeWrongLockTriesARestartShowsTheLoginScreen() throws Exception {
        // Sets the pattern 1,2,3,6 on the screen the login opened.
        LockSetActivity set = Robolectric.buildActivity(LockSetActivity.class, logIn()).setup().get();
        LockScreens.draw(set.findViewById(R.id.setting_set_pin_plv_pattern_lock), 1, 2, 3, 6);
        LockScreens.draw(set.findViewById(R.id.setting_set_pin_plv_pattern_lock), 1, 2, 3, 6);
        // Takes the main-screen intent off the queue, so the routing below reads Splash's own
        // intent.
        shadowOf(set).getNextStartedActivity(); // the main screen
        Intent next = SplashActivityTest.launchAndRoute();
        assertEquals(LockVerifyActivity.class.getName(), next.getComponent().getClassName());
        LockVerifyActivity lock = Robolectric.buildActivity(LockVerifyActivity.class, next).setup().get();
        // 3,2,1,6 has the saved pattern's points in another order, so each draw is a wrong try.
        for (int i = 0; i < 3; i++) {
            LockScreens.draw(lock.findViewById(R.id.setting_check_pin_plv_pattern_lock), 3, 2, 1, 6);
        }
        assertEquals(LoginActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        restartShowsTheLoginScreenAndLoggingInWorks();
    }
}
