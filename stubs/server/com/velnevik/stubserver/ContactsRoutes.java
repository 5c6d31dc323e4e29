/*
 * Part of the replacement HTTP server (a stand-in for the app's servers, which can't be had):
 * the contacts endpoints. The people are data.json's "users" (display name "name", login name
 * "userName", department by name, phone, e-mail, position); the department tree and each user's
 * common contacts are under its "contacts" key. Sort keys (first letter) come from the pinyin of
 * the names (pinyin4j); lists keep the data file's (the organisation's) order. Common contacts are
 * kept in memory.
 * (syn/userinfo and the head pictures are in MineRoutes.)
 */
package com.velnevik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.velnevik.stubserver.Exchanges.*;

public class ContactsRoutes {

    private final StubData data;
    /** user id -> ids of that user's common contacts */
    private final Map<String, Set<String>> common = new HashMap<>();

    private ContactsRoutes(StubData data) {
        this.data = data;
        JsonObject c = contacts().getAsJsonObject("common");
        if (c != null) {
            for (Map.Entry<String, JsonElement> e : c.entrySet()) {
                Set<String> ids = new LinkedHashSet<>();
                for (JsonElement id : e.getValue().getAsJsonArray()) {
                    ids.add(id.getAsString());
                }
                common.put(e.getKey(), ids);
            }
        }
    }

    public static void register(HttpServer server, StubData data) {
        ContactsRoutes r = new ContactsRoutes(data);
        server.createContext("/icolleague-web/syn/myDeptInfo", r::myDept);
        server.createContext("/icolleague-web/syn/list", r::deptList);
        server.createContext("/icolleague-web/syn/userinfo-v2", r::userInfoInDept);
        server.createContext("/icolleague-web/syn/search", r::search);
        server.createContext("/icolleague-web/contacts/f/list", r::commonList);
        server.createContext("/icolleague-web/contacts/add", ex -> r.changeCommon(ex, true));
        server.createContext("/icolleague-web/contacts/cancel", ex -> r.changeCommon(ex, false));
    }

    // form userId -> the members of the user's department
    private void myDept(HttpExchange ex) throws IOException {
        JsonObject u = data.user(form(ex).getOrDefault("userId", ""));
        JsonObject res = new JsonObject();
        if (u == null) {
            res.addProperty("success", false);
            json(ex, res);
            return;
        }
        JsonObject dept = deptByName(str(u, "department"));
        List<JsonObject> members = new ArrayList<>();
        for (JsonElement e : data.users()) {
            if (str(e.getAsJsonObject(), "department").equals(str(u, "department"))) {
                members.add(e.getAsJsonObject());
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("deptName", dept == null ? str(u, "department") : str(dept, "deptName"));
        d.add("userList", people(members));
        res.addProperty("success", true);
        res.addProperty("total", members.size());
        res.add("data", d);
        json(ex, res);
    }

    // form deptId ("" = the company) -> its sub-departments and its own members
    private void deptList(HttpExchange ex) throws IOException {
        String deptId = form(ex).getOrDefault("deptId", "");
        JsonObject res = new JsonObject();
        if (!deptId.isEmpty() && dept(deptId) == null) {
            res.addProperty("success", false);
            json(ex, res);
            return;
        }
        JsonArray depts = new JsonArray();
        for (JsonElement e : departments()) {
            JsonObject dp = e.getAsJsonObject();
            if (str(dp, "parentId").equals(deptId)) {
                JsonObject o = new JsonObject();
                o.addProperty("deptId", str(dp, "deptId"));
                o.addProperty("deptName", str(dp, "deptName"));
                o.addProperty("memberSize", memberSize(str(dp, "deptId")));
                o.addProperty("status", 1);
                depts.add(o);
            }
        }
        List<JsonObject> members = new ArrayList<>();
        for (JsonElement e : data.users()) {
            JsonObject dp = deptByName(str(e.getAsJsonObject(), "department"));
            if (dp != null && str(dp, "deptId").equals(deptId)) {
                members.add(e.getAsJsonObject());
            }
        }
        JsonObject d = new JsonObject();
        d.add("deptList", depts);
        d.add("userList", people(members));
        res.addProperty("success", true);
        res.add("data", d);
        json(ex, res);
    }

    // form deptId, uid (the person) -> the person's details
    private void userInfoInDept(HttpExchange ex) throws IOException {
        JsonObject u = data.user(form(ex).getOrDefault("uid", ""));
        JsonObject res = new JsonObject();
        res.addProperty("success", u != null);
        res.addProperty("total", u == null ? 0 : 1);
        if (u != null) {
            res.add("data", person(u));
        }
        json(ex, res);
    }

    // form userId, keyword, pageSize -> everyone whose name, pinyin, login name or phone holds the keyword
    private void search(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        String keyword = form.getOrDefault("keyword", "");
        int pageSize = Integer.parseInt(form.getOrDefault("pageSize", "50"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.users()) {
            if (matches(e.getAsJsonObject(), keyword)) {
                found.add(e.getAsJsonObject());
            }
        }
        JsonArray list = people(found);
        while (list.size() > pageSize) {
            list.remove(list.size() - 1);
        }
        JsonObject res = new JsonObject();
        res.addProperty("success", true);
        res.addProperty("total", found.size());
        res.add("data", list);
        json(ex, res);
    }

    // form userId [, keyword] -> the user's common contacts (those matching the keyword, if one is given)
    private void commonList(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        String keyword = form.getOrDefault("keyword", "");
        List<JsonObject> found = new ArrayList<>();
        for (String id : common.getOrDefault(form.getOrDefault("userId", ""), new LinkedHashSet<>())) {
            JsonObject u = data.user(id);
            if (u != null && matches(u, keyword)) {
                found.add(u);
            }
        }
        JsonObject res = new JsonObject();
        res.addProperty("success", true);
        res.addProperty("total", found.size());
        res.add("data", people(found));
        json(ex, res);
    }

    // form userId, deUserId -> adds deUserId to (or removes it from) userId's common contacts
    private void changeCommon(HttpExchange ex, boolean add) throws IOException {
        Map<String, String> form = form(ex);
        String userId = form.getOrDefault("userId", "");
        String other = form.getOrDefault("deUserId", "");
        JsonObject res = new JsonObject();
        if (data.user(userId) == null || data.user(other) == null) {
            res.addProperty("success", false);
            res.addProperty("message", "用户不存在");
            json(ex, res);
            return;
        }
        synchronized (common) {
            Set<String> ids = common.computeIfAbsent(userId, k -> new LinkedHashSet<>());
            if (add) {
                ids.add(data.user(other).get("userId").getAsString());
            } else {
                ids.remove(data.user(other).get("userId").getAsString());
            }
        }
        res.addProperty("success", true);
        res.addProperty("message", add ? "添加成功" : "取消成功");
        json(ex, res);
    }

    private JsonObject contacts() {
        JsonObject c = data.root().getAsJsonObject("contacts");
        return c == null ? new JsonObject() : c;
    }

    private JsonArray departments() {
        JsonArray a = contacts().getAsJsonArray("departments");
        return a == null ? new JsonArray() : a;
    }

    private JsonObject dept(String deptId) {
        for (JsonElement e : departments()) {
            if (str(e.getAsJsonObject(), "deptId").equals(deptId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject deptByName(String name) {
        for (JsonElement e : departments()) {
            if (str(e.getAsJsonObject(), "deptName").equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** people in the department and the departments below it */
    private int memberSize(String deptId) {
        int n = 0;
        for (JsonElement e : data.users()) {
            JsonObject dp = deptByName(str(e.getAsJsonObject(), "department"));
            while (dp != null) {
                if (str(dp, "deptId").equals(deptId)) {
                    n++;
                    break;
                }
                dp = dept(str(dp, "parentId"));
            }
        }
        return n;
    }

    private boolean matches(JsonObject u, String keyword) {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        return k.isEmpty() || str(u, "name").toLowerCase(Locale.ROOT).contains(k) || pinyin(str(u, "name")).contains(k.replace(" ", ""))
                || str(u, "userName").toLowerCase(Locale.ROOT).contains(k) || str(u, "cellphone").contains(k);
    }

    /** the people as the app's list entities, in the organisation's order (the data file's) */
    private JsonArray people(List<JsonObject> users) {
        JsonArray a = new JsonArray();
        for (JsonObject u : users) {
            a.add(person(u));
        }
        return a;
    }

    private JsonObject person(JsonObject u) {
        JsonObject dept = deptByName(str(u, "department"));
        String py = pinyin(str(u, "name"));
        JsonObject o = new JsonObject();
        o.addProperty("userId", str(u, "userId"));
        o.addProperty("userCode", str(u, "userName"));
        o.addProperty("userName", str(u, "name"));
        o.addProperty("sortKey", py.isEmpty() || !Character.isLetter(py.charAt(0)) ? "#" : py.substring(0, 1).toUpperCase(Locale.ROOT));
        o.addProperty("pinYin", py);
        o.addProperty("cellphone", str(u, "cellphone"));
        o.addProperty("position", str(u, "position"));
        o.addProperty("email", str(u, "email"));
        o.addProperty("deptId", dept == null ? "" : str(dept, "deptId"));
        o.addProperty("deptName", str(u, "department"));
        o.addProperty("activeStatus", 1);
        o.addProperty("userStatus", 1);
        return o;
    }

    /** lower-case pinyin of the Chinese characters, other letters lower-cased, spaces dropped */
    static String pinyin(String name) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] py = null;
            try {
                py = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                // not a Chinese character
            }
            if (py != null && py.length > 0) {
                sb.append(py[0]);
            } else if (!Character.isWhitespace(c)) {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }
}
