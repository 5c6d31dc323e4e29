/*
 * Part of the replacement HTTP server (a stand-in for the app's servers, which can't be had):
 * the main screen's init-config check. POST api/xapp/init/android_phone/<version>.do answers
 * {"code":"1000","message":"success","data":null} when <version> is the server's config version,
 * else "data" is the URL of the server's init-android.xml, which the app downloads from
 * velnevik-stub/init-android.xml. The server's file is the app's own src/main/assets/init-android.xml
 * (or the file named by the system property stub.init.file) with its root "version" attribute raised
 * to the system property stub.init.version when that is set; both are read on every request, so
 * raising the version takes effect at once.
 */
package com.velnevik.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.velnevik.stubserver.Exchanges.send;

public class MainRoutes {

    private static final Pattern VERSION_PATH = Pattern.compile("/api/xapp/init/android_phone/(.*)\\.do");
    private static final Pattern VERSION_ATTR = Pattern.compile("<init[^>]*\\sversion=\"([^\"]*)\"");

    public static void register(HttpServer server, StubData data) {
        server.createContext("/api/xapp/init/android_phone/", MainRoutes::initVersion);
        server.createContext("/velnevik-stub/init-android.xml", MainRoutes::initFile);
    }

    /** The file the server's init-android.xml is made from. */
    public static File initFile() {
        return new File(System.getProperty("stub.init.file", "src/main/assets/init-android.xml"));
    }

    /** The server's init-android.xml: the file with its version raised to stub.init.version. */
    private static String serverInit() throws IOException {
        String xml = new String(Files.readAllBytes(initFile().toPath()), StandardCharsets.UTF_8);
        String version = System.getProperty("stub.init.version");
        Matcher m = VERSION_ATTR.matcher(xml);
        if (version == null || !m.find()) {
            return xml;
        }
        return xml.substring(0, m.start(1)) + version + xml.substring(m.end(1));
    }

    private static String serverVersion() throws IOException {
        Matcher m = VERSION_ATTR.matcher(serverInit());
        return m.find() ? m.group(1) : null;
    }

    private static void initVersion(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        Matcher m = VERSION_PATH.matcher(ex.getRequestURI().getPath());
        if (!m.matches()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String current = serverVersion();
        String data = "null";
        if (current != null && !current.equals(m.group(1))) {
            data = "\"http://" + ex.getRequestHeaders().getFirst("Host") + "/velnevik-stub/init-android.xml\"";
        }
        send(ex, 200, "application/json;charset=UTF-8", ("{\"code\":\"1000\",\"message\":\"success\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static void initFile(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        send(ex, 200, "text/xml;charset=UTF-8", serverInit().getBytes(StandardCharsets.UTF_8));
    }
}
