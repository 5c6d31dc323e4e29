/*
 * Starts the stub library routes on a loopback HttpServer for tests. The stub.upload.dir property
 * points the routes at a fresh temp directory and is set before they are registered. Port 0 lets
 * the system pick a free port, which url reads back from the bound address.
 */
package com.velnevik.base;

import com.sun.net.httpserver.HttpServer;
import com.velnevik.stubserver.LibRoutes;
import com.velnevik.stubserver.StubData;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The library routes of the replacement HTTP server, on 127.0.0.1 in the test JVM. */
public class LibServer {
    public HttpServer server;

    public static LibServer start() throws Exception {
        File uploads = Files.createTempDirectory(new File(System.getProperty("java.io.tmpdir")).toPath(), "lib-uploads").toFile();
        System.setProperty("stub.upload.dir", uploads.getPath());
        LibServer s = new LibServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        LibRoutes.register(s.server, StubData.load());
        s.server.start();
        return s;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    /**
     * A delay of 0 stops the server at once without waiting for open exchanges.
     */
    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds (answers arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after ten seconds. Each round runs the pending main-looper tasks before
        // checking, then sleeps 10ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
