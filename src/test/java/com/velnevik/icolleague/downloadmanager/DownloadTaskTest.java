/*
 * Runs the resumable download task on the test thread against a stub server that serves a
 * 50,000-byte file. A view-holder row is attached to each task, and its button text follows the
 * task's status as the download moves on. The tests cover a full download with progress events,
 * resuming from a partial file, pausing from a listener, and a missing file. The Listener adapter
 * lets each test override only the events it checks.
 */
package com.velnevik.icolleague.downloadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnevik.base.LibServer;
import com.velnevik.stubserver.LibRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LibServer server;
    private byte[] apk;
    private String dir;

    @Before
    public void setUp() throws Exception {
        server = LibServer.start();
        apk = new byte[50000];
        // Filling with i * 31 cut to a byte gives non-repeating content, so a chunk written at the
        // wrong offset changes the file. For example, i = 9 gives 279, stored as 23.
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        // Files in this folder are served under velnevik-stub/lib/files/, the path the task helper
        // builds.
        LibRoutes.libDir().mkdirs();
        Files.write(new File(LibRoutes.libDir(), "app.apk").toPath(), apk);
        // The trailing slash is kept because the task receives this folder as a plain string.
        dir = context.getCacheDir() + "/apk/";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every task saves to app.temp in the cache folder whatever file it fetches, so one test can
     * resume from what another download left there.
     */
    private DownloadTask task(String name) {
        DownloadTask task = new DownloadTask(server.url("velnevik-stub/lib/files/" + name));
        task.setId("m1");
        task.setSaveDirPath(dir);
        task.setFileName("app.temp");
        return task;
    }

    /**
     * The holder gets plain views, and refresh shows the task's current status on the button.
     */
    private DownloadItemViewHolder row(DownloadTask task) {
        DownloadItemViewHolder row = new DownloadItemViewHolder(task);
        row.mFileSize = new TextView(context);
        row.mFileName = new TextView(context);
        row.mFileType = new ImageView(context);
        row.mFileCreateTime = new TextView(context);
        row.mDownLoad = new Button(context);
        row.progressBar = new ProgressBar(context);
        row.refresh();
        return row;
    }

    @Test
    public void downloadsWithProgressAndTheRowFollows() throws Exception {
        DownloadTask task = task("app.apk");
        DownloadItemViewHolder row = row(task);
        // A task that has not run shows "等待".
        assertEquals("等待", row.mDownLoad.getText().toString());
        final List<Long> progress = new ArrayList<>();
        task.addDownloadListener(new Listener() {
            @Override
            public void onDownloading(DownloadTask t) {
                progress.add(t.getCompletedSize());
            }
        });
        // run() is called directly, so the download has finished or stopped when it returns.
        task.run();
        assertEquals(DownloadStatus.DOWNLOAD_STATUS_COMPLETED, task.getDownloadStatus());
        assertEquals(apk.length, task.getToolSize());
        assertEquals(apk.length, (long) progress.get(progress.size() - 1));
        // More than one progress event must arrive, so progress is reported chunk by chunk and not
        // only at the end.
        assertTrue(progress.size() > 1);
        assertEquals("已下载", row.mDownLoad.getText().toString());
        // ISO-8859-1 maps each byte to exactly one char, so the string compare is a byte-for-byte
        // compare.
        assertEquals(new String(apk, "ISO-8859-1"), new String(Files.readAllBytes(new File(dir, "app.temp").toPath()), "ISO-8859-1"));
    }

    @Test
    public void goesOnFromWhatIsThereAndStopsWhenPaused() throws Exception {
        new File(dir).mkdirs();
        byte[] part = new byte[20000];
        System.arraycopy(apk, 0, part, 0, part.length);
        Files.write(new File(dir, "app.temp").toPath(), part);
        DownloadTask task = task("app.apk");
        // The completed size matches the 20,000 bytes already on disk, so the task continues from
        // there.
        task.setCompletedSize(part.length);
        task.addDownloadListener(new Listener() {
            @Override
            public void onStart(DownloadTask t) {
                // the rest only is asked for
                assertEquals(apk.length, t.getToolSize());
            }
        });
        task.run();
        // The file must be the whole apk, with the first 20,000 bytes kept and the rest appended.
        assertEquals(new String(apk, "ISO-8859-1"), new String(Files.readAllBytes(new File(dir, "app.temp").toPath()), "ISO-8859-1"));

        DownloadTask paused = task("app.apk");
        DownloadItemViewHolder row = row(paused);
        paused.addDownloadListener(new Listener() {
            @Override
            public void onDownloading(DownloadTask t) {
                // Pausing inside the first progress event stops the loop after that chunk.
                t.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_PAUSE);
            }
        });
        paused.run();
        assertEquals(DownloadStatus.DOWNLOAD_STATUS_PAUSE, paused.getDownloadStatus());
        assertTrue(paused.getCompletedSize() < apk.length);
        // The bytes on disk match the completed size, which is what a later resume starts from.
        assertEquals(paused.getCompletedSize(), new File(dir, "app.temp").length());
        // A paused row offers "继续".
        assertEquals("继续", row.mDownLoad.getText().toString());
    }

    @Test
    public void aMissingFileIsAnError() {
        // The server has no nothing.apk, so the task reports DOWNLOAD_ERROR_FILE_NOT_FOUND and the
        // row shows "失败".
        DownloadTask task = task("nothing.apk");
        DownloadItemViewHolder row = row(task);
        final int[] code = new int[1];
        task.addDownloadListener(new Listener() {
            @Override
            public void onError(DownloadTask t, int errorCode) {
                code[0] = errorCode;
            }
        });
        task.run();
        assertEquals(DownloadTaskListener.DOWNLOAD_ERROR_FILE_NOT_FOUND, code[0]);
        assertEquals("失败", row.mDownLoad.getText().toString());
    }

    /**
     * Empty implementations of every event, so each test overrides only the one it checks.
     */
    static class Listener implements DownloadTaskListener {
        public void onPrepare(DownloadTask t) {
        }

        public void onStart(DownloadTask t) {
        }

        public void onDownloading(DownloadTask t) {
        }

        public void onPause(DownloadTask t) {
        }

        public void onCancel(DownloadTask t) {
        }

        public void onCompleted(DownloadTask t) {
        }

        public void onError(DownloadTask t, int errorCode) {
        }
    }
}
