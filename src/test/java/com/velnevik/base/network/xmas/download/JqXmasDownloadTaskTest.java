/*
 * Checks two download paths against a local stub server started before and stopped after each
 * test. The first test runs the download task to fetch a served file into a folder and open it
 * with a view intent. The second test uses the helper that copies a stream to a file, showing a
 * progress dialog and reporting the file to a callback. Each test waits on a condition rather than
 * a fixed delay, because the copying finishes later than the call that starts it.
 */
package com.velnevik.base.network.xmas.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.velnevik.base.LibServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class JqXmasDownloadTaskTest {

    private LibServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test keeps one test's routes and state out of the next.
        server = LibServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadsAUrlIntoTheFolderAndOpensTheFile() throws Exception {
        File dir = new File(activity.getCacheDir(), "downloads");
        // Paths under velnevik-stub/lib/files/ are served by the stub server, so welcome.txt ends
        // up saved under its own name in the downloads folder.
        new JqXmasDownloadTask(activity, server.url("velnevik-stub/lib/files/welcome.txt"))
                .setDescDir(dir).setIfOpen(true).go();
        File file = new File(dir, "welcome.txt");
        // The open intent comes after the file is written, so once an activity has been started
        // the file content can be read safely.
        LibServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("欢迎使用移动办公\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        // The intent's data path must be the saved file itself, with the type taken from the .txt
        // name.
        assertEquals(file.getAbsolutePath(), open.getData().getPath());
    }

    @Test
    public void showsTheProgressAndHandsTheFileToTheCallback() throws Exception {
        // The length passed next to the stream becomes the dialog's maximum, so 5000 bytes give a
        // max of 5000.
        byte[] content = new byte[5000];
        // The test never creates the folder a, so writing b.bin inside it is left to the download.
        File desc = new File(activity.getCacheDir(), "a/b.bin");
        // A one-element array lets the anonymous callback hand its file back to the test method.
        final File[] done = new File[1];
        JqXmasDownloadHelper.download(activity, new ByteArrayInputStream(content), content.length, desc,
                new JqXmasDownloadCallback() {
                    public void onDownloadCompleted(File file) {
                        done[0] = file;
                    }
                });
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(5000, dialog.getMax());
        LibServer.waitFor(() -> done[0] != null);
        assertEquals(5000, dialog.getProgress());
        assertEquals(5000, desc.length());
        // Once the callback has run, the dialog has been dismissed.
        assertTrue(!dialog.isShowing());

        // a file that is there already is not fetched again
        done[0] = null;
        // The target already holds 5000 bytes, so this 10-byte stream is not written, yet the
        // callback still gets the file.
        JqXmasDownloadHelper.download(activity, new ByteArrayInputStream(new byte[10]), 10, desc,
                new JqXmasDownloadCallback() {
                    public void onDownloadCompleted(File file) {
                        done[0] = file;
                    }
                });
        LibServer.waitFor(() -> done[0] != null);
        assertEquals(5000, desc.length());
        // No open intent is started by this helper.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
