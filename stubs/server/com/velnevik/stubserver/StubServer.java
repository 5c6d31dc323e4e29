/*
 * The replacement servers' main program (stand-ins for the app's chat and HTTP servers, which can't
 * be had): starts the HTTP server (JDK com.sun.net.httpserver; each area adds its endpoints with
 * <Area>Routes.register) and the chat socket server (ChatServer) on 127.0.0.1, with the users and
 * data of stubs/server/data.json (StubData). By default they listen on the ports the app's
 * src/main/assets/server.xml names (http-port, im-port).
 *
 *   java ... com.velnevik.stubserver.StubServer [httpPort chatPort]
 *
 * Tests start it in their own JVM with start(0, 0, data) (free ports) and point the app's
 * ServerConfig at httpPort() and chatPort().
 */
package com.velnevik.stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private final HttpServer http;
    private final ExecutorService executor;
    private final ChatServer chat;

    private StubServer(HttpServer http, ExecutorService executor, ChatServer chat) {
        this.http = http;
        this.executor = executor;
        this.chat = chat;
    }

    /** Starts both servers on 127.0.0.1 (port 0 picks a free port). */
    public static StubServer start(int httpPort, int chatPort, StubData data) throws IOException, InterruptedException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        StartRoutes.register(http, data);
        MainRoutes.register(http, data);
        MineRoutes.register(http, data);
        ContactsRoutes.register(http, data);
        WorkbenchRoutes.register(http, data);
        LibRoutes.register(http, data);
        MsguiRoutes.register(http, data);
        http.start();
        ChatServer chat = new ChatServer(data);
        try {
            chat.start(chatPort);
        } catch (InterruptedException | RuntimeException e) {
            http.stop(0);
            executor.shutdownNow();
            throw e;
        }
        return new StubServer(http, executor, chat);
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int chatPort() {
        return chat.getPort();
    }

    public ChatServer chat() {
        return chat;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        chat.stop();
    }

    /** http-port and im-port of the app's server.xml (in the project folder). */
    public static int[] configuredPorts() throws IOException {
        String xml = new String(Files.readAllBytes(new File("src/main/assets/server.xml").toPath()), StandardCharsets.UTF_8);
        return new int[]{tag(xml, "http-port"), tag(xml, "im-port")};
    }

    private static int tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">\\s*(\\d+)\\s*</" + name + ">").matcher(xml);
        if (!m.find()) {
            throw new IllegalStateException("server.xml has no " + name);
        }
        return Integer.parseInt(m.group(1));
    }

    public static void main(String[] args) throws Exception {
        int[] ports = args.length == 2
                ? new int[]{Integer.parseInt(args[0]), Integer.parseInt(args[1])} : configuredPorts();
        StubServer server = start(ports[0], ports[1], StubData.load());
        System.out.println("HTTP server on 127.0.0.1:" + server.httpPort() + ", chat server on 127.0.0.1:" + server.chatPort());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
