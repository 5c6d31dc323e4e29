/*
 * Opens WebActivity on a stub workbench server, using the extras the workbench passes: name, app
 * id, URL and install URL. It takes the CordovaWebView as the first child of the content layout.
 * The tests drive the web view's clients directly through Robolectric's ShadowWebView. They cover
 * page load and progress, a jqdownloadfile: link, and a jqenterofficilaccount: link; the last
 * needs a chat server and a signed-in user. tearDown stops the chat server only when a test
 * started one.
 */
package com.velnevik.icolleague2.browser.activity;

import static com.velnevik.icolleague2.cmp.appstore.WorkbenchServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.browser.R;
import com.velnevik.icolleague2.cmp.appstore.WorkbenchServer;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.controller.impl.ICMessageController;
import com.velnevik.icolleague2.cmp.message.service.core.ChatTestServer;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.FileUtil;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The browser screen opening the web app 待办 as the workbench opens it. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private WorkbenchServer s;
    private WebActivity a;
    private CordovaWebView web;
    /**
     * Only the office-account test creates this.
     */
    private ChatTestServer chat;

    @Before
    public void setUp() throws Exception {
        s = new WorkbenchServer().start();
        String url = s.url("/velnevik-stub/webapp/oa.todo/index.html");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("OA_NAME", "待办").putExtra("OA_APPID", "102")
                .putExtra("OA_URL", url).putExtra("OA_INSTALL_URL", url);
        a = WorkbenchServer.open(WebActivity.class, intent);
        // The cast relies on the web view being the first child of contentLayout.
        web = (CordovaWebView) ((android.view.ViewGroup) a.findViewById(R.id.contentLayout)).getChildAt(0);
    }

    @After
    public void tearDown() throws Exception {
        if (chat != null) {
            chat.stop();
        }
        s.stop();
    }

    private TextView text(int id) {
        return (TextView) a.findViewById(id);
    }

    @Test
    public void loadsTheAppWithItsTitleAndHidesTheLoadingPageWhenLoaded() {
        assertEquals("待办", text(R.id.header_bar_tv_title).getText().toString());
        assertTrue(a.findViewById(R.id.topLayout).isShown());
        assertEquals("返回", text(R.id.header_bar_tv_back).getText().toString());
        assertEquals("关闭", text(R.id.header_bar_tv_close).getText().toString());
        ShadowWebView shadow = shadowOf((WebView) web);
        // The screen loads the OA_URL extra as given.
        assertEquals(s.url("/velnevik-stub/webapp/oa.todo/index.html"), shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The web view's user agent starts with the app's own prefix.
        assertTrue(web.getSettings().getUserAgentString().startsWith("icolleague("));
        // The loading layout is shown until the page reports that it is done.
        assertTrue(a.findViewById(R.id.loadingLayout).isShown());

        // Reporting progress 100 to the chrome client is what hides the loading layout.
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(a.findViewById(R.id.loadingLayout).isShown());

        // the page can't go back: the back button closes the screen
        Touches.tap(a.findViewById(R.id.header_bar_tv_back));
        // isFinishing being true means the back tap called finish() rather than navigating the
        // page.
        assertTrue(a.isFinishing());
    }

    @Test
    public void aDownloadLinkFetchesTheFileAndOpensIt() throws Exception {
        String link = "jqdownloadfile:" + s.url("/velnevik-stub/webapp/files/report.txt");
        // The jqdownloadfile: prefix wraps the file's http URL; true means the activity handles
        // the link itself instead of the WebView.
        assertTrue(shadowOf((WebView) web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        // The download is saved in FileUtil.DIRPATH_FILE under the file's own name.
        File file = new File(FileUtil.DIRPATH_FILE, "report.txt");
        // The download runs off the main thread; waitFor idles the main looper until the viewing
        // intent has been started.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().getPath().endsWith("report.txt"));
        // Comparing the full text shows that the whole file was written, not just created.
        assertEquals("Quarterly report\nAll numbers are fine.\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // other web links stay in the page
        assertFalse(shadowOf((WebView) web).getWebViewClient().shouldOverrideUrlLoading(web, s.url("/x.html")));
        // Handling the links leaves the top bar visible.
        assertTrue(a.findViewById(R.id.topLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anOfficeAccountLinkOpensThatAccountsChat() throws Exception {
        // 赵磊 (u1006) signed in, following the 公告 account (pn01, chat c2002); the chat tab has registered its controller
        chat = new ChatTestServer(ChatTestServer.freePort()).startServer().startClient();
        chat.waitForInit();
        ICContext.getInstance().setMessageController(ICMessageController.getInstance(RuntimeEnvironment.getApplication()));
        chat.login("ZHAOLEI", "123456");
        // The room c2002 is stored locally once the login's data has arrived; only then can the
        // link be resolved.
        waitFor(() -> "c2002".equals(ChatDBUtil.getInstance().queryChatRoomById("c2002").getChatId()));

        // The link names the account pn01; the activity handles it and starts a chat screen.
        assertTrue(shadowOf((WebView) web).getWebViewClient().shouldOverrideUrlLoading(web, "jqenterofficilaccount:pn01"));
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        // Opening ChatActivity with that intent shows the chat for the account, titled with its
        // name.
        ChatActivity chatScreen = WorkbenchServer.open(ChatActivity.class, open);
        ShadowLooper.idleMainLooper();
        // The title id comes from the message module's R, because the chat screen's layout is
        // there.
        assertEquals("公告", ((TextView) chatScreen.findViewById(com.velnevik.icolleague2.message.R.id.header_bar_tv_title)).getText().toString());
    }
}
