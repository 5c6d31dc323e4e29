package com.velnevik.icolleague2;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/** What the tests' HTTP servers (replacement routes on 127.0.0.1) share: the server, its URLs, a form POST, waiting on the main looper. */
public abstract class HttpTestServer {
    protected HttpServer server;

    public String url(String path) {
        // The port is read from the bound address, so a server bound to port 0 still gives usable
        // URLs.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s, polled every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Answers from other threads are posted to the main looper, so it is idled before each
            // check.
            ShadowLooper.idleMainLooper();
            try {
                // A RuntimeException from the condition, such as a null not yet filled, counts as
                // "not yet" rather than failing.
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException e) {
                // not there yet
            }
            Thread.sleep(20);
        }
        // The wait ends only by the condition holding or by this AssertionError.
        throw new AssertionError("timed out");
    }

    /** POSTs a form to the server, as the app's requests do; the answer's text. */
    public String post(String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url(path)).openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the form as its body.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
