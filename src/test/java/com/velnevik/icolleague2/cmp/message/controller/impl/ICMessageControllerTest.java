/*
 * Runs the controller's login against the replacement server and checks what it leaves behind. A
 * correct password must call loginSuccess, cache the user id and a token, log one "online" line,
 * and sync c2001's title and its four members into the local tables. A wrong password must call
 * loginFail, leave the token empty and log one refused login. Each test gets a fresh server and
 * client from connect, and tearDown stops them.
 */
package com.velnevik.icolleague2.cmp.message.controller.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.velnevik.icolleague2.cmp.message.controller.ICLoginCallback;
import com.velnevik.icolleague2.cmp.message.service.core.ChatTestServer;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.utils.CacheUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login over the chat connection against the replacement chat server. */
@RunWith(RobolectricTestRunner.class)
public class ICMessageControllerTest {

    private ChatTestServer chat;
    /**
     * A one-slot array so the anonymous callback can write the outcome that the test thread polls.
     * It stays null until a callback runs.
     */
    private final String[] result = new String[1];
    private final ICLoginCallback callback = new ICLoginCallback() {
        public void loginSuccess() {
            result[0] = "success";
        }

        public void loginFail() {
            result[0] = "fail";
        }
    };

    @Before
    public void connect() throws Exception {
        chat = new ChatTestServer(ChatTestServer.freePort()).startServer().startClient();
        chat.waitForInit();
    }

    @After
    public void tearDown() throws Exception {
        chat.stop();
    }

    @Test
    public void loginCachesTheSessionAndSyncsTheUsersChats() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ICMessageController.getInstance(app).loginIC("ZHANGSAN", "123456", app, callback);
        // The callback alone is not enough before reading the cache. The wait also needs the
        // network-available flag that the server helper's constructor cleared.
        ChatTestServer.waitFor(() -> result[0] != null && CacheUtil.getInstance().isNetWorkAvailable(), 10000);
        assertEquals("success", result[0]);
        assertEquals("u1001", CacheUtil.getInstance().getUserId());
        assertFalse(CacheUtil.getInstance().getToken().isEmpty());
        assertEquals(1, chat.count("online u1001"));
        // c2001 and its members come from the stub server's data and reach the local tables only
        // through the sync that follows login.
        assertEquals("研发群", ChatDBUtil.getInstance().queryChatRoomById("c2001").getTitle());
        assertEquals(4, ChatMemberDBUtil.getInstance().queryChatMemberList("c2001").size());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ICMessageController.getInstance(app).loginIC("ZHANGSAN", "654321", app, callback);
        ChatTestServer.waitFor(() -> result[0] != null, 10000);
        assertEquals("fail", result[0]);
        // The server helper's constructor cleared the token, so an empty token shows the refused
        // login stored none.
        assertEquals("", CacheUtil.getInstance().getToken());
        // Exactly one refusal line must be logged for ZHANGSAN.
        assertEquals(1, chat.count("login-refused ZHANGSAN"));
    }
}
