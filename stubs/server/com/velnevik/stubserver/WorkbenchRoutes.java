/*
 * Part of the replacement HTTP server (a stand-in for the app's servers, which can't be had):
 * the workbench (app store) and web-app endpoints, with the data of data.json's "workbench" key.
 * Paths in the data that start with "/" are answered as absolute URLs on this server.
 * - POST api/xapp/getAttentionList.do (username): the user's followed apps (status 1; mandatory
 *   apps, isDefaultAttion "true", are always followed), grouped by category, with "result":"success".
 * - POST api/xapp/getAppList.do (username = user name or id): every app, status 1 where followed.
 * - POST api/xapp/attentionApp.do / cancelAttentionApp.do (username, moduleId): follow / unfollow;
 *   {"code":"1000","result":2000} when done; a mandatory app can't be unfollowed (code 1002,
 *   result 2001), an unknown module gives code 1001.
 * - POST api/xapp/receiveLightAppMessage.do / refuseLightAppMessage.do (username, moduleId): the
 *   user's push setting of the module (isReceiveMsg of the lists).
 * - POST api/xapp/readMessage.do (msgId), clearBadge.do (username, appCode): recorded, code 1000.
 * - GET api/xapp/app/menu/{appCode}.do: the app's menu permissions.
 * - GET icolleague-web/thirdparty/getTaskList.do: the to-do list ("dateMap"); without an auth_token
 *   header (no SSO session) it answers code 4003 "SessionNotFound".
 * - POST api/xapp/displayBoard.do: the workbench banner {"data":[{imgUrl,summary,targetUrl}]}.
 * - GET velnevik-stub/appstore/apk/{name}, velnevik-stub/appstore/img/{name}: an APK file and
 *   an icon or banner image (made here); velnevik-stub/webapp/{appCode}/index.html: a small web app page;
 *   velnevik-stub/webapp/files/{name}: a file of "files" (jqdownloadfile: links);
 *   app-res/light/com.pactera.oa.todo/{version}/index.html: the to-do task page (it shows the
 *   fields of its #/detail/ route, the to-do list's swaps undone).
 * - Xmas (POST, form or multipart field xmas-json = {"sys":{...,"encryptdata"},"biz":...}, biz and
 *   the answer encoded with the app's JQEncrypt scheme when encryptdata is "true"; without an
 *   xmas-session header the answer is HTTP 404 with the encoded {"code":"4003"}):
 *   gs/terminal_v11 (param): air stations whose city (Chinese or English) or code contains param;
 *   gs/attachment_download (attUrl, attName): the bytes of the file named by attUrl in "files";
 *   gs/upload (multipart, files in parts "upload-filenames", as the web apps' RequestPlugin sends
 *   them): each file is kept under <upload dir>/webapp/ (MineRoutes.uploadDir()); the answer is
 *   {"code":"1000","files":[{"name","size"}]}.
 */
package com.velnevik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velnevik.base.util.JQEncrypt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static com.velnevik.stubserver.Exchanges.*;

public class WorkbenchRoutes {

    private final JsonObject wb;
    private final StubData data;
    /** followed module ids by user name (upper case) */
    private final Map<String, Set<Integer>> follows = new ConcurrentHashMap<>();
    /** module ids whose pushes the user refused, by user name */
    private final Map<String, Set<Integer>> refused = new ConcurrentHashMap<>();

    private WorkbenchRoutes(StubData data) {
        this.data = data;
        this.wb = data.root().getAsJsonObject("workbench");
    }

    public static void register(HttpServer server, StubData data) {
        WorkbenchRoutes r = new WorkbenchRoutes(data);
        server.createContext("/api/xapp/getAttentionList.do", ex -> r.appList(ex, true));
        server.createContext("/api/xapp/getAppList.do", ex -> r.appList(ex, false));
        server.createContext("/api/xapp/attentionApp.do", ex -> r.follow(ex, true));
        server.createContext("/api/xapp/cancelAttentionApp.do", ex -> r.follow(ex, false));
        server.createContext("/api/xapp/receiveLightAppMessage.do", ex -> r.push(ex, true));
        server.createContext("/api/xapp/refuseLightAppMessage.do", ex -> r.push(ex, false));
        server.createContext("/api/xapp/readMessage.do", r::done);
        server.createContext("/api/xapp/clearBadge.do", r::done);
        server.createContext("/api/xapp/app/menu/", r::menu);
        server.createContext("/api/xapp/displayBoard.do", r::banner);
        server.createContext("/icolleague-web/thirdparty/getTaskList.do", r::todo);
        server.createContext("/velnevik-stub/appstore/apk/", r::apk);
        server.createContext("/velnevik-stub/appstore/img/", r::image);
        server.createContext("/velnevik-stub/webapp/", r::webapp);
        server.createContext("/app-res/light/com.pactera.oa.todo/", r::todoPage);
        server.createContext("/gs/terminal_v11", ex -> r.xmas(ex, "terminal_v11"));
        server.createContext("/gs/attachment_download", ex -> r.xmas(ex, "attachment_download"));
        server.createContext("/gs/upload", ex -> r.xmas(ex, "upload"));
    }

    // ---- app store

    private String userKey(String nameOrId) {
        JsonObject u = nameOrId == null ? null : data.user(nameOrId);
        return u == null ? null : u.get("userName").getAsString().toUpperCase();
    }

    private Set<Integer> followed(String user) {
        return follows.computeIfAbsent(user, k -> {
            Set<Integer> s = Collections.synchronizedSet(new LinkedHashSet<>());
            JsonObject initial = wb.getAsJsonObject("follows");
            if (initial != null && initial.has(k)) {
                for (JsonElement e : initial.getAsJsonArray(k)) {
                    s.add(e.getAsInt());
                }
            }
            return s;
        });
    }

    private JsonObject app(int moduleId) {
        for (JsonElement c : wb.getAsJsonArray("categories")) {
            for (JsonElement a : c.getAsJsonObject().getAsJsonArray("apps")) {
                if (a.getAsJsonObject().get("moduleId").getAsInt() == moduleId) {
                    return a.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static boolean mandatory(JsonObject app) {
        return "true".equals(str(app, "isDefaultAttion"));
    }

    private void appList(HttpExchange ex, boolean followedOnly) throws IOException {
        String user = userKey(form(ex).get("username"));
        JsonObject answer = new JsonObject();
        if (user == null) {
            answer.addProperty("result", "fail");
            answer.addProperty("message", "unknown user");
            answer.add("categoryList", new JsonArray());
            json(ex, answer);
            return;
        }
        Set<Integer> mine = followed(user);
        Set<Integer> off = refused.getOrDefault(user, Collections.emptySet());
        JsonArray categories = new JsonArray();
        for (JsonElement ce : wb.getAsJsonArray("categories")) {
            JsonObject c = ce.getAsJsonObject();
            JsonArray apps = new JsonArray();
            for (JsonElement ae : c.getAsJsonArray("apps")) {
                JsonObject a = ae.getAsJsonObject();
                int id = a.get("moduleId").getAsInt();
                boolean isFollowed = mandatory(a) || mine.contains(id);
                if (followedOnly && !isFollowed) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("moduleId", id);
                o.addProperty("moduleCode", str(a, "moduleCode"));
                o.addProperty("moduleName", str(a, "appName"));
                o.addProperty("moduleIco", absolute(ex, "/velnevik-stub/appstore/img/" + str(a, "appCode") + ".png"));
                o.addProperty("appCode", str(a, "appCode"));
                o.addProperty("appName", str(a, "appName"));
                o.addProperty("appIco", absolute(ex, "/velnevik-stub/appstore/img/" + str(a, "appCode") + ".png"));
                o.addProperty("appType", a.get("appType").getAsInt());
                o.addProperty("version", str(a, "version"));
                o.addProperty("clientAppVersion", str(a, "version"));
                o.addProperty("size", a.get("size").getAsLong());
                o.addProperty("installAmount", 0);
                o.addProperty("publishTime", "2024-01-01");
                o.addProperty("installUrl", absolute(ex, str(a, "installUrl")));
                o.addProperty("isDefaultAttion", mandatory(a) ? "true" : "false");
                o.addProperty("status", isFollowed ? 1 : 0);
                o.addProperty("isReceiveMsg", !off.contains(id));
                apps.add(o);
            }
            if (apps.size() == 0 && followedOnly) {
                continue;
            }
            JsonObject cat = new JsonObject();
            cat.addProperty("name", str(c, "name"));
            cat.addProperty("remark", str(c, "remark"));
            cat.addProperty("icoUrl", str(c, "icoUrl"));
            cat.add("oneLevelAppList", apps);
            categories.add(cat);
        }
        answer.addProperty("code", "1000");
        answer.addProperty("result", "success");
        answer.addProperty("message", "success");
        answer.add("categoryList", categories);
        json(ex, answer);
    }

    private void follow(HttpExchange ex, boolean follow) throws IOException {
        Map<String, String> form = form(ex);
        String user = userKey(form.get("username"));
        JsonObject app = null;
        try {
            app = app(Integer.parseInt(form.get("moduleId")));
        } catch (RuntimeException ignored) {
            // not a module id
        }
        if (user == null || app == null) {
            json(ex, code("1001", 2001, "no such user or app"));
        } else if (!follow && mandatory(app)) {
            json(ex, code("1002", 2001, "mandatory app can't be removed"));
        } else {
            int id = app.get("moduleId").getAsInt();
            if (follow) {
                followed(user).add(id);
            } else {
                followed(user).remove(id);
            }
            json(ex, code("1000", 2000, "success"));
        }
    }

    private void push(HttpExchange ex, boolean receive) throws IOException {
        Map<String, String> form = form(ex);
        String user = userKey(form.get("username"));
        try {
            int id = Integer.parseInt(form.get("moduleId"));
            if (user == null || app(id) == null) {
                json(ex, code("1001", 2001, "no such user or app"));
                return;
            }
            Set<Integer> off = refused.computeIfAbsent(user, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
            if (receive) {
                off.remove(id);
            } else {
                off.add(id);
            }
            json(ex, code("1000", 2000, "success"));
        } catch (RuntimeException e) {
            json(ex, code("1001", 2001, "bad moduleId"));
        }
    }

    /** readMessage.do and clearBadge.do: the client reads nothing of the answer */
    private void done(HttpExchange ex) throws IOException {
        body(ex);
        json(ex, code("1000", 2000, "success"));
    }

    private void menu(HttpExchange ex) throws IOException {
        Matcher m = Pattern.compile("/api/xapp/app/menu/(.+)\\.do").matcher(ex.getRequestURI().getPath());
        JsonObject answer;
        JsonObject menus = wb.getAsJsonObject("menus");
        if (m.matches() && menus.has(m.group(1))) {
            answer = code("1000", 2000, "success");
            answer.addProperty("appCode", m.group(1));
            answer.add("menus", menus.get(m.group(1)));
        } else {
            answer = code("1001", 2001, "no such app");
        }
        json(ex, answer);
    }

    private void banner(HttpExchange ex) throws IOException {
        body(ex);
        JsonArray items = new JsonArray();
        for (JsonElement e : wb.getAsJsonArray("banner")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("imgUrl", absolute(ex, str(b, "imgUrl")));
            o.addProperty("summary", str(b, "summary"));
            o.addProperty("targetUrl", absolute(ex, str(b, "targetUrl")));
            items.add(o);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "1000");
        answer.add("data", items);
        json(ex, answer);
    }

    private void todo(HttpExchange ex) throws IOException {
        String session = ex.getRequestHeaders().getFirst("auth_token");
        if (session == null || session.isEmpty()) {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", "4003");
            answer.addProperty("name", "SessionNotFound");
            answer.addProperty("message", "session not found");
            json(ex, answer);
            return;
        }
        JsonObject todo = wb.getAsJsonObject("todo");
        JsonObject dateMap = new JsonObject();
        dateMap.addProperty("note", str(todo, "note"));
        dateMap.addProperty("total", String.valueOf(todo.getAsJsonArray("tasks").size()));
        dateMap.add("taskList", todo.getAsJsonArray("tasks"));
        JsonObject inner = new JsonObject();
        inner.addProperty("message", "success");
        inner.addProperty("result", "success");
        inner.add("dateMap", dateMap);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "1000");
        answer.add("data", inner);
        json(ex, answer);
    }

    // ---- files and pages

    private void apk(HttpExchange ex) throws IOException {
        String name = last(ex);
        // a small stand-in package file: a zip header and the name, padded to the listed size
        byte[] bytes = new byte[2048];
        byte[] head = ("PK\u0003\u0004" + name).getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(head, 0, bytes, 0, Math.min(head.length, bytes.length));
        send(ex, 200, "application/vnd.android.package-archive", bytes);
    }

    /** An icon or banner image: a small PNG of one colour made from the name. */
    private void image(HttpExchange ex) throws IOException {
        int color = 0x1A6FC4 ^ (last(ex).hashCode() & 0x00FFFF);
        int w = 16;
        int h = 8;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(color >> 16 & 0xFF);
                raw.write(color >> 8 & 0xFF);
                raw.write(color & 0xFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        pngChunk(png, "IHDR", ihdr.array());
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw.toByteArray());
        }
        pngChunk(png, "IDAT", idat.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(content);
        out.write(ByteBuffer.allocate(4).putInt(content.length).array());
        out.write(t);
        out.write(content);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private void webapp(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher file = Pattern.compile("/velnevik-stub/webapp/files/([^/]+)").matcher(path);
        if (file.matches()) {
            JsonObject files = wb.getAsJsonObject("files");
            if (!files.has(file.group(1))) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + file.group(1) + "\"");
            send(ex, 200, "application/octet-stream", files.get(file.group(1)).getAsString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        Matcher page = Pattern.compile("/velnevik-stub/webapp/([^/]+)/(index\\.html)?").matcher(path);
        JsonObject app = null;
        if (page.matches()) {
            for (JsonElement c : wb.getAsJsonArray("categories")) {
                for (JsonElement a : c.getAsJsonObject().getAsJsonArray("apps")) {
                    if (page.group(1).equals(str(a.getAsJsonObject(), "appCode"))) {
                        app = a.getAsJsonObject();
                    }
                }
            }
        }
        if (app == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + str(app, "appName")
                + "</title></head><body><h1>" + str(app, "appName") + "</h1>"
                + "<p><a href=\"jqdownloadfile:" + absolute(ex, "/velnevik-stub/webapp/files/report.txt")
                + "\">report.txt</a></p></body></html>";
        send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The to-do task page: the detail fields of its route, "^^^^"-joined, with "=_=", "@_@", "!_!" back to "/", "?", "%5c". */
    private void todoPage(HttpExchange ex) throws IOException {
        body(ex);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>待办详情</title></head><body><h1>待办详情</h1>"
                + "<ul id=\"detail\"></ul><script>decodeURIComponent(location.hash.replace('#/detail/', '')).split('^^^^').forEach(function (f) {"
                + "var li = document.createElement('li'); li.textContent = f.split('=_=').join('/')"
                + ".split('@_@').join('?').split('!_!').join('%5c'); document.getElementById('detail').appendChild(li); });"
                + "</script></body></html>";
        send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- Xmas

    private void xmas(HttpExchange ex, String method) throws IOException {
        List<Part> parts = new ArrayList<>();
        String xmasJson = xmasJson(ex, parts);
        try {
            JsonObject request = JsonParser.parseString(xmasJson).getAsJsonObject();
            JsonObject sys = request.getAsJsonObject("sys");
            boolean encrypted = sys != null && sys.has("encryptdata") && "true".equals(sys.get("encryptdata").getAsString());
            String bizText = request.get("biz").getAsString();
            JsonObject biz = JsonParser.parseString(encrypted ? JQEncrypt.decrypt(bizText) : bizText).getAsJsonObject();
            String session = ex.getRequestHeaders().getFirst("xmas-session");
            if (session == null || session.isEmpty()) {
                JsonObject answer = new JsonObject();
                answer.addProperty("code", "4003");
                answer.addProperty("message", "session not found");
                sendXmas(ex, 404, answer.toString(), encrypted);
                return;
            }
            if ("terminal_v11".equals(method)) {
                sendXmas(ex, 200, stations(str(biz, "param")).toString(), encrypted);
            } else if ("upload".equals(method)) {
                JsonArray files = keepFiles(parts, "upload-filenames", new File(MineRoutes.uploadDir(), "webapp"));
                JsonObject answer = new JsonObject();
                answer.addProperty("code", "1000");
                answer.add("files", files);
                sendXmas(ex, 200, answer.toString(), encrypted);
            } else {
                String name = str(biz, "attUrl");
                name = name.substring(name.lastIndexOf('/') + 1);
                JsonObject files = wb.getAsJsonObject("files");
                if (!files.has(name)) {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("code", "1001");
                    answer.addProperty("message", "no such file");
                    sendXmas(ex, 404, answer.toString(), encrypted);
                    return;
                }
                send(ex, 200, "application/octet-stream", files.get(name).getAsString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 400, "text/plain", ("bad xmas request: " + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject stations(String param) {
        String p = param == null ? "" : param.trim().toUpperCase();
        JsonArray list = new JsonArray();
        for (JsonElement e : wb.getAsJsonArray("stations")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "city_ch_name").contains(p) || str(s, "city_en_name").toUpperCase().contains(p)
                    || str(s, "airport_3code").contains(p) || str(s, "airport_4code").contains(p)) {
                list.add(s);
            }
        }
        JsonObject page = new JsonObject();
        page.addProperty("totalPage", "1");
        page.addProperty("presentPagePage", "1");
        page.addProperty("first", "1");
        page.addProperty("last", "1");
        page.addProperty("previous", "1");
        page.addProperty("next", "1");
        page.addProperty("startRow", "0");
        page.addProperty("endRow", String.valueOf(list.size()));
        page.add("dataList", list);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "1000");
        answer.add("page", page);
        return answer;
    }

    /** The xmas-json field of a form or multipart body (a multipart body's parts go into parts). */
    private static String xmasJson(HttpExchange ex, List<Part> parts) throws IOException {
        byte[] raw = body(ex);
        String boundary = boundary(ex);
        if (boundary != null) {
            parts.addAll(multipart(raw, boundary));
            for (Part part : parts) {
                if ("xmas-json".equals(part.name)) {
                    return part.text();
                }
            }
            return "";
        }
        String v = parseForm(new String(raw, StandardCharsets.UTF_8)).get("xmas-json");
        return v == null ? "" : v;
    }

    // ---- helpers

    private static JsonObject code(String code, int result, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("result", result);
        o.addProperty("message", message);
        return o;
    }

    private static String last(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** A path of the data as a URL on this server (the address the client reached it by). */
    private static String absolute(HttpExchange ex, String path) {
        if (path == null || !path.startsWith("/")) {
            return path;
        }
        return "http://127.0.0.1:" + ex.getLocalAddress().getPort() + path;
    }
}
