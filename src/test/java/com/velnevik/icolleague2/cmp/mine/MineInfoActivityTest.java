/*
 * Opens MineInfoActivity for user u1001 against a fresh MineServer and checks the details the
 * server sends back. A head picture is chosen by answering the picker's intent directly, without
 * starting the picker. A good upload must land byte for byte under headpic/usr/<userId> in the
 * uploads folder and finish with refresh=true. An empty file must bring a failure toast and
 * refresh=false.
 */
package com.velnevik.icolleague2.cmp.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.cmp.mime.R;
import com.velnevik.icolleague2.cmp.mine.activity.MineInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

@RunWith(RobolectricTestRunner.class)
public class MineInfoActivityTest {
    private MineServer s;

    @Before
    public void setUp() throws Exception {
        s = new MineServer().start();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Passes only a "userid" extra, so every detail shown has to come from the server, which is
     * why the checks wait for the name first.
     */
    private MineInfoActivity open(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineInfoActivity.class).putExtra("userid", userId);
        return Robolectric.buildActivity(MineInfoActivity.class, intent).setup().get();
    }

    /**
     * Also checks that tapping the head starts MultiImageSelectorActivity before it returns the
     * single path as "select_result".
     */
    private void pickHead(MineInfoActivity a, File pic) {
        Touches.tap(a.findViewById(R.id.mine_info_head_iv));
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(pic.getPath()))));
    }

    @Test
    public void showsTheServersDetailsAndUploadsANewHeadPicture() throws Exception {
        MineInfoActivity a = open("u1001");
        MineServer.waitFor(() -> "Zhang San".equals(text(a, R.id.mine_info_name_tv)));
        assertEquals("ZHANGSAN", text(a, R.id.mine_info_account_tv));
        assertEquals("R&D", text(a, R.id.mine_info_dept_tv));
        assertEquals("zhangsan@example.com", text(a, R.id.mine_info_email_tv));

        File pic = new File(s.uploads, "head.png");
        // Seven bytes that start like a PNG signature but are not a full image; the test compares
        // them exactly, so whatever is sent must be the raw file.
        Files.write(pic.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        pickHead(a, pic);
        // Lies under the uploads folder because MineServer.start points "stub.upload.dir" at it;
        // the name ends in the user's id.
        File stored = new File(s.uploads, "headpic/usr/u1001");
        MineServer.waitFor(stored::isFile);
        // The bytes must match exactly, so the upload may not decode, scale or re-encode the file.
        assertArrayEquals(Files.readAllBytes(pic.toPath()), Files.readAllBytes(stored.toPath()));
        // The result is read only after the upload's dialog has closed.
        MineServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        a.finish();
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("refresh", false));
    }

    @Test
    public void aFailedUploadSaysSoAndAsksForNoRefresh() throws Exception {
        MineInfoActivity a = open("u1001");
        File empty = new File(s.uploads, "empty.png");
        // A zero-byte file makes the upload fail.
        Files.write(empty.toPath(), new byte[0]);
        pickHead(a, empty);
        MineServer.waitFor(() -> "头像上传失败，请重试。".equals(ShadowToast.getTextOfLatestToast()));
        a.finish();
        // The default here is true, so the check passes only if the activity set "refresh" to
        // false explicitly.
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("refresh", true));
        assertTrue(a.isFinishing());
    }
}
