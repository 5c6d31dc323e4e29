package com.velnevik.icolleague2.cmp.message.service.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.velnevik.icolleague2.cmp.message.service.util.alg.ALGContext;
import com.velnevik.icolleague2.utils.CacheUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The connection as the message service opens it: the init handshake, and back-off while the server is down. */
@RunWith(RobolectricTestRunner.class)
public class IColleagueClientTest {

    private ChatTestServer chat;

    @After
    public void tearDown() throws Exception {
        chat.stop();
    }

    @Test
    public void connectsAndCompletesTheInitHandshake() throws Exception {
        chat = new ChatTestServer(ChatTestServer.freePort()).startServer().startClient();
        chat.waitForInit();
        assertEquals(1, chat.count("init"));
        assertNotNull(ALGContext.getInstance().getAlgPojo().getPassword());
        // nobody logged in: no session sync, the request queues stay closed
        assertEquals(0, chat.count("synsys u1001"));
        assertFalse(CacheUtil.getInstance().isNetWorkAvailable());
    }

    @Test
    public void retriesWithBackOffUntilTheServerIsUp() throws Exception {
        // There is no server yet, so the client starts and its first connection attempt fails.
        chat = new ChatTestServer(ChatTestServer.freePort()).startClient();
        Thread.sleep(1500);
        assertFalse(NetWork.getInstance().isConnected());
        chat.startServer();
        // the first failure waits 8 s before the next attempt
        Thread.sleep(3000);
        // 1.5 s + 3 s = 4.5 s after the failure, still inside the 8 s back-off, so there is no
        // init yet.
        assertEquals(0, chat.count("init"));
        chat.waitForInit();
        // One init only: no attempt reached the server before it came up.
        assertEquals(1, chat.count("init"));
    }
}
