/*
 * Tests a logged-in session against a local ChatTestServer on a free port. Before each test the
 * server and client start, the init handshake completes, and the user logs in as ZHANGSAN, whose
 * traffic the server counts under u1001. Because replies and pushes arrive on the connection's
 * thread, the tests poll the server's counters, the app's cache and the Robolectric broadcast list
 * with waitFor and a 10 s limit. The chat field is shared between logIn and tearDown, and tearDown
 * stops the server and client after every test.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A logged-in session: heartbeat, resuming with the token after a drop, the server's kick, a pushed message. */
@RunWith(RobolectricTestRunner.class)
public class MessageSessionTest {

    private ChatTestServer chat;

    @Before
    public void logIn() throws Exception {
        chat = new ChatTestServer(ChatTestServer.freePort()).startServer().startClient();
        chat.waitForInit();
        chat.login("ZHANGSAN", "123456");
    }

    @After
    public void tearDown() throws Exception {
        chat.stop();
    }

    @Test
    public void pingsAreAnsweredAndTheConnectionIsKept() throws Exception {
        // The heartbeat period is the ACTIVE_TIME field, read by reflection and set on the
        // singleton instance. It is cut to 1500 ms so that three pings fit inside the 10 s wait.
        Field period = HeartBeatService.class.getDeclaredField("ACTIVE_TIME");
        period.setAccessible(true);
        period.setLong(HeartBeatService.getInstance(), 1500);
        try {
            HeartBeatService.getInstance().startHeartbeat();
            // a third ping goes out only if the first two were answered; else the client reconnects
            ChatTestServer.waitFor(() -> chat.count("ping u1001") >= 3, 10000);
            // A single init shows that the pings never forced a reconnect.
            assertEquals(1, chat.count("init"));
        } finally {
            // The 60 s period is restored in finally, so the shared singleton does not keep
            // pinging every 1.5 s in later tests, even when the wait fails.
            period.setLong(HeartBeatService.getInstance(), 60 * 1000);
        }
    }

    @Test
    public void theTokenResumesTheSessionAfterTheConnectionDrops() throws Exception {
        // The client drops its own link and reconnects by itself. The test therefore waits for a
        // second online and for the cache to report the network as available again.
        NetWork.getInstance().disConnect();
        ChatTestServer.waitFor(() -> chat.count("online u1001") == 2 && CacheUtil.getInstance().isNetWorkAvailable(), 10000);
        // Two init and two synsys but only one login show that the second connection resumed with
        // the token instead of logging in again.
        assertEquals(2, chat.count("init"));
        assertEquals(2, chat.count("synsys u1001"));
        assertEquals(1, chat.count("login u1001"));
    }

    @Test
    public void theServersKickEndsTheSession() throws Exception {
        // The action name is built from the application, so it is fetched first and then compared
        // with each broadcast intent's action.
        String timeout = Constants.getSessionTimeOutReceiverAction(RuntimeEnvironment.getApplication());
        chat.server.kick("u1001");
        ChatTestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> timeout.equals(i.getAction())), 10000);
        // Besides the broadcast, the kick clears the cache's login flag.
        assertFalse(CacheUtil.getInstance().isLogin());
    }

    @Test
    public void aPushedMessageIsDispatchedStoredAndAcknowledged() throws Exception {
        // A CopyOnWriteArrayList is used because the observer adds from the connection's thread
        // while the test thread reads.
        final List<IcolleagueProtocol.Message> seen = new CopyOnWriteArrayList<IcolleagueProtocol.Message>();
        MessageSubject.getInstance().addObserver(m -> seen.add(m), IcolleagueProtocol.MSG.Message_Indication);
        String msgId = chat.server.post("u1002", "c2001", "明天上午十点开会");
        ChatTestServer.waitFor(() -> !seen.isEmpty(), 10000);
        IcolleagueProtocol.Message push = seen.get(0);
        assertEquals(msgId, push.getIndication().getMsg().getMessageRecord(0).getMsgId());
        // The ack is polled separately because it can follow the dispatch to observers.
        ChatTestServer.waitFor(() -> chat.server.store().isAcked(push.getMsgid()), 10000);
        assertEquals("明天上午十点开会", MessageDBUtil.getInstance().queryMessagesByChatId("c2001").get(0).getContent());
        // The stored push counts as one unread notice on room c2001.
        assertEquals(1, ChatDBUtil.getInstance().queryChatRoomById("c2001").getNoticeCount());
    }
}
