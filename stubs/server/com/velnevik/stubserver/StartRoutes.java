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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import static com.velnevik.stubserver.Exchanges.*;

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
        byte[] raw = body(ex);
        String boundary = boundary(ex);
        for (Part p : boundary == null ? Collections.<Part>emptyList() : multipart(raw, boundary)) {
            parts.put(p.name, p.content);
            if (p.fileName != null) {
                fileNames.put(p.name, p.fileName);
            }
        }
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
}
