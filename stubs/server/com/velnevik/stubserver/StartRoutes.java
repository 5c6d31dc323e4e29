/*
 * Part of the replacement HTTP server (a stand-in for the app's servers, which can't be had):
 * the start path's endpoints.
 * - POST icolleague-web/sso/auth: a plain sign-in stand-in. Form fields userCode and password are
 *   checked against data.json's users; on success the answer carries the header auth_token (a new
 *   session token) and {"code":"1000","message":"success"}, else {"code":"1010",...} (wrong user or
 *   password). "code" is a JSON string, as the client reads it.
 * - POST velnevik-feedback/applog/upload: the crash log upload (multipart: logType, description,
 *   deviceModel, osVersion, osName, userCode, appVersion, appCode, appName and the log file in
 *   part "file"). The file is kept on disk under <upload dir>/applog/ (MineRoutes.uploadDir()),
 *   the fields in a .txt beside it.
 */
package com.velnevik.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StartRoutes {

    private final StubData data;

    private StartRoutes(StubData data) {
        this.data = data;
    }

    public static void register(HttpServer server, StubData data) {
        StartRoutes r = new StartRoutes(data);
        server.createContext("/icolleague-web/sso/auth", r::sso);
        server.createContext("/velnevik-feedback/applog/upload", r::applog);
    }

    /** The folder crash logs are kept in. */
    public static File applogDir() {
        return new File(MineRoutes.uploadDir(), "applog");
    }

    private void sso(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        JsonObject user = form.get("userCode") == null ? null : data.user(form.get("userCode"));
        JsonObject answer = new JsonObject();
        if (user != null && user.get("password").getAsString().equals(form.get("password"))) {
            // the client matches the header name "auth_token" case-sensitively; Headers.set would
            // send "Auth_token", putAll keeps the name as given
            ex.getResponseHeaders().putAll(Collections.singletonMap("auth_token",
                    Collections.singletonList(UUID.randomUUID().toString())));
            answer.addProperty("code", "1000");
            answer.addProperty("message", "success");
        } else {
            answer.addProperty("code", "1010");
            answer.addProperty("message", "用户名或密码错误");
        }
        json(ex, answer);
    }

    private void applog(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        Map<String, String> fileNames = new LinkedHashMap<>();
        multipart(ex, parts, fileNames);
        JsonObject answer = new JsonObject();
        byte[] file = parts.get("file");
        if (file == null) {
            answer.addProperty("code", "1001");
            answer.addProperty("message", "no log file");
            json(ex, answer);
            return;
        }
        File dir = applogDir();
        dir.mkdirs();
        String user = parts.containsKey("userCode") ? new String(parts.get("userCode"), StandardCharsets.UTF_8) : "";
        String name = (user + "-" + new File(fileNames.get("file")).getName()).replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(new File(dir, name).toPath(), file);
        StringBuilder fields = new StringBuilder();
        for (Map.Entry<String, byte[]> e : parts.entrySet()) {
            if (!e.getKey().equals("file")) {
                fields.append(e.getKey()).append('=').append(new String(e.getValue(), StandardCharsets.UTF_8)).append('\n');
            }
        }
        Files.write(new File(dir, name + ".txt").toPath(), fields.toString().getBytes(StandardCharsets.UTF_8));
        answer.addProperty("code", "1000");
        answer.addProperty("message", "success");
        json(ex, answer);
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : new String(body(ex), StandardCharsets.UTF_8).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    /** multipart/form-data: each part's bytes by field name, and the file name of file parts */
    private static void multipart(HttpExchange ex, Map<String, byte[]> parts, Map<String, String> fileNames) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] raw = body(ex);
        Matcher bm = BOUNDARY.matcher(type == null ? "" : type);
        if (!bm.find()) {
            return;
        }
        // ISO-8859-1 keeps every byte as one char
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        String[] chunks = all.split(Pattern.quote("--" + bm.group(1)));
        for (String c : chunks) {
            int headEnd = c.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = c.substring(0, headEnd);
            String content = c.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher n = NAME.matcher(head);
            if (!n.find()) {
                continue;
            }
            parts.put(n.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            Matcher f = FILE_NAME.matcher(head);
            if (f.find()) {
                fileNames.put(n.group(1), f.group(1));
            }
        }
    }

    private static void json(HttpExchange ex, JsonObject o) throws IOException {
        byte[] bytes = o.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
