/*
 * Builds a loopback HTTPS server from a keystore made fresh for each test, then asks an HTTPS
 * request agent given the same keystore and password for a JSON file. setUp creates the keystore,
 * loads its key into an SSLContext and starts the server. tearDown stops the server, deletes the
 * file and resets the shared connector. The test runs the main looper until the callbacks end,
 * then checks their order and the parsed reply.
 */
package com.velnevik.base.network;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.velnevik.base.LibServer;
import com.velnevik.base.network.JqRequestAgentTest.Calls;
import com.velnevik.base.network.JqRequestAgentTest.Get;
import com.velnevik.base.network.JqRequestAgentTest.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** HTTPS request agents given a certificate (a keystore and its password) reach the server it vouches for. */
@RunWith(RobolectricTestRunner.class)
public class JqHttpsRequestAgentTest {

    /**
     * The same password is passed to keytool as literal text in setUp, so the two must change
     * together.
     */
    private static final char[] PASSWORD = "secret".toCharArray();
    private File keystore;
    private HttpsServer server;

    @Before
    public void setUp() throws Exception {
        // a self-signed certificate of 127.0.0.1, made by the JDK's keytool
        keystore = new File(System.getProperty("java.io.tmpdir"), "local-" + System.nanoTime() + ".p12");
        // The IP entry in the subject alternative names lets the certificate match a URL that uses
        // 127.0.0.1. inheritIO shows keytool's output in the test log.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "local", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // With null trust managers and a null random source, JSSE uses its defaults; the server
        // only needs its own key to present.
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/files/settings.json", ex -> {
            // Reads the request body fully before answering. The fixed length given to
            // sendResponseHeaders must equal the bytes written.
            ex.getRequestBody().readAllBytes();
            byte[] body = "{\"appcode\":\"moa\",\"modules\":[\"message\"]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        keystore.delete();
        // plain connections again for the tests that follow
        JqOkHttpConnector.getInstance().init(null);
    }

    @Test
    public void anAgentWithTheCertificateGetsTheServersAnswer() throws Exception {
        Calls calls = new Calls();
        JqRequestAgentFactory.getHttpsRequestAgent(RuntimeEnvironment.getApplication(), calls, keystore, PASSWORD)
                .sendRequest(new Get("https://127.0.0.1:" + server.getAddress().getPort(), "files/settings.json"),
                        new JqResponseJsonHandler(Settings.class));
        LibServer.waitFor(calls::done);
        // The recorded callbacks must be exactly the start event followed by the success event.
        assertEquals("[before, succeed]", calls.events.toString());
        assertEquals("moa", ((Settings) calls.result).appcode);
    }
}
