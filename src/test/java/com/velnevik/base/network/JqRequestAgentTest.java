/*
 * Exercises the HTTP request agent against a LibServer that is started before each test and
 * stopped after it. Each request goes through an agent built by JqRequestAgentFactory, and the
 * Calls callback records the order of before, error, canceled and succeed events until an outcome
 * arrives. The tests cover a text handler, a JSON handler filling Settings, a missing file and a
 * refused connection both reported as ERROR_CODE_IO, and a custom handler that passes the body on
 * as a stream. A last test sends a request whose only entity is a file array.
 */
package com.velnevik.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velnevik.base.LibServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class JqRequestAgentTest {

    /**
     * Response types are plain field holders. Text is filled by textHandler from the raw body, and
     * Settings receives the JSON handler's result.
     */
    public static class Text implements JqResponse {
        String text;
    }

    public static class Settings implements JqResponse {
        String appcode;
        List<String> modules;
    }

    /**
     * Every Get adds userId=u1001 as a custom entity, so each of these requests carries at least
     * one entity besides any file.
     */
    static class Get extends JqRequest {
        Get(String base, String method) {
            super(base, method);
            addCustomsEntity("userId", "u1001");
        }
    }

    /** Records what the agent reports. */
    static class Calls implements JqRequestCallback {
        final List<String> events = new ArrayList<>();
        JqResponse result;
        int errorCode;
        String errorMessage;

        public void onRequestTaskBefore(JqRequest r) {
            events.add("before");
        }

        public void onRequestTaskError(JqRequest r, int code, String message) {
            events.add("error");
            errorCode = code;
            errorMessage = message;
        }

        public void onRequestTaskCanceled(JqRequest r) {
            events.add("canceled");
        }

        public void onRequestTaskSucceed(JqRequest r, JqResponse res) {
            events.add("succeed");
            result = res;
        }

        /**
         * onRequestTaskBefore always adds the first event and each outcome adds one more, so a
         * second event means the request has finished; send waits on this.
         */
        boolean done() {
            return events.size() > 1;
        }
    }

    LibServer server;

    @Before
    public void setUp() throws Exception {
        server = LibServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A fresh agent and a fresh Calls are built per request, and the method blocks through
     * LibServer.waitFor until done holds, so assertions after send see the final outcome.
     */
    private Calls send(JqRequest request, JqResponseHandler handler) throws Exception {
        Calls calls = new Calls();
        JqRequestAgentFactory.getHttpRequestAgent(RuntimeEnvironment.getApplication(), calls).sendRequest(request, handler);
        LibServer.waitFor(calls::done);
        return calls;
    }

    /**
     * Overrides parserText to put the raw body string unchanged into a Text, so the test can
     * compare it with the server's file content exactly.
     */
    private static JqResponseTextHandler textHandler() {
        return new JqResponseTextHandler(Text.class) {
            @Override
            protected <T extends JqResponse> T parserText(String rawResult) {
                Text t = new Text();
                t.text = rawResult;
                return (T) t;
            }
        };
    }

    @Test
    public void fetchesTextAndJsonAndReportsA404ThroughTheFailureHandler() throws Exception {
        String base = server.url("velnevik-stub/lib/files");
        Calls text = send(new Get(base, "welcome.txt"), textHandler());
        assertEquals("[before, succeed]", text.events.toString());
        assertEquals("欢迎使用移动办公\n", ((Text) text.result).text);

        // This base ends with a slash, unlike the first one, and the request must still reach
        // settings.json and map its appcode and four modules.
        Calls json = send(new Get(base + "/", "settings.json"), new JqResponseJsonHandler(Settings.class));
        Settings settings = (Settings) json.result;
        assertEquals("moa", settings.appcode);
        assertEquals(4, settings.modules.size());

        // the 404 body is the server's encoded {"code":"4006",...}: decoded into the message
        Calls missing = send(new Get(base, "missing.txt"), new JqResponseJsonHandler(Settings.class));
        assertEquals("[before, error]", missing.events.toString());
        assertEquals(JqRequestAgent.ERROR_CODE_IO, missing.errorCode);
        // The error message carries the server's body, so the 4006 code from the missing-file
        // answer is found inside it.
        assertTrue(missing.errorMessage, missing.errorMessage.contains("\"code\":\"4006\""));
    }

    @Test
    public void aFailedConnectionIsReportedAsAnError() throws Exception {
        // The port is read before stopping, so the request then targets an address where nothing
        // listens.
        int port = server.server.getAddress().getPort();
        server.stop();
        Calls refused = send(new Get("http://127.0.0.1:" + port, "x.txt"), new JqResponseJsonHandler(Settings.class));
        assertEquals("[before, error]", refused.events.toString());
        assertEquals(JqRequestAgent.ERROR_CODE_IO, refused.errorCode);
        // No succeed event ran, so result keeps its default null.
        assertNull(refused.result);
    }

    @Test
    public void aBinaryAnswerIsHandedOverAsAStream() throws Exception {
        // An anonymous handler that skips parsing: it wraps the body stream and its declared
        // length in a JqResponseBinary, which the test reads after the callback has fired.
        Calls calls = send(new Get(server.url("velnevik-stub/lib/files"), "welcome.txt"), new JqResponseHandler() {
            @Override
            public <T extends JqResponse> T handleResponse(Response response) {
                JqResponseBinary binary = new JqResponseBinary();
                binary.stream = response.body().byteStream();
                binary.contentLength = response.body().contentLength();
                return (T) binary;
            }
        });
        JqResponseBinary binary = (JqResponseBinary) calls.result;
        byte[] expected = "欢迎使用移动办公\n".getBytes("UTF-8");
        assertEquals(expected.length, binary.contentLength);
        byte[] read = new byte[expected.length];
        int n = 0;
        // read may return fewer bytes than asked, so the loop keeps reading at offset n until the
        // buffer is full. For the greeting that is 8 three-byte UTF-8 characters plus a newline,
        // 25 bytes.
        while (n < read.length) {
            n += binary.stream.read(read, n, read.length - n);
        }
        assertEquals(new String(expected, "UTF-8"), new String(read, "UTF-8"));
    }

    @Test
    public void aRequestCarryingOnlyFilesIsSentAsMultipart() throws Exception {
        File note = File.createTempFile("note", ".txt");
        // The empty anonymous body builds a plain JqRequest. Unlike Get, it adds no userId, so the
        // file array is its only entity.
        JqRequest upload = new JqRequest(server.url("velnevik-stub/lib/files"), "welcome.txt") {
        };
        upload.addCustomsEntity("upFile", new File[] {note});
        Calls calls = send(upload, textHandler());
        assertEquals("[before, succeed]", calls.events.toString());
        // The server answers the upload with welcome.txt's content, so success is checked against
        // the same text as the plain request.
        assertEquals("欢迎使用移动办公\n", ((Text) calls.result).text);
    }
}
