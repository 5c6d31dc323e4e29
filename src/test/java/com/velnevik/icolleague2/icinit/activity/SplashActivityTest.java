/*
 * Starts the app through its launcher intent under Robolectric and checks where SplashActivity
 * sends it, given what LockCache and CacheUtil hold: login with nothing stored, lock setup for a
 * remembered user, and the main screen when that user's lock is closed. It also checks that an
 * older cached init-android.xml is replaced by the bundled one. A crash log recorded by the app's
 * crash handler must be uploaded to a StubServer on the next start. launchAndRoute is shared with
 * LoginActivityTest, and tearDown restores the bundled server config only when a test started a
 * server.
 */
package com.velnevik.icolleague2.icinit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.initdata.ConfigServerUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.stubserver.StartRoutes;
import com.velnevik.stubserver.StubData;
import com.velnevik.stubserver.StubServer;
import com.velnevik.ui.pattern.LockCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The app started from its launcher: Splash routes to login or to the lock screen, and uploads a recorded crash log. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Set only by the crash-upload test.
     */
    private StubServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
            // back to the app's own server.xml
            new ConfigServerUtil(RuntimeEnvironment.getApplication().getAssets().open("server.xml"));
        }
    }

    /** Launches the manifest's launcher activity and returns the screen it starts. */
    static Intent launchAndRoute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent comes from the package manager, so this also checks that the manifest makes
        // Splash the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The 10 s limit is wall-clock time; each pass advances the looper by 500 ms, then sleeps
        // 20 ms so other threads can run.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("splash started no screen");
    }

    @Test
    public void withNoStoredUserTheLauncherShowsTheLoginScreen() throws Exception {
        Intent next = launchAndRoute();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.username_edit_text) instanceof EditText);
        assertTrue(login.findViewById(R.id.password_edit_text) instanceof EditText);
        assertEquals("登录", ((Button) login.findViewById(R.id.login_btn)).getText().toString());
    }

    @Test
    public void aRememberedUserGoesToTheLockScreenOrWithTheLockClosedToTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A stored lock user plus the remember flag sends Splash to the lock; no lock password has
        // been saved, and the route is lock setup.
        LockCache.saveLockUserId("u1001", app);
        CacheUtil.setRemenberPwd(app, true);
        Intent next = launchAndRoute();
        assertEquals(LockSetActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(LockSetActivity.class, next).setup().get().isFinishing());

        // Closing the lock for u1001 skips it and goes straight to the main screen.
        LockCache.setIsClosePin(app, "u1001", true);
        assertEquals("com.velnevik.icolleague2.common.MainActivity", launchAndRoute().getComponent().getClassName());
    }

    @Test
    public void aCachedConfigOfAnOlderVersionGivesWayToTheBundledOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String bundled = new String(app.getAssets().open("init-android.xml").readAllBytes(), StandardCharsets.UTF_8);
        File cached = new File(app.getFilesDir(), "init-android.xml");
        // The cached copy's version attribute 1.0.0 becomes 0.9.5 and its company name is changed,
        // so both the file and the parsed value show whether the bundled copy replaced it.
        Files.write(cached.toPath(), bundled.replace("version=\"1.0.0\"", "version=\"0.9.5\"")
                .replace("<company-name>公司<", "<company-name>旧公司<").getBytes(StandardCharsets.UTF_8));
        launchAndRoute();
        // After the launch, the cached file equals the bundled text, and InitConfig holds the
        // bundled company name.
        assertEquals(bundled, new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));
        assertEquals("公司", InitConfig.getInstance().companyName);
    }

    @Test
    public void aRecordedCrashIsUploadedOnTheNextStart() throws Exception {
        // A fresh temp directory is handed to the stub through the stub.upload.dir property, which
        // is set before the stub starts.
        File uploads = Files.createTempDirectory(new File(System.getProperty("java.io.tmpdir")).toPath(), "applog").toFile();
        System.setProperty("stub.upload.dir", uploads.getPath());
        server = StubServer.start(0, 0, StubData.load());
        // Only the HTTP port is configured, with no chat port.
        String xml = "<config><net-type>http</net-type><im-server>127.0.0.1</im-server><http-port>"
                + server.httpPort() + "</http-port></config>";
        new ConfigServerUtil(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        // a crash on some thread: the app's crash handler writes the log and records its name
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        // join returns only after the uncaught exception has gone through the handler on that
        // thread, so the recorded name can be read at once.
        crashing.start();
        crashing.join();
        String crashFile = CacheUtil.getInstance().getIsCarch();
        assertFalse(crashFile.isEmpty());

        Application app = RuntimeEnvironment.getApplication();
        LockCache.saveLockUserId("u1001", app);
        CacheUtil.setRemenberPwd(app, true);
        // The user name becomes the uploaded file's prefix, as in ZHANGSAN- followed by the crash
        // file name.
        CacheUtil.getInstance().setUserName("ZHANGSAN");
        launchAndRoute();

        File uploaded = new File(StartRoutes.applogDir(), "ZHANGSAN-" + crashFile);
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for the .txt file of form fields, then reads the log file beside it.
        while (!new File(uploaded.getPath() + ".txt").exists() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        String log = new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("IllegalStateException: boom"));
        String fields = new String(Files.readAllBytes(new File(uploaded.getPath() + ".txt").toPath()), StandardCharsets.UTF_8);
        // The fields are stored one per line as key=value, so each is matched with its trailing
        // newline.
        assertTrue(fields.contains("logType=1\n"));
        assertTrue(fields.contains("userCode=ZHANGSAN\n"));
        // The recorded crash name is cleared after the upload.
        assertEquals("", CacheUtil.getInstance().getIsCarch());
    }
}
