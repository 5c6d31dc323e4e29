/*
 * Runs xmas request agents against the stub LibServer routes: a sign-in that sends its business
 * parameters encoded, a later call that reuses the saved session, a refused sign-in, a call with
 * no session and a file upload. send builds an agent with a fresh Calls recorder, parses replies
 * into User and waits for the first outcome callback. Each test starts and stops its own server.
 */
package com.velnevik.base.network.xmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velnevik.base.LibServer;
import com.velnevik.base.network.JqRequest;
import com.velnevik.base.network.JqRequestAgent;
import com.velnevik.base.network.JqResponse;
import com.velnevik.stubserver.LibRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JqXmasRequestAgentTest {

    /**
     * The JSON reply fills these fields; sessionid and rawResult come from JqXmasResponseText.
     */
    public static class User extends JqXmasResponseText {
        String code;
        String userId;
        String name;
        List<UploadedFile> files;
    }

    public static class UploadedFile {
        String name;
        int size;
        String url;
    }

    /**
     * getKeyCode returns null for every request built here.
     */
    static class Request extends JqXmasJsonRequest {
        Request(String base, String method) {
            super(base, method);
        }

        @Override
        protected String getKeyCode() {
            return null;
        }
    }

    /**
     * Records only outcomes, in the order they arrive. onRequestTaskBefore adds nothing, so events
     * stays empty until an error, cancel, success or failure arrives.
     */
    static class Calls implements JqXmasRequestCallback {
        final List<String> events = new ArrayList<>();
        JqResponse result;
        JqXmasResponseFail fail;
        int errorCode;

        public void onRequestTaskBefore(JqRequest r) {
        }

        public void onRequestTaskError(JqRequest r, int code, String message) {
            events.add("error");
            errorCode = code;
        }

        public void onRequestTaskCanceled(JqRequest r) {
            events.add("canceled");
        }

        public void onRequestTaskSucceed(JqRequest r, JqResponse res) {
            events.add("succeed");
            result = res;
        }

        public void onRequestTaskFailed(JqRequest r, JqXmasResponseFail f) {
            // The two-argument form passes true for needSession and records the failure the same
            // way.
            onRequestTaskFailed(r, f, true);
        }

        public void onRequestTaskFailed(JqRequest r, JqXmasResponseFail f, boolean needSession) {
            events.add("failed");
            fail = f;
        }
    }

    LibServer server;
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = LibServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Calls send(JqXmasRequest request) throws Exception {
        Calls calls = new Calls();
        JqXmasRequestAgentFactory.getHttpRequestAgent(context, calls)
                .sendRequest(request, new JqXmasResponseJsonHandler(User.class));
        // Waits only for the first outcome; events added later are not awaited.
        LibServer.waitFor(() -> !calls.events.isEmpty());
        return calls;
    }

    private Request login(String password) {
        Request login = new Request(server.url("xmas"), "login");
        login.addBizParam("userCode", "zhangsan");
        login.addBizParam("password", password);
        return login;
    }

    @Test
    public void signsInWithAnEncodedRequestAndSendsTheSessionBack() throws Exception {
        Request login = login("123456");
        // the biz part goes out encoded
        String sent = (String) login.getCustomsEntities().get(JqXmasRequest.ENTITY_NAME_XMAS_JSON);
        // The JSON entity must carry the encryptdata flag and must not contain the user code as
        // plain text.
        assertTrue(sent, sent.contains("\"encryptdata\":\"true\"") && !sent.contains("zhangsan"));

        User user = (User) send(login).result;
        assertEquals("u1001", user.userId);
        // The session from the sign-in reply is saved under xmas-session in the velnevik
        // preferences.
        assertEquals(user.sessionid, context.getSharedPreferences("velnevik", Context.MODE_PRIVATE).getString("xmas-session", null));

        // No session is added to this request, so its success shows that the agent sends the saved
        // one.
        User info = (User) send(new Request(server.url("xmas"), "userinfo")).result;
        assertEquals("Zhang San", info.name);
        // rawResult keeps the reply text as it was received, starting with its code field.
        assertTrue(info.rawResult, info.rawResult.startsWith("{\"code\":\"1000\""));
    }

    @Test
    public void aRefusedSignInReachesOnRequestTaskFailedAndNoSessionIs4003() throws Exception {
        Calls refused = send(login("wrong"));
        assertEquals("[failed]", refused.events.toString());
        assertEquals(401, refused.fail.code);
        assertNotNull(refused.fail.messsage);

        // This test never signed in, so no session is stored. The agent reports an error with
        // ERROR_CODE_SESSION_NOT_FOUND rather than a failure.
        Calls noSession = send(new Request(server.url("xmas"), "userinfo"));
        assertEquals("[error]", noSession.events.toString());
        assertEquals(JqRequestAgent.ERROR_CODE_SESSION_NOT_FOUND, noSession.errorCode);
    }

    @Test
    public void uploadsAFile() throws Exception {
        // Signs in first so the upload has a session.
        send(login("123456"));
        File file = new File(context.getCacheDir(), "note.txt");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        Request upload = new Request(server.url("xmas"), "upload");
        upload.addBizParam("folder", "notes");
        upload.addUpLoad(file);
        User answer = (User) send(upload).result;
        assertEquals(1, answer.files.size());
        assertEquals(5, answer.files.get(0).size);
        // The stub keeps the uploaded bytes under LibRoutes.libDir() by the original file name,
        // and the reply reports 5 bytes for the five-letter content.
        assertEquals("hello", new String(Files.readAllBytes(new File(LibRoutes.libDir(), "note.txt").toPath()), StandardCharsets.UTF_8));
    }
}
