/*
 * Part of the replacement HTTP server (a stand-in for the app's servers, which can't be had): the
 * endpoints of the library packages' jobs (request agents, Xmas requests, downloads), with the
 * data of data.json's "lib" key.
 * - Xmas gateway, POST xmas/{method}: form or multipart field xmas-json =
 *   {"sys":{"method",...,"encryptdata"},"biz":...}; biz and the answer are encoded with the app's
 *   JQEncrypt scheme when sys.encryptdata is "true".
 *   - xmas/login (biz userCode, password; users of data.json): {"code":"1000","sessionid",
 *     "userId","userName","name"}; a wrong user or password is HTTP 401.
 *   - xmas/userinfo: the signed-in user (userId, userName, name, department, cellphone, email).
 *   - xmas/upload (multipart, files in parts "upFile"): each file is kept on disk under
 *     <upload dir>/lib/ (MineRoutes.uploadDir()); the answer lists {"name","size","url"}.
 *   Methods other than login need the header xmas-session with a session login gave, else the
 *   answer is HTTP 404 with the encoded {"code":"4003","name":"SessionNotFound"}. An unknown
 *   method is HTTP 404 with the encoded {"code":"4001","name":"FunctionNotFound"}; a request
 *   that can't be read is HTTP 400.
 * - GET or POST velnevik-stub/lib/files/{name}: a file uploaded through xmas/upload, or one of
 *   "lib"."files" in data.json (text; objects are sent as JSON); the type follows the extension
 *   (.txt text/plain, .json application/json, else application/octet-stream). A "Range:
 *   bytes=N-" header gives the rest from byte N (206). A missing file is HTTP 404 with the
 *   encoded {"code":"4006","name":"FileNotFound"}.
 */
package com.velnevik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velnevik.base.util.JQEncrypt;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.velnevik.stubserver.Exchanges.*;

public class LibRoutes {

    private static final String FILES_PATH = "/velnevik-stub/lib/files/";

    private final StubData data;
    /** user ids by session */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    private LibRoutes(StubData data) {
        this.data = data;
    }

    public static void register(HttpServer server, StubData data) {
        LibRoutes r = new LibRoutes(data);
        server.createContext("/xmas/", r::xmas);
        server.createContext(FILES_PATH, r::file);
    }

    /** The folder uploaded files are kept in. */
    public static File libDir() {
        return new File(MineRoutes.uploadDir(), "lib");
    }

    // ---- Xmas

    private void xmas(HttpExchange ex) throws IOException {
        String method = ex.getRequestURI().getPath().substring("/xmas/".length());
        List<Part> parts = parts(ex);
        boolean encrypted = false;
        JsonObject biz;
        try {
            JsonObject request = JsonParser.parseString(text(parts, "xmas-json")).getAsJsonObject();
            JsonObject sys = request.getAsJsonObject("sys");
            encrypted = sys != null && sys.has("encryptdata") && "true".equals(sys.get("encryptdata").getAsString());
            String bizText = request.has("biz") && !request.get("biz").isJsonNull() ? request.get("biz").getAsString() : "{}";
            biz = JsonParser.parseString(encrypted ? JQEncrypt.decrypt(bizText) : bizText).getAsJsonObject();
        } catch (Exception e) {
            send(ex, 400, "text/plain;charset=UTF-8", ("bad xmas request: " + e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("login".equals(method)) {
            JsonObject user = data.user(str(biz, "userCode"));
            if (user == null || !user.get("password").getAsString().equals(str(biz, "password"))) {
                send(ex, 401, "text/plain;charset=UTF-8", "wrong user or password".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String session = UUID.randomUUID().toString();
            sessions.put(session, user.get("userId").getAsString());
            JsonObject answer = code("1000");
            answer.addProperty("sessionid", session);
            answer.addProperty("userId", str(user, "userId"));
            answer.addProperty("userName", str(user, "userName"));
            answer.addProperty("name", str(user, "name"));
            sendXmas(ex, 200, answer.toString(), encrypted);
            return;
        }
        if (!"userinfo".equals(method) && !"upload".equals(method)) {
            JsonObject answer = code("4001");
            answer.addProperty("name", "FunctionNotFound");
            answer.addProperty("message", "no such method: " + method);
            sendXmas(ex, 404, answer.toString(), encrypted);
            return;
        }
        String session = ex.getRequestHeaders().getFirst("xmas-session");
        String userId = session == null ? null : sessions.get(session);
        if (userId == null) {
            JsonObject answer = code("4003");
            answer.addProperty("name", "SessionNotFound");
            answer.addProperty("message", "session not found");
            sendXmas(ex, 404, answer.toString(), encrypted);
            return;
        }
        JsonObject answer = code("1000");
        if ("userinfo".equals(method)) {
            JsonObject user = data.user(userId);
            for (String key : new String[]{"userId", "userName", "name", "department", "cellphone", "email"}) {
                answer.addProperty(key, str(user, key));
            }
        } else {
            JsonArray files = keepFiles(parts, "upFile", libDir());
            for (JsonElement file : files) {
                file.getAsJsonObject().addProperty("url", FILES_PATH + file.getAsJsonObject().get("name").getAsString());
            }
            answer.add("files", files);
        }
        sendXmas(ex, 200, answer.toString(), encrypted);
    }

    // ---- files

    private void file(HttpExchange ex) throws IOException {
        body(ex);
        String name = URLDecoder.decode(ex.getRequestURI().getRawPath().substring(FILES_PATH.length()), "UTF-8");
        byte[] content = null;
        File uploaded = new File(libDir(), name);
        if (!name.contains("/") && !name.startsWith(".") && uploaded.isFile()) {
            content = Files.readAllBytes(uploaded.toPath());
        } else {
            JsonObject lib = data.root().getAsJsonObject("lib");
            JsonObject files = lib == null ? null : lib.getAsJsonObject("files");
            if (files != null && files.has(name)) {
                JsonElement e = files.get(name);
                content = (e.isJsonPrimitive() ? e.getAsString() : e.toString()).getBytes(StandardCharsets.UTF_8);
            }
        }
        if (content == null) {
            JsonObject answer = code("4006");
            answer.addProperty("name", "FileNotFound");
            answer.addProperty("message", "no such file: " + name);
            sendXmas(ex, 404, answer.toString(), true);
            return;
        }
        String type = name.endsWith(".txt") ? "text/plain;charset=UTF-8"
                : name.endsWith(".json") ? "application/json;charset=UTF-8" : "application/octet-stream";
        Matcher range = Pattern.compile("bytes=(\\d+)-").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (range.find()) {
            int from = (int) Math.min(Long.parseLong(range.group(1)), content.length);
            byte[] rest = new byte[content.length - from];
            System.arraycopy(content, from, rest, 0, rest.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
            send(ex, 206, type, rest);
        } else {
            send(ex, 200, type, content);
        }
    }

    // ---- helpers

    private static String text(List<Part> parts, String name) {
        for (Part p : parts) {
            if (name.equals(p.name)) {
                return p.text();
            }
        }
        return "";
    }

    /** The fields of a form (urlencoded) or multipart body. */
    private static List<Part> parts(HttpExchange ex) throws IOException {
        byte[] raw = body(ex);
        String boundary = boundary(ex);
        if (boundary != null) {
            return multipart(raw, boundary);
        }
        List<Part> parts = new ArrayList<>();
        for (Map.Entry<String, String> e : parseForm(new String(raw, StandardCharsets.UTF_8)).entrySet()) {
            parts.add(new Part(e.getKey(), null, e.getValue().getBytes(StandardCharsets.UTF_8)));
        }
        return parts;
    }

    private static JsonObject code(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return o;
    }
}
