package com.velnevik.icolleague2.cmp.message.service.core;

import com.sun.net.httpserver.HttpServer;
import com.velnevik.icolleague2.cmp.message.controller.ICLoginCallback;
import com.velnevik.icolleague2.cmp.message.controller.impl.ICMessageController;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.mycontacts.controller.impl.ICMyContactsController;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DeviceUtils;
import com.velnevik.icolleague2.utils.initdata.ConfigServerUtil;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.stubserver.ChatServer;
import com.velnevik.stubserver.MsguiRoutes;
import com.velnevik.stubserver.StubData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The replacement chat server on 127.0.0.1, and the app's chat core pointed at it and started as the
 * app starts it (the message service).
 */
public class ChatTestServer {
    public ChatServer server;
    public int port;
    private ServiceController<MessageNoticeService> service;

    /** Points the app at 127.0.0.1:port (a fresh user, nobody logged in). */
    public ChatTestServer(int port) {
        this.port = port;
        // The HTTP port is 1 here. startForScreens(HttpServer) writes the config again with its
        // server's real port.
        String xml = "<config><net-type>http</net-type><im-server>127.0.0.1</im-server><http-port>1</http-port><im-port>"
                + port + "</im-port></config>";
        new ConfigServerUtil(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        ICContext.getInstance().setAndroidContext(RuntimeEnvironment.getApplication());
        CacheUtil.getInstance().init(RuntimeEnvironment.getApplication());
        DeviceUtils.init(RuntimeEnvironment.getApplication());
        // Every test starts logged out and offline: no token, no user, and the network flag false
        // until a login goes online.
        CacheUtil.getInstance().clearToken();
        CacheUtil.getInstance().setUserId("");
        CacheUtil.getInstance().setNetWorkAvailable(false);
    }

    public static int freePort() throws Exception {
        // Port 0 lets the system pick a free port. The socket is closed on return so the chat
        // server can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    public ChatTestServer startServer() throws Exception {
        server = new ChatServer(StubData.load());
        server.start(port);
        return this;
    }

    /** The message service, as the app starts it: connection, heartbeat, send-fail checker. */
    public ChatTestServer startClient() {
        // create() only runs onCreate; stop() destroys the service.
        service = Robolectric.buildService(MessageNoticeService.class).create();
        return this;
    }

    /** Connected and the init reply handled. */
    public void waitForInit() throws Exception {
        // Being connected is not enough: the server must have logged the init, and the app must
        // have stored the reply's ALG data.
        waitFor(() -> count("init") > 0 && NetWork.getInstance().isConnected()
                && com.velnevik.icolleague2.cmp.message.service.util.alg.ALGContext.getInstance().getAlgPojo() != null
                && com.velnevik.icolleague2.cmp.message.service.util.alg.ALGContext.getInstance().getAlgPojo().getAlgBase() != null, 10000);
    }

    /**
     * A connected app as its screens find it: init-android.xml parsed again (pointing the app at the test
     * server reset it) and the controllers the main screen's tabs register.
     */
    public static ChatTestServer startForScreens() throws Exception {
        return new ChatTestServer(freePort()).startServer().connectForScreens();
    }

    /** startForScreens, with the chat screens' file routes (MsguiRoutes) on the test's HTTP server, the app pointed at it. */
    public static ChatTestServer startForScreens(HttpServer http) throws Exception {
        // The routes go on before the HTTP server starts.
        MsguiRoutes.register(http, StubData.load());
        http.start();
        ChatTestServer chat = new ChatTestServer(freePort()).startServer();
        String xml = "<config><net-type>http</net-type><im-server>127.0.0.1</im-server><http-port>" + http.getAddress().getPort()
                + "</http-port><im-port>" + chat.port + "</im-port></config>";
        // Overwrites the config the constructor wrote, now with the real HTTP port.
        new ConfigServerUtil(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return chat.connectForScreens();
    }

    private ChatTestServer connectForScreens() throws Exception {
        startClient().waitForInit();
        new ParseXmlFile().parseXml(RuntimeEnvironment.getApplication());
        ICContext.getInstance().setMyContactsController(ICMyContactsController.getInstance());
        ICContext.getInstance().setMessageController(ICMessageController.getInstance(RuntimeEnvironment.getApplication()));
        return this;
    }

    /** Logs the user in as the login screen does and waits until the session is online. */
    public void login(String user, String password) throws Exception {
        // Only loginSuccess sets this. On loginFail it stays false, and the wait ends in a timeout
        // AssertionError.
        final boolean[] ok = new boolean[1];
        ICMessageController.getInstance(RuntimeEnvironment.getApplication()).loginIC(user, password,
                RuntimeEnvironment.getApplication(), new ICLoginCallback() {
                    public void loginSuccess() {
                        ok[0] = true;
                    }

                    public void loginFail() {
                    }
                });
        waitFor(() -> ok[0] && CacheUtil.getInstance().isNetWorkAvailable(), 10000);
    }

    /** Sends a request straight on the connection, as the group screens do, and returns the server's answer. */
    /** Logs out once what the screens left to send (read marks) has gone out; the client connects again by itself. */
    public void logout() throws Exception {
        waitFor(() -> QueueContext.getInstance().getFirstRequestQueue().isEmpty()
                && QueueContext.getInstance().getNormalRequestQueue().isEmpty(), 10000);
        Thread.sleep(600);
        ICMessageController.getInstance(RuntimeEnvironment.getApplication()).logoutIC(RuntimeEnvironment.getApplication());
        waitFor(() -> NetWork.getInstance().isConnected(), 10000);
    }

    /**
     * Registers for the answer type before sending, so a quick answer is not lost, and unregisters
     * in finally even on a timeout. It returns the first message of that type seen, whichever
     * request it answers.
     */
    public static IcolleagueProtocol.Message request(IcolleagueProtocol.Message request, IcolleagueProtocol.MSG answer) throws Exception {
        final List<IcolleagueProtocol.Message> seen = new CopyOnWriteArrayList<IcolleagueProtocol.Message>();
        IMessageObserver observer = seen::add;
        MessageSubject.getInstance().addObserver(observer, answer);
        try {
            NetWork.getInstance().sendMessage(request);
            waitFor(() -> !seen.isEmpty(), 10000);
            return seen.get(0);
        } finally {
            MessageSubject.getInstance().removeObserver(observer, answer);
        }
    }

    public int count(String logLine) {
        int n = 0;
        // Counts exact matches only; log lines look like "online u1001".
        for (String l : server.store().log()) {
            if (l.equals(logLine)) {
                n++;
            }
        }
        return n;
    }

    public void stop() throws Exception {
        // Destroys the service first, then empties the singleton observers and queues the next
        // test would otherwise inherit, then stops the server.
        if (service != null) {
            service.destroy();
        }
        MessageSubject.getInstance().clearAllObserver();
        QueueContext.getInstance().clearQueueMessage();
        if (server != null) {
            server.stop();
        }
        // the client's threads end within one 500 ms pass; let them go before the next test
        Thread.sleep(700);
    }

    /** Runs the main looper until the condition holds (the network answers on other threads). */
    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        // Robolectric runs main-looper work only when the looper is idled, so each round idles it
        // before checking, every 20 ms. A timeout throws AssertionError, and exceptions from the
        // condition propagate.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
