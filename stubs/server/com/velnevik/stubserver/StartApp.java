/*
 * The start command (README): starts the replacement servers (StubServer) on 127.0.0.1 at the ports
 * of the app's server.xml, then starts the app in Robolectric as Android does: the Application
 * named in the manifest, the services it starts, then the launcher activity and each activity it
 * goes on to start, with the main thread looping. For each screen it prints the activity and its
 * visible text and saves a screenshot (native graphics) as <build dir>/start-<n>-<Activity>.png.
 * Its name does not match the test patterns, so only -Dtest=StartApp runs it:
 *
 *   mvn -B -q test -Dtest=StartApp
 */
package com.velnevik.stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** how long (app time) a screen must stay before the app counts as settled */
    private static final long SETTLE_MILLIS = 5000;
    private static final long TIMEOUT_MILLIS = 30000;

    private static StubServer server;

    @BeforeClass
    public static void startServers() throws Exception {
        int[] ports = StubServer.configuredPorts();
        server = StubServer.start(ports[0], ports[1], StubData.load());
        System.out.println("Replacement servers: HTTP on 127.0.0.1:" + server.httpPort()
                + ", chat on 127.0.0.1:" + server.chatPort());
    }

    @AfterClass
    public static void stopServers() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Map<String, Service> services = new HashMap<>();
        startServices(app, services);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = show(launch, 1);
        List<String> screens = new ArrayList<>();
        screens.add(current.getClass().getSimpleName());
        long shownAt = SystemClock.uptimeMillis();
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (System.currentTimeMillis() < end && SystemClock.uptimeMillis() - shownAt < SETTLE_MILLIS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            startServices(app, services);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                current = show(next, screens.size() + 1);
                screens.add(current.getClass().getSimpleName());
                shownAt = SystemClock.uptimeMillis();
            }
        }
        System.out.println("Screens: " + String.join(" -> ", screens));
        System.out.println("The app shows " + current.getClass().getName());
    }

    /** Creates each service the app started (once per class) and hands it the start command. */
    private static void startServices(Application app, Map<String, Service> services) throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            if (service == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                service = Robolectric.buildService(cls, intent).create().get();
                services.put(name, service);
                System.out.println("Service started: " + name);
            }
            service.onStartCommand(intent, 0, 1);
        }
    }

    /** Starts the activity an intent names, prints it with its visible text and saves a screenshot. */
    private static Activity show(Intent intent, int n) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen " + n + ": " + cls.getName());
        List<String> texts = new ArrayList<>();
        visibleText(decor, texts);
        for (String t : texts) {
            System.out.println("    " + t);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // java.io.tmpdir is <build dir>/tmp (surefire argLine)
        File out = new File(new File(System.getProperty("java.io.tmpdir")).getParentFile(),
                "start-" + n + "-" + cls.getSimpleName() + ".png");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("    screenshot: " + out.getPath());
        return activity;
    }

    private static void visibleText(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            if (text.isEmpty() && tv.getHint() != null) {
                text = "[" + tv.getHint() + "]";
            }
            if (!text.isEmpty()) {
                texts.add(view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleText(group.getChildAt(i), texts);
            }
        }
    }
}
