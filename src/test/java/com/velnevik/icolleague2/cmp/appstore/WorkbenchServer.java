package com.velnevik.icolleague2.cmp.appstore;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velnevik.icolleague2.HttpTestServer;
import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.base.BaseMainFragmentActivity;
import com.velnevik.icolleague2.cmp.appstore.controller.impl.ICAppMsgController;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.initdata.ConfigServerUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.stubserver.StartRoutes;
import com.velnevik.stubserver.StubData;
import com.velnevik.stubserver.WorkbenchRoutes;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The workbench routes (and the SSO route) of the replacement HTTP server on 127.0.0.1, the app
 * pointed at them as at start (server.xml, the banner URL of init-android.xml), signed in as
 * ZHANGSAN (u1001) with an SSO session.
 */
public class WorkbenchServer extends HttpTestServer {

    /**
     * Same as start(0): the config then carries an im-port of 0, for tests that use no chat
     * server.
     */
    public WorkbenchServer start() throws Exception {
        return start(0);
    }

    /** With the chat server's port (0: none). */
    public WorkbenchServer start(int chatPort) throws Exception {
        StubData data = StubData.load();
        // Port 0 lets the system choose a free port, so repeated or parallel runs don't collide;
        // the bound port is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        StartRoutes.register(server, data);
        // Both route sets are given the same StubData instance.
        WorkbenchRoutes.register(server, data);
        server.start();
        // The one bound port goes into both the HTTP and the Xmas entries, so both kinds of
        // request reach this server.
        int port = server.getAddress().getPort();
        String xml = "<config><net-type>http</net-type><im-server>127.0.0.1</im-server><http-port>" + port
                + "</http-port><xmas-net-type>http</xmas-net-type><xmas-host>127.0.0.1</xmas-host><xmas-port>"
                + port + "</xmas-port><xmas-encryptdata>true</xmas-encryptdata><im-port>" + chatPort + "</im-port></config>";
        new ConfigServerUtil(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        new ParseXmlFile().parseXml(RuntimeEnvironment.getApplication());
        // Points the banner request at this server; the {md5} placeholder stays in the URL as
        // written.
        InitConfig.getInstance().displayBoard.requstUrl = url("/api/xapp/displayBoard.do?md5={md5}");
        ICContext.getInstance().setAndroidContext(RuntimeEnvironment.getApplication());
        // CacheUtil is initialised before the user fields below are set on it.
        CacheUtil.getInstance().init(RuntimeEnvironment.getApplication());
        CacheUtil.getInstance().setUserId("u1001");
        CacheUtil.getInstance().setUserName("ZHANGSAN");
        CacheUtil.getInstance().setPwd("123456");
        // A non-empty session; SettingAirActivityTest empties it to exercise the sign-in-again
        // path.
        CacheUtil.getInstance().setSession("session-1");
        // as at sign-in: the app store's databases are (re)bound to this user
        ICAppMsgController.getInstance(RuntimeEnvironment.getApplication()).initDatabase(RuntimeEnvironment.getApplication());
        return this;
    }

    @Override
    public void stop() {
        // Every screen opened through open() is torn down here, so the next test starts with no
        // live activities.
        for (ActivityController<?> c : opened) {
            try {
                // Pause, stop, destroy follows the Android lifecycle order.
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        // The list is static and outlives the test, so it is emptied to keep one test's screens
        // from being closed again by the next.
        opened.clear();
        super.stop();
    }

    /** The main screen stand-in: hosts one tab page as the tab bar does (by class name, controller registered first). */
    public static class Host extends BaseMainFragmentActivity {
        /**
         * Counts showLeftMenu calls so a test can check that the page asked for the menu; the
         * other menu hooks do nothing.
         */
        public int leftMenuShown;

        @Override
        public void showLeftMenu() {
            leftMenuShown++;
        }

        @Override
        public void showRightMenu() {
        }

        @Override
        public void toggleSlideMenu() {
        }

        @Override
        public void switchSlideMenu(boolean flag) {
        }
    }

    /** Screens opened by the test, closed (and their pages' observers removed) by stop(). */
    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /** Opens the activity as Android does; stop() closes it. */
    public static <T extends android.app.Activity> T open(Class<T> type, android.content.Intent intent) {
        // setup() takes the activity through create, start and resume, as a launch would.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        // Recorded before returning, so stop() closes it even when the test fails afterwards.
        opened.add(c);
        return c.get();
    }

    public static Host openTab(String fragmentClass) {
        Host host = open(Host.class, null);
        // Created from the class name alone, as the tab bar does.
        Fragment tab = Fragment.instantiate(host, fragmentClass);
        ((BaseFragment) tab).initController();
        // The tag is the class name, so findFragmentByTag with that name finds the page.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab, fragmentClass).commit();
        // commit() is asynchronous; idling the main looper runs the transaction and creates the
        // page's view before returning.
        ShadowLooper.idleMainLooper();
        return host;
    }

    /** Taps the shown text view under root whose text is the given one. */
    public static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            // The failure lists every shown text, to tell what was on screen instead.
            throw new AssertionError("no " + text + " in " + texts(root));
        }
        Touches.tap(v);
    }

    /** The shown text view under root whose text is the given one, or null. */
    public static TextView find(View root, String text) {
        // A hidden or gone view excludes its whole subtree, even children that are themselves
        // visible.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Exact match on the characters of any CharSequence; the search is depth-first and the
        // first match in child order wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        // A text view's own text comes before its children's; empty texts are kept as "".
        if (root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }
}
