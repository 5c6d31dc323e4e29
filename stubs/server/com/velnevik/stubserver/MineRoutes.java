/*
 * Part of the replacement HTTP server (a stand-in for the app's servers, which can't be had):
 * the endpoints of the "mine" pages. User info (syn/userinfo), head pictures (download and upload),
 * feedback upload, the version check (api/xapp/update.do) with the new version's package, and the
 * push on/off switch of the settings screen (emm_api). Users come from data.json's "users", the
 * latest version from its "mine" key; uploads are kept on disk under the folder named by the
 * system property stub.upload.dir (default: <java.io.tmpdir>/stub-uploads).
 */
package com.velnevik.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.velnevik.stubserver.Exchanges.*;

public class MineRoutes {

    private final StubData data;
    /** push switch per user id: true = receive (emm_api receive/refuse) */
    private final Map<String, Boolean> pushState = new ConcurrentHashMap<>();
    private final AtomicInteger feedbackCount = new AtomicInteger();

    private MineRoutes(StubData data) {
        this.data = data;
    }

    public static void register(HttpServer server, StubData data) {
        MineRoutes r = new MineRoutes(data);
        server.createContext("/icolleague-web/syn/userinfo", r::userInfo);
        server.createContext("/icolleague-web/file/headpic/", r::headPic);
        server.createContext("/velnevik-feedback/feedback/upload", r::feedback);
        server.createContext("/api/xapp/update.do", r::update);
        server.createContext("/velnevik-stub/apk/", r::apk);
        server.createContext("/emm_api/xapp/receiveLightAppMessage.do", ex -> r.push(ex, true));
        server.createContext("/emm_api/xapp/refuseLightAppMessage.do", ex -> r.push(ex, false));
    }

    /** The folder uploads are kept in. */
    public static File uploadDir() {
        return new File(System.getProperty("stub.upload.dir",
                new File(System.getProperty("java.io.tmpdir"), "stub-uploads").getPath()));
    }

    // E14: form uid, userId -> the user's contact details
    private void userInfo(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        String id = form.containsKey("userId") ? form.get("userId") : form.get("uid");
        JsonObject u = id == null ? null : data.user(id);
        JsonObject res = new JsonObject();
        if (u == null) {
            res.addProperty("success", false);
            res.addProperty("total", 0);
        } else {
            JsonObject d = new JsonObject();
            d.addProperty("userId", u.get("userId").getAsString());
            d.addProperty("userCode", u.get("userName").getAsString());
            d.addProperty("userName", str(u, "name"));
            d.addProperty("deptName", str(u, "department"));
            d.addProperty("cellphone", str(u, "cellphone"));
            d.addProperty("email", str(u, "email"));
            res.addProperty("success", true);
            res.addProperty("total", 1);
            res.add("data", d);
        }
        json(ex, 200, res);
    }

    // E18: GET headpic/{id}?req=usr|cht -> the stored picture, 404 if none;
    //      POST headpic/upload/{id} (multipart: the file, "id", "req") -> stores it
    private void headPic(HttpExchange ex) throws IOException {
        String rest = ex.getRequestURI().getPath().substring("/icolleague-web/file/headpic/".length());
        if ("POST".equals(ex.getRequestMethod()) && rest.startsWith("upload/")) {
            Map<String, Part> parts = multipart(ex);
            Part file = null;
            for (Part p : parts.values()) {
                if (p.fileName != null) {
                    file = p;
                }
            }
            String id = parts.containsKey("id") ? parts.get("id").text() : rest.substring("upload/".length());
            String req = parts.containsKey("req") ? parts.get("req").text() : "usr";
            if (file == null || file.content.length == 0 || id.isEmpty()) {
                json(ex, 400, result("fail", "no picture"));
                return;
            }
            File f = headFile(req, id);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), file.content);
            json(ex, 200, result("success", null));
            return;
        }
        String req = query(ex).getOrDefault("req", "usr");
        File f = headFile(req, rest);
        if (rest.isEmpty() || !f.isFile()) {
            send(ex, 404, "text/plain", "no head picture".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
    }

    private static File headFile(String req, String id) {
        return new File(new File(new File(uploadDir(), "headpic"), req.replaceAll("[^A-Za-z0-9_-]", "_")),
                id.replaceAll("[^A-Za-z0-9_.-]", "_"));
    }

    // E16: multipart text fields + pictures under "filename" -> kept in uploadDir()/feedback/<n>/
    private void feedback(HttpExchange ex) throws IOException {
        Map<String, Part> parts = multipart(ex);
        Part content = parts.get("content");
        if (content == null || content.text().trim().isEmpty()) {
            json(ex, 200, result("fail", "content is empty"));
            return;
        }
        File dir = new File(new File(uploadDir(), "feedback"), System.currentTimeMillis() + "-" + feedbackCount.incrementAndGet());
        dir.mkdirs();
        JsonObject fields = new JsonObject();
        int files = 0;
        for (Map.Entry<String, Part> e : parts.entrySet()) {
            Part p = e.getValue();
            if (p.fileName == null) {
                fields.addProperty(e.getKey(), p.text());
            } else {
                files++;
                Files.write(new File(dir, files + "-" + p.fileName.replaceAll("[^A-Za-z0-9_.-]", "_")).toPath(), p.content);
            }
        }
        Files.write(new File(dir, "fields.json").toPath(), fields.toString().getBytes(StandardCharsets.UTF_8));
        json(ex, 200, result("success", null));
    }

    // E13: form appVersion, deviceType -> whether the latest version ("mine"."update") is newer
    private void update(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        String appVersion = form.get("appVersion");
        if (appVersion == null || appVersion.isEmpty()) {
            JsonObject res = result("fail", null);
            res.addProperty("code", "1001");
            res.addProperty("message", "appVersion is missing");
            json(ex, 200, res);
            return;
        }
        JsonObject latest = latest();
        JsonObject d = new JsonObject();
        String version = latest.get("appVersion").getAsString();
        boolean newer = compareVersions(version, appVersion) > 0;
        d.addProperty("updatable", newer);
        d.addProperty("forceUpdate", newer && latest.has("forceUpdate") && latest.get("forceUpdate").getAsBoolean());
        d.addProperty("appVersion", version);
        d.addProperty("updateInfo", str(latest, "updateInfo"));
        if (newer) {
            d.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/velnevik-stub/apk/" + apkName(latest));
        }
        JsonObject res = new JsonObject();
        res.addProperty("code", "1000");
        res.addProperty("message", "success");
        res.addProperty("result", "success");
        res.add("data", d);
        json(ex, 200, res);
    }

    // the new version's package: a zip holding its version
    private void apk(HttpExchange ex) throws IOException {
        JsonObject latest = latest();
        String name = ex.getRequestURI().getPath().substring("/velnevik-stub/apk/".length());
        if (!name.equals(apkName(latest))) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(latest.get("appVersion").getAsString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        send(ex, 200, "application/vnd.android.package-archive", bytes.toByteArray());
    }

    // E17: form username (the user id), deviceToken, deviceType, appcode
    private void push(HttpExchange ex, boolean receive) throws IOException {
        Map<String, String> form = form(ex);
        String user = form.get("username");
        if (user == null || data.user(user) == null) {
            json(ex, 200, result("fail", "unknown user"));
            return;
        }
        pushState.put(user, receive);
        JsonObject res = result("success", null);
        res.addProperty("code", "1000");
        json(ex, 200, res);
    }

    private JsonObject latest() {
        return data.root().getAsJsonObject("mine").getAsJsonObject("update");
    }

    private static String apkName(JsonObject latest) {
        return "icolleague-" + latest.get("appVersion").getAsString() + ".apk";
    }

    /** Compares dotted versions number by number ("1.10" > "1.9"); a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int num(String s) {
        Matcher m = Pattern.compile("^\\d+").matcher(s);
        return m.find() ? Integer.parseInt(m.group()) : 0;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject result(String result, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        if (message != null) {
            o.addProperty("message", message);
        }
        return o;
    }

    // ---- HTTP helpers ----

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        return decode(new String(body(ex), StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpExchange ex) {
        String q = ex.getRequestURI().getRawQuery();
        return q == null ? new LinkedHashMap<>() : decode(q);
    }

    private static Map<String, String> decode(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** multipart/form-data parts by field name (a repeated name gets "#2", "#3"... after it). */
    private static Map<String, Part> multipart(HttpExchange ex) throws IOException {
        Map<String, Part> parts = new LinkedHashMap<>();
        byte[] raw = body(ex);
        String boundary = boundary(ex);
        if (boundary == null) {
            return parts;
        }
        for (Part p : Exchanges.multipart(raw, boundary)) {
            String key = p.name;
            for (int i = 2; parts.containsKey(key); i++) {
                key = p.name + "#" + i;
            }
            parts.put(key, p);
        }
        return parts;
    }
}
