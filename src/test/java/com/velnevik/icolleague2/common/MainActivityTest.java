/*
 * Robolectric tests of the main screen: the tab bar and its pages, both slide menus, header
 * colours, the "from" extra, recreation, double-back exit, server-config updates and session
 * timeout. Before each test, setUp starts an HttpServer with the stub routes on a free local port.
 * It feeds the app an inline config naming that port, so the app's HTTP calls reach the stub, and
 * tearDown restores the bundled server.xml. The main looper runs on virtual time through idle, and
 * shown reports which tab page is visible. The tests share static singletons, and setUp primes
 * some of them before every test.
 */
package com.velnevik.icolleague2.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.cmp.message.fragment.MessageFragment;
import com.velnevik.icolleague2.cmp.message.fragment.SlideMenuFragment;
import com.velnevik.icolleague2.cmp.mine.fragment.MineFragment;
import com.velnevik.icolleague2.cmp.mycontacts.ContactsServer;
import com.velnevik.icolleague2.cmp.mycontacts.fragment.ContactFragment;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.daemon.Service1;
import com.velnevik.icolleague2.icinit.activity.LoginActivity;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.initdata.ConfigServerUtil;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.stubserver.MainRoutes;
import com.velnevik.stubserver.StubData;
import com.velnevik.ui.pattern.LockAbstractActivityHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    /**
     * Created and started in setUp and stopped in tearDown, so each test gets its own stub server
     * and port.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the app pointed at the replacement HTTP server (its init-config check), as at start
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Routes are registered before start so no request can reach the server unhandled.
        MainRoutes.register(server, StubData.load());
        server.start();
        String xml = "<config><net-type>http</net-type><im-server>127.0.0.1</im-server><http-port>"
                + server.getAddress().getPort() + "</http-port></config>";
        // The ConfigServerUtil instance is dropped and is built only for its effect on the app's
        // server settings; parseXml then runs with those settings in place, the same order
        // tearDown uses.
        new ConfigServerUtil(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        new ParseXmlFile().parseXml(app);
        // Static state can carry over between tests, so it is reset here: the tracked activity set
        // is emptied, the lock helper's foreground flag is set and user u1001 is cached as the
        // logged-in user.
        ConfigUtil.getInst().activitySet.clear();
        LockAbstractActivityHelper.isForeground = true;
        CacheUtil.getInstance().setUserId("u1001");
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        // The config-update test raises the stub's config version through this property, so it is
        // cleared to make the next test's server serve the default version again.
        System.clearProperty("stub.init.version");
        // back to the app's own server settings for the tests that follow
        new ConfigServerUtil(app.getAssets().open("server.xml"));
        new ParseXmlFile().parseXml(app);
    }

    /**
     * Advances the main looper's virtual clock by millis and runs every posted or delayed task due
     * in that span; no real time passes.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Looks first in the content and both menu containers for a visible fragment of the given
     * type, then falls back to a fragment tagged with the type's full name; returns null when
     * neither is visible, so a hidden page counts as not shown.
     */
    private static Fragment shown(MainActivity a, Class<?> type) {
        for (int id : new int[]{R.id.main_frame_content, R.id.menu_frame_left, R.id.menu_frame_right}) {
            Fragment f = a.getSupportFragmentManager().findFragmentById(id);
            if (f != null && type.isInstance(f) && f.isVisible()) {
                return f;
            }
        }
        for (Fragment f : new Fragment[]{a.getSupportFragmentManager().findFragmentByTag(type.getName())}) {
            if (f != null && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void theTabsOpenTheirScreensAndBothSideMenusSlideOpen() {
        // setup() takes the activity through create, start, resume and visible; the 500 ms idle
        // then runs the work it posted at start.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        boolean daemon = false;
        // Drains every service start the app recorded and flags the test as passed if any one of
        // them targets Service1.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            daemon |= Service1.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(daemon);

        ViewGroup bar = (ViewGroup) a.findViewById(R.id.tab_navigation_bar);
        assertEquals(5, bar.getChildCount());
        assertEquals("消息", ((TextView) bar.getChildAt(0)).getText().toString());
        assertNotNull(shown(a, MessageFragment.class));
        Touches.tap(bar.getChildAt(1));
        idle(100);
        assertNotNull(shown(a, ContactFragment.class));
        assertNull(shown(a, MessageFragment.class));
        Touches.tap(bar.getChildAt(2));
        idle(100);
        // The workbench page is matched by its class name and must sit in the main content
        // container.
        assertEquals("com.velnevik.icolleague2.cmp.appstore.fragment.AppStoreFragment3",
                a.getSupportFragmentManager().findFragmentById(R.id.main_frame_content).getClass().getName());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.main_frame_content).isVisible());
        // each part's controller is registered as its tab is made
        assertNotNull(ICContext.getInstance().getMessageController());
        assertNotNull(ICContext.getInstance().getMyContactsController());
        assertNotNull(ICContext.getInstance().getAppStoreController());
        assertNotNull(ICContext.getInstance().getMineController());

        Touches.tap(bar.getChildAt(0));
        idle(100);
        View messageHeader = shown(a, MessageFragment.class).getView();
        // The left header button opens the left menu, which moves the content's grandparent view
        // to a positive X translation; the right button below moves it negative.
        Touches.tap(messageHeader.findViewById(R.id.header_bar_btn_more_left));
        idle(500);
        View content = a.findViewById(R.id.main_frame_content);
        assertTrue(content.getRootView() == a.getWindow().getDecorView());
        assertTrue(((View) a.findViewById(R.id.main_frame_content).getParent().getParent()).getTranslationX() > 0);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.menu_frame_left) instanceof MineFragment);
        assertTrue(a.findViewById(R.id.menu_frame_left).isShown());

        // Toggling while the left menu is open closes it, so the right menu can then be opened
        // from a closed state.
        a.toggleSlideMenu();
        idle(500);
        assertFalse(a.findViewById(R.id.menu_frame_left).isShown());
        Touches.tap(messageHeader.findViewById(R.id.header_bar_btn_more));
        idle(500);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.menu_frame_right) instanceof SlideMenuFragment);
        assertTrue(a.findViewById(R.id.menu_frame_right).isShown());
        assertTrue(((View) a.findViewById(R.id.main_frame_content).getParent().getParent()).getTranslationX() < 0);
    }

    @Test
    public void theTabBarShowsAnIconAndALabelPerTabAndMarksTheTouchedOne() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        ViewGroup bar = (ViewGroup) a.findViewById(R.id.tab_navigation_bar);
        // The bar is 56 dp tall, rounded to pixels: density 1.0 gives 56 px, density 1.5 gives 84
        // px.
        assertEquals(Math.round(56 * a.getResources().getDisplayMetrics().density), bar.getHeight());
        // No idle follows the tap, so the page switch must happen within the tap itself.
        Touches.tap(bar.getChildAt(1));
        assertNotNull(shown(a, ContactFragment.class));
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView tab = (TextView) bar.getChildAt(i);
            assertFalse(tab.getText().toString().isEmpty());
            // the default icon of a module that names none: its checked image on the touched tab only
            StateListDrawable icon = (StateListDrawable) tab.getCompoundDrawables()[1];
            // Worked through: the touched tab at index 1 must show state drawable 0, and every
            // other tab must show drawable 1.
            assertSame(icon.getStateDrawable(i == 1 ? 0 : 1), icon.getCurrent());
        }
    }

    @Test
    public void theHeadersTakeTheConfiguredColours() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        View header = shown(a, MessageFragment.class).getView();
        // init-android.xml: top-navigation backgroud-color #1A6FC4, text-color #FFFFFF
        assertEquals(0xFF1A6FC4, ((ColorDrawable) header.findViewById(R.id.header_bar_root).getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((TextView) header.findViewById(R.id.header_bar_tv_title)).getCurrentTextColor());
        assertEquals(0xFF1A6FC4, a.getWindow().getStatusBarColor());
    }

    @Test
    public void theFromExtraSelectsItsTab() {
        // The extra carries the simple class name of the page that should be shown first instead
        // of the message tab.
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("from", "ContactFragment")).setup().get();
        idle(500);
        assertNotNull(shown(a, ContactFragment.class));
        assertNull(shown(a, MessageFragment.class));
    }

    @Test
    public void aRecreatedScreenShowsOneTabPage() {
        // The controller is kept so the same activity can be recreated later.
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle(500);
        Touches.tap(((ViewGroup) c.get().findViewById(R.id.tab_navigation_bar)).getChildAt(1));
        idle(100);
        // After recreate, the default message page must be the only one visible, not the contact
        // page chosen before.
        c.recreate();
        idle(500);
        assertNotNull(shown(c.get(), MessageFragment.class));
        assertNull(shown(c.get(), ContactFragment.class));
    }

    @Test
    public void backTwiceExits() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        // The first back press only shows the exit toast; the second press, 500 ms of looper time
        // later, still falls within the window and finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        idle(500);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aNewerServerConfigIsDownloadedAndAsksForARestart() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        File saved = new File(app.getFilesDir(), "init-android.xml");
        // The config check does not finish within looper time alone, so real time is slept first
        // and the looper idled after.
        Thread.sleep(1000);
        idle(500);
        // the server's version is the app's: nothing happens
        assertFalse(saved.exists());
        assertNull(ShadowDialog.getLatestDialog());

        // the server's config: the app's own with its version raised
        System.setProperty("stub.init.version", "1.0.1");
        // Pausing and resuming makes the app check the server config again, this time against the
        // raised version.
        c.pause().resume();
        Dialog dialog = null;
        // Polls at most 100 times, with 50 ms real and 50 ms looper time per round, so the dialog
        // is waited for about 5 s before failing.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            idle(50);
            dialog = ShadowDialog.getLatestDialog();
        }
        assertNotNull("no restart dialog", dialog);
        assertEquals("配置文件已更新，请重新启动应用",
                ((TextView) dialog.findViewById(R.id.custom_dialog_message)).getText().toString());
        // The downloaded config is saved under the same name in the files directory and carries
        // the raised version.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("version=\"1.0.1\""));
        // the chat screen's "more" panel still has its items
        assertEquals(4, new ParseXmlFile().parseChatMoreItemXml(app).size());
    }

    @Test
    public void aSessionTimeoutLeadsToTheLoginScreenWithItsDialog() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        // The action string is built per application; type 1 is the value this test sends for the
        // session timeout.
        app.sendBroadcast(new Intent(Constants.getSessionTimeOutReceiverAction(app)).putExtra("type", 1));
        idle(100);
        // MainActivity reacts by starting LoginActivity and finishing itself.
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(a.isFinishing());

        // LoginActivity is launched with the exact intent MainActivity sent, because the
        // expired-session dialog is shown from what that intent carries.
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        assertEquals("当前身份过期，请重新登录", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.custom_dialog_message)).getText().toString());
    }
}
