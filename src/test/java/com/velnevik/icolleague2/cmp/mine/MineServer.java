package com.velnevik.icolleague2.cmp.mine;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.initdata.ConfigServerUtil;
import com.velnevik.stubserver.MineRoutes;
import com.velnevik.stubserver.StubData;
import com.velnevik.stubserver.WorkbenchRoutes;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The mine (and workbench: the feedback app list) routes of the replacement HTTP server on 127.0.0.1, and the app pointed at them as at start. */
class MineServer {
    /**
     * These fields are package-private so tests can read the upload directory and data directly.
     */
    HttpServer server;
    StubData data;
    File uploads;

    MineServer start() throws Exception {
        // Each start gets a fresh temp directory. Its path goes into stub.upload.dir before the
        // server serves, so tests can find uploaded files there.
        uploads = Files.createTempDirectory(new File(System.getProperty("java.io.tmpdir")).toPath(), "mine-uploads").toFile();
        System.setProperty("stub.upload.dir", uploads.getPath());
        data = StubData.load();
        // Port 0 lets the system choose a free port. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        MineRoutes.register(server, data);
        WorkbenchRoutes.register(server, data);
        server.start();
        // The port is known only after binding, so the config is built from the live server
        // address.
        String xml = "<config><net-type>http</net-type><im-server>127.0.0.1</im-server><http-port>"
                + server.getAddress().getPort() + "</http-port></config>";
        // Only the constructor's side effect matters here: it applies the config. The instance is
        // not kept.
        new ConfigServerUtil(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        ICContext.getInstance().setAndroidContext(RuntimeEnvironment.getApplication());
        CacheUtil.getInstance().init(RuntimeEnvironment.getApplication());
        // u1001 must match the user the tests open and the path the upload is stored under.
        CacheUtil.getInstance().setUserId("u1001");
        CacheUtil.getInstance().setUserName("ZHANGSAN");
        return this;
    }

    void stop() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** The view showing the given text in the latest dialog (an ActionSheet's item, a dialog's button). */
    static View dialogView(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown yet, so a tap on the result then fails.
        return dialog == null ? null : find(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Searches depth-first and returns the first view, in child order, whose whole text equals the
     * given text.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper until the condition holds (network answers arrive on other threads); the
     * clock moves on with real time, so delayed work on background loopers (Picasso) runs too.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 seconds of real time with an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Posted work is run before each check, so results delivered to the main thread are
            // seen.
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
            // Advancing the looper clock by the same 20 ms just slept keeps it in step with real
            // time.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("timed out");
    }
}
