/*
 * Drives the Cordova plugins through pluginManager.exec with a fresh callback id. The answer is
 * read from the last URL loaded into the web view, a javascript:cordova.callbackFromNative(...)
 * call. call() turns that URL into "ok: value" or "error: value" so answers compare as plain
 * strings. Calls with the fixed id "cb" are not read back; their effects are checked instead:
 * activities started, views hidden, files written. The stub server serves the web app, the /gs/
 * routes and the downloads, and MineRoutes says where uploads land.
 */
package com.velnevik.icolleague2.browser.plugins;

import static com.velnevik.icolleague2.cmp.appstore.WorkbenchServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velnevik.icolleague2.browser.R;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.cmp.appstore.WorkbenchServer;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.stubserver.MineRoutes;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * The web-app plugins of res/xml/config.xml, called through the plugin manager as the page's
 * JavaScript bridge calls them, in the browser screen of the web app 待办.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private WorkbenchServer s;
    private WebActivity a;
    private CordovaWebView web;
    /**
     * Makes every callback id unique (cb1, cb2, ...), so a wait can never match an earlier answer.
     */
    private int calls;

    @Before
    public void setUp() throws Exception {
        s = new WorkbenchServer().start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("OA_NAME", "待办").putExtra("OA_URL", s.url("/velnevik-stub/webapp/oa.todo/index.html"));
        a = WorkbenchServer.open(WebActivity.class, intent);
        web = (CordovaWebView) ((ViewGroup) a.findViewById(R.id.contentLayout)).getChildAt(0);
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /** Calls the plugin; the answer the page gets: "ok: " or "error: " and the value handed back. */
    private String call(String service, String action, String args) throws Exception {
        // The counter is incremented before use, so the first id is cb1.
        String id = "cb" + (++calls);
        web.pluginManager.exec(service, action, id, args);
        // For id cb1 the answer URL starts with javascript:cordova.callbackFromNative("cb1",
        // followed by the success flag.
        String prefix = "javascript:cordova.callbackFromNative(\"" + id + "\",";
        // Before any load the last URL is null; String.valueOf turns it into "null", which fails
        // startsWith, so the wait keeps polling.
        waitFor(() -> String.valueOf(shadowOf((WebView) web).getLastLoadedUrl()).startsWith(prefix));
        String js = shadowOf((WebView) web).getLastLoadedUrl().substring(prefix.length());
        boolean ok = js.startsWith("true,");
        // "true," has 5 characters and "false," has 6. JSONTokener reads just the next JSON value,
        // so from true,{"a":1},false); it takes {"a":1}.
        Object value = new JSONTokener(js.substring(ok ? 5 : 6)).nextValue();
        // A string value prints without quotes, which gives answers like "error: not paid".
        return (ok ? "ok: " : "error: ") + value;
    }

    private String xmas(String method) {
        // For example, xmas("terminal_v11") gives the server's URL with path /gs/terminal_v11.
        return s.url("/gs/" + method);
    }

    @Test
    public void dataPluginHandsTheUserInfoAndSessionToThePage() throws Exception {
        // substring(4) drops the "ok: " prefix before the JSON is parsed.
        JSONObject user = new JSONObject(call("DataPlugin", "getUserInfo", "[]").substring(4));
        assertEquals("u1001", user.getString("userId"));
        assertEquals("ZHANGSAN", user.getString("userName"));
        assertEquals("ok: {\"xmas_session\":\"session-1\"}", call("DataPlugin", "getSSO", "[]"));
        // A string that is not encoded makes decrypt answer with an error object.
        assertEquals("error: {\"msg\":\"解密失败\"}", call("DataPlugin", "decrypt", "[{\"string\":\"not encoded\",\"type\":\"XMAS\"}]"));

        // The argument "0" hides the browser's top bar; the looper is idled so the posted UI
        // change runs.
        web.pluginManager.exec("DataPlugin", "jqSetBrowserTopBarShow", "cb", "[\"0\"]");
        ShadowLooper.idleMainLooper();
        assertFalse(a.findViewById(R.id.topLayout).isShown());
    }

    @Test
    public void requestPluginRunsAnXmasRequestAndHandsBackTheDecodedAnswer() throws Exception {
        // The array's second element carries the request's parameters, and the answer is the
        // server's JSON, decoded.
        String answer = call("RequestPlugin", "request",
                "[{\"url\":\"" + xmas("terminal_v11") + "\",\"progress\":false},{\"param\":\"成都\"}]");
        assertTrue(answer, answer.startsWith("ok: {") && answer.contains("\"city_ch_name\":\"成都天府\""));
    }

    @Test
    public void requestPluginSignsInAgainOnceWhenTheSessionIsLost() throws Exception {
        // An empty session makes the plugin sign in again before sending; the answer still
        // arrives, and a new session is stored.
        CacheUtil.getInstance().setSession("");
        String answer = call("RequestPlugin", "request", "[{\"url\":\"" + xmas("terminal_v11") + "\"},{\"param\":\"PEK\"}]");
        assertTrue(answer, answer.contains("\"airport_3code\":\"PEK\""));
        assertTrue(CacheUtil.getInstance().getSession().length() > 0);
    }

    @Test
    public void requestPluginDownloadsAFileAndOpensIt() throws Exception {
        // A fire-and-forget download: attUrl names the server's file and attName its local name.
        web.pluginManager.exec("RequestPlugin", "download", "cb",
                "[{\"url\":\"" + xmas("attachment_download") + "\"},{\"attUrl\":\"files/report.txt\",\"attName\":\"report.txt\"}]");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        File file = new File(FileUtil.DIRPATH_FILE, "report.txt");
        assertEquals("Quarterly report\nAll numbers are fine.\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // a file the server does not have is reported back to the page
        assertEquals("error: {\"message\":\"下载失败\"}", call("RequestPlugin", "download",
                "[{\"url\":\"" + xmas("attachment_download") + "\",\"progress\":false},{\"attUrl\":\"files/missing.txt\",\"attName\":\"missing.txt\"}]"));
    }

    @Test
    public void requestPluginUploadsTheFilesAndHandsBackTheServersAnswer() throws Exception {
        File report = new File(RuntimeEnvironment.getApplication().getCacheDir(), "week.txt");
        // "本周完成" is 4 CJK characters of 3 bytes each in UTF-8, so 12 bytes, which matches size 12
        // in the server's answer.
        Files.write(report.toPath(), "本周完成".getBytes(StandardCharsets.UTF_8));
        String answer = call("RequestPlugin", "upload", "[{\"url\":\"" + xmas("upload") + "\",\"progress\":false},{\"kind\":\"report\"},[\""
                + report.getPath() + "\"]]");
        assertEquals("ok: {\"code\":\"1000\",\"files\":[{\"name\":\"week.txt\",\"size\":12}]}", answer);
        // The server stores uploads under uploadDir() in webapp/, keeping the original file name.
        assertEquals("本周完成", new String(Files.readAllBytes(new File(MineRoutes.uploadDir(), "webapp/week.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aliPayReportsNotPaid() throws Exception {
        // The order string is passed as given, and the plugin answers with the plain string "not
        // paid".
        assertEquals("error: not paid", call("AliPayPlugin", "jqAlipay", "[{\"order\":\"app_id=1&biz_content=x&sign=y\"}]"));
    }

    @Test
    public void pagePluginGetsTheAppMenuAndOpensPages() throws Exception {
        String menu = call("PagePlugin", "getAppMenu", "[{\"appCode\":\"oa.notice\"}]");
        // The menu for oa.notice lists publish and delete.
        assertTrue(menu, menu.startsWith("ok: {") && menu.contains("\"menus\":[\"publish\",\"delete\"]"));

        // openpage starts another WebActivity with the given URL in OA_URL.
        web.pluginManager.exec("PagePlugin", "openpage", "cb", "[\"" + s.url("/velnevik-stub/webapp/oa.meeting/index.html") + "\"]");
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(s.url("/velnevik-stub/webapp/oa.meeting/index.html"), page.getStringExtra("OA_URL"));
    }

    @Test
    public void backPluginHandsAPickedPictureToThePage() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            // A 4×4 PNG is enough for a real image file to hand back.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // pickImage with "album" starts the multi-image selector under the callback id cb9.
        web.pluginManager.exec("BackPlugin", "pickImage", "cb9", "[\"album\"]");
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        // receiveResult delivers the selector's select_result list, holding the picture's path, as
        // its answer.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Collections.singletonList(picture.getPath()))));
        ShadowLooper.idleMainLooper();
        // The regex keeps the JSON between ("cb9",true, and ,false); — for example
        // ["/…/p.png","/9j/…"].
        JSONArray answer = new JSONArray(shadowOf((WebView) web).getLastLoadedUrl().replaceAll("^.*?\\(\"cb9\",true,(.*),false\\);$", "$1"));
        assertEquals(picture.getPath(), answer.getString(0));
        assertTrue(answer.getString(1).startsWith("/9j/")); // the JPEG, Base64
    }

    @Test
    public void backPluginClosesThePageAndUnknownCallsAreErrors() throws Exception {
        // share answers with the error value 0.
        assertEquals("error: 0", call("BackPlugin", "share", "[]"));
        // An unknown plugin name still produces an error callback, so call() returns.
        assertTrue(call("NoSuchPlugin", "back", "[]").startsWith("error: "));
        // back answers ok with no value, so the JSON null, and finishes the screen.
        assertEquals("ok: null", call("BackPlugin", "back", "[]"));
        assertTrue(a.isFinishing());
    }
}
