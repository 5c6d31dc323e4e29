/*
 * Drives FeedbackActivity through taps against a MineServer started for each test. The tests
 * choose an app from a popup list, add pictures through the album option and the selector's
 * result, view and delete them in LookPicActivity, then submit. The server keeps each submission
 * as a directory under uploads/feedback holding a fields.json and the uploaded files, which
 * received lists. The add tile is the grid's last child, so pictures are read by index from the
 * front.
 */
package com.velnevik.icolleague2.cmp.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.cmp.mime.R;
import com.velnevik.icolleague2.cmp.mine.activity.FeedbackActivity;
import com.velnevik.icolleague2.cmp.mine.activity.LookPicActivity;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private MineServer s;
    private FeedbackActivity a;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        s = new MineServer().start();
        a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        grid = (GridView) a.findViewById(R.id.gridview);
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /**
     * Taps app_tv, waits for the popup to appear, then taps the popup list's row at index.
     */
    private void chooseApp(int index) throws Exception {
        Touches.tap(a.findViewById(R.id.app_tv));
        MineServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.listview);
        Touches.tap(list, list.getChildAt(index));
    }

    /**
     * Idles the main looper so the grid is current, then taps its last child, the add tile. It
     * chooses 相册选择 in the dialog and answers the selector intent with the file's path under
     * select_result.
     */
    private void addPicture(File pic) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Touches.tap(grid, grid.getChildAt(grid.getAdapter().getCount() - 1));
        Touches.tap(MineServer.dialogView("相册选择"));
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(pic.getPath()))));
    }

    /** The resource a tile shows (-1 for a loaded picture). */
    private int tile(int i) {
        // A bitmap loaded from a file has no resource id and reports -1. The default picture
        // resource means loading has not finished.
        return shadowOf(((android.widget.ImageView) grid.getChildAt(i).findViewById(R.id.mine_feedback_image_iv)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Writes five bytes, a PNG signature start followed by seed, so each test file has distinct
     * content to compare.
     */
    private File picture(String name, int seed) throws Exception {
        File f = new File(s.uploads, name);
        Files.write(f.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', (byte) seed});
        return f;
    }

    /**
     * listFiles returns null while the feedback directory does not exist yet, and that case is
     * mapped to an empty array.
     */
    private File[] received() {
        File dir = new File(s.uploads, "feedback");
        File[] all = dir.listFiles();
        return all == null ? new File[0] : all;
    }

    @Test
    public void textPictureAndAppReachTheServer() throws Exception {
        chooseApp(0);
        String appName = ((TextView) a.findViewById(R.id.app_tv)).getText().toString();
        // The first app is 公告, which is later sent as subAppCode oa.notice.
        assertEquals("公告", appName);

        // a picture picked, viewed and deleted is not sent; it showed beside the add tile
        addPicture(picture("first.png", 1));
        MineServer.waitFor(() -> tile(0) != R.drawable.mine_default_pic);
        assertEquals("[-1, " + R.drawable.mine_add_pic + "]", java.util.Arrays.toString(new int[]{tile(0), tile(1)}));
        Touches.tap(grid, grid.getChildAt(0));
        Intent look = shadowOf(a).getNextStartedActivity();
        assertEquals(LookPicActivity.class.getName(), look.getComponent().getClassName());
        LookPicActivity viewer = Robolectric.buildActivity(LookPicActivity.class, look).setup().get();
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.header_bar_tv_title)).getText().toString());
        // header_bar_btn_more deletes the shown picture. With the only one gone the viewer
        // finishes, and its result removes the picture from the grid, leaving just the add tile.
        Touches.tap(viewer.findViewById(R.id.header_bar_btn_more));
        assertTrue(viewer.isFinishing());
        shadowOf(a).receiveResult(look, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        assertEquals(1, grid.getAdapter().getCount());

        // two more picked show side by side, and both are sent
        File pic = picture("second.png", 2);
        addPicture(pic);
        File third = picture("third.png", 3);
        addPicture(third);
        MineServer.waitFor(() -> tile(1) != R.drawable.mine_default_pic);
        assertEquals("[-1, -1, " + R.drawable.mine_add_pic + "]", java.util.Arrays.toString(new int[]{tile(0), tile(1), tile(2)}));
        ((EditText) a.findViewById(R.id.opinion_et)).setText("  消息列表偶尔不刷新  ");
        Touches.tap(a.findViewById(R.id.submit_feedback_tv));
        // The success toast comes before the activity finishes.
        MineServer.waitFor(() -> "成功收到反馈，已通知管理员！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.isFinishing());

        File[] got = received();
        assertEquals(1, got.length);
        JsonObject fields = JsonParser.parseString(new String(Files.readAllBytes(new File(got[0], "fields.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("消息列表偶尔不刷新", fields.get("content").getAsString());
        assertEquals("oa.notice", fields.get("subAppCode").getAsString());
        assertEquals("ZHANGSAN", fields.get("userCode").getAsString());
        assertEquals("1.0", fields.get("appVersion").getAsString());
        File[] files = got[0].listFiles((d, n) -> !n.equals("fields.json"));
        assertEquals(2, files.length);
        // Sorting fixes the order of the two received files, and the assertions expect the second
        // picture's bytes first and the third's next.
        java.util.Arrays.sort(files);
        assertArrayEquals(Files.readAllBytes(pic.toPath()), Files.readAllBytes(files[0].toPath()));
        assertArrayEquals(Files.readAllBytes(third.toPath()), Files.readAllBytes(files[1].toPath()));
    }

    @Test
    public void aPictureDeletedInTheViewerGivesWayToTheNextOne() throws Exception {
        addPicture(picture("first.png", 1));
        File second = picture("second.png", 2);
        addPicture(second);
        // The looper is idled so the grid shows both pictures before its first tile is tapped.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Touches.tap(grid, grid.getChildAt(0));
        Intent look = shadowOf(a).getNextStartedActivity();
        LookPicActivity viewer = Robolectric.buildActivity(LookPicActivity.class, look).setup().get();
        TextView title = (TextView) viewer.findViewById(R.id.header_bar_tv_title);
        assertEquals("1/2", title.getText().toString());

        // Deleting the first of two pictures keeps the viewer open. Its title drops to 1/1, and
        // the pager then shows the second picture, whose photo argument's sourcePath is that file.
        Touches.tap(viewer.findViewById(R.id.header_bar_btn_more));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("1/1", title.getText().toString());
        android.support.v4.app.Fragment shown = viewer.getSupportFragmentManager().findFragmentById(R.id.viewpager);
        assertEquals(second.getPath(), ((com.velnevik.icolleague2.cmp.mine.bean.PhotoBean) shown.getArguments().getSerializable("photo")).sourcePath);
    }

    @Test
    public void withoutAnAppOrWithoutTextNothingIsKept() throws Exception {
        // With no app chosen, submitting stops at a toast and no dialog is shown.
        Touches.tap(a.findViewById(R.id.submit_feedback_tv));
        assertEquals("请选择应用", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // With an app chosen but no text, a dialog shows and closes. The activity stays open and
        // nothing reaches the server.
        chooseApp(1);
        Touches.tap(a.findViewById(R.id.submit_feedback_tv));
        MineServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
        assertEquals(0, received().length);
    }
}
