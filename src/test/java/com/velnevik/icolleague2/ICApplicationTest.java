/*
 * Covers the app's start in two Robolectric tests. The first resets log4j, lets the queued start
 * message run, and checks the root logger. The second acts as a fresh process: it clears the
 * ICContext controllers and runs onCreate. It then starts a stub server and points both the server
 * config and a rewritten init-android.xml at it. Next it starts the message service the app asked
 * for and waits for the connection and init. Finally it signs in through LoginActivity and checks
 * the message list, the app message centre and the workbench banner.
 */
package com.velnevik.icolleague2;

import static com.velnevik.icolleague2.Touches.tap;
import static com.velnevik.icolleague2.cmp.appstore.WorkbenchServer.texts;
import static com.velnevik.icolleague2.cmp.message.service.core.ChatTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velnevik.icolleague2.cmp.appstore.WorkbenchServer;
import com.velnevik.icolleague2.cmp.appstore.activity.AppMsgListActivity;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppMsgDBUtil;
import com.velnevik.icolleague2.cmp.message.service.core.MessageNoticeService;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.core.QueueContext;
import com.velnevik.icolleague2.cmp.message.service.util.alg.ALGContext;
import com.velnevik.icolleague2.common.MainActivity;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.icinit.activity.LoginActivity;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.initdata.ConfigServerUtil;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.stubserver.StubData;
import com.velnevik.stubserver.StubServer;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import de.mindpipe.android.logging.log4j.LogCatAppender;

/** The app's start: the library's log (log4j: errors to logcat), and the module controllers the first login needs. */
@RunWith(RobolectricTestRunner.class)
public class ICApplicationTest {

    private StubServer server;
    /**
     * Only the login test sets this; tearDown reads it as the sign that the server and the shared
     * singletons need undoing.
     */
    private ServiceController<MessageNoticeService> service;

    @After
    public void tearDown() throws Exception {
        // The log test leaves both fields null, so its teardown does nothing.
        if (service != null) {
            service.destroy();
            // MessageSubject and QueueContext are process-wide singletons; clearing their
            // observers and queued messages keeps this test's state out of later tests in the same
            // JVM.
            MessageSubject.getInstance().clearAllObserver();
            QueueContext.getInstance().clearQueueMessage();
            server.stop();
            // Re-reads server.xml from assets so the config no longer names the stopped stub's
            // ports.
            new ConfigServerUtil(RuntimeEnvironment.getApplication().getAssets().open("server.xml"));
            new ParseXmlFile().parseXml(RuntimeEnvironment.getApplication());
            // the client's threads end within one 500 ms pass
            Thread.sleep(700);
        }
    }

    @Test
    public void theAppStartConfiguresTheLibrarysLog() {
        // the APP_START sent by the app's start is still waiting on the main looper
        LogManager.resetConfiguration();
        // Idling runs the pending start message, which configures log4j again after the reset, so
        // the assertions see the app's setup rather than leftovers.
        ShadowLooper.idleMainLooper();
        Logger root = Logger.getRootLogger();
        assertEquals(Level.ERROR, root.getLevel());
        // Only the first appender is checked.
        assertTrue(root.getAllAppenders().nextElement() instanceof LogCatAppender);
    }

    @Test
    public void theFirstLoginInAFreshProcessShowsTheBannerTheAppMessageAndTheUsersName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a new process: no controller left by an earlier test until the app starts as Android starts it
        ICContext.getInstance().setAppMsgController(null).setAppStoreController(null).setMineController(null).setMyContactsController(null);
        // With the controllers cleared, onCreate is called directly, so the app's start runs as it
        // would in a new process.
        app.onCreate();
        // The stub's ports are not fixed here; they are read back through httpPort() and
        // chatPort() below.
        server = StubServer.start(0, 0, StubData.load());
        // Builds the server config from inline XML. For example, if httpPort() is 40123, the
        // config carries <http-port>40123</http-port>, and the im-port is set the same way from
        // the chat port.
        new ConfigServerUtil(new ByteArrayInputStream(("<config><net-type>http</net-type><im-server>127.0.0.1</im-server><http-port>"
                + server.httpPort() + "</http-port><im-port>" + server.chatPort() + "</im-port></config>").getBytes(StandardCharsets.UTF_8)));
        // init-android.xml (the app's own copy, read before the one in assets) names this server's port
        String init = new String(app.getAssets().open("init-android.xml").readAllBytes(), StandardCharsets.UTF_8);
        Files.write(new File(app.getFilesDir(), "init-android.xml").toPath(),
                init.replace("127.0.0.1:18080", "127.0.0.1:" + server.httpPort()).getBytes(StandardCharsets.UTF_8));
        // Parsing comes after both the config and the rewritten file exist, so the app's settings
        // pick up the stub.
        new ParseXmlFile().parseXml(app);
        // Builds the service from the intent the app queued with startService, then delivers a
        // start command with flags 0 and start id 1.
        service = Robolectric.buildService(MessageNoticeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waits until the network is connected, the chat server's store has logged an init, and
        // the ALG pojo and its base are loaded; 10000 is passed as the limit.
        waitFor(() -> NetWork.getInstance().isConnected() && server.chat().store().log().contains("init")
                && ALGContext.getInstance().getAlgPojo() != null && ALGContext.getInstance().getAlgPojo().getAlgBase() != null, 10000);

        // ZHAOLEI signs in for the first time; the chat server holds an app message (公告) for him
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_edit_text)).setText("zhaolei");
        ((EditText) login.findViewById(R.id.password_edit_text)).setText("123456");
        // tap dispatches a down and an up on the window's root view at the button's centre, then
        // idles the looper so the posted click runs.
        tap(login.findViewById(R.id.login_btn));
        // Login counts as done when all of these hold: the next screen was started, CacheUtil
        // holds the name 赵磊, the PMD data contains the meeting title, message am4001 is stored,
        // and app oa.notice is registered. peekNextStartedActivity leaves the intent queued.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null && "赵磊".equals(CacheUtil.getInstance().getChineseName())
                && CacheUtil.getInstance().getPmdMd5Data().contains("年度工作会议") && AppMsgDBUtil.getInstance().queryMessage("am4001") != null
                && ICContext.getInstance().getAppStoreController().getApp("oa.notice") != null, 10000);

        // the main screen: the app-message row, then the message centre, before the workbench was opened
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the message list fill its rows before the first child is read.
        ShadowLooper.idleMainLooper();
        ListView chats = (ListView) main.findViewById(R.id.fragment_message_swipe_listview);
        // The first row is the app-message row, showing its label and the latest message's title.
        assertTrue(texts(chats.getChildAt(0)).containsAll(Arrays.asList("应用消息", "年度工作会议通知")));
        tap(chats.getChildAt(0));
        // The intent the row tap started is used to build the message centre screen.
        Intent centre = shadowOf(main).getNextStartedActivity();
        ListView apps = (ListView) Robolectric.buildActivity(AppMsgListActivity.class, centre).setup().get().findViewById(R.id.swipe_menu_listview);
        ShadowLooper.idleMainLooper();
        // In the centre, the first row is the notice app with the same title.
        assertTrue(texts(apps.getChildAt(0)).containsAll(Arrays.asList("公告", "年度工作会议通知")));

        // The workbench tab is found by its text inside the navigation bar.
        tap(WorkbenchServer.find(main.findViewById(R.id.tab_navigation_bar), "工作台"));
        View banner = main.findViewById(R.id.roll_view_pager);
        // On failure, the message prints every text found in the banner.
        assertTrue(texts(banner).toString(), texts(banner).contains("年度工作会议"));
    }
}
