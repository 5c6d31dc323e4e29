package com.velnevik.icolleague2.cmp.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.cmp.mime.R;
import com.velnevik.icolleague2.cmp.mine.activity.MineInfoActivity;
import com.velnevik.icolleague2.cmp.mine.service.response.ContactDetailNewBean;
import com.velnevik.icolleague2.common.MainActivity;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.ui.pattern.LockCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    /**
     * Started anew for each test; tests read its data tree and its uploads folder.
     */
    private MineServer s;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        s = new MineServer().start();
        // Set before the activity is built, so whatever MainActivity reads while it is created
        // already sees this session.
        CacheUtil.getInstance().setSession("session-u1001");
        // ConfigUtil is a singleton that outlives a single test in the same JVM, so its activity
        // set is emptied before a new MainActivity is created.
        ConfigUtil.getInst().activitySet.clear();
        // setup() takes the activity through create, start and resume, so its views exist before
        // the next line.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Done for every test, since each one reads or taps views that belong to the left menu.
        main.showLeftMenu(); // the user opens the left menu
    }

    @After
    public void tearDown() {
        s.stop();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Edits the "mine.update" object inside the same StubData that MineServer gave to the routes,
     * so the next update request sees the new values; with force true the app offers only an exit.
     */
    private void offerVersion(String version, boolean force) {
        s.data.root().getAsJsonObject("mine").getAsJsonObject("update").addProperty("appVersion", version);
        s.data.root().getAsJsonObject("mine").getAsJsonObject("update").addProperty("forceUpdate", force);
    }

    /**
     * Reads pixel (0,0) only when the drawable is a bitmap and otherwise returns 0, which is
     * transparent and never equal to Color.RED, so a wait on red keeps polling until a real bitmap
     * is shown.
     */
    private static int headColor(ImageView head) {
        Drawable d = head.getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
    }

    @Test
    public void theLeftMenuShowsTheUserAndAHeadPictureChangedInTheProfile() throws Exception {
        // The name comes from the server, so the test polls until it is shown before it reads the
        // account field.
        MineServer.waitFor(() -> "Zhang San".equals(text(R.id.mine_name)));
        assertEquals("ZHANGSAN", text(R.id.mine_num));

        Touches.tap(main.findViewById(R.id.mine_self_layout));
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(MineInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("u1001", ((ContactDetailNewBean.DataEntity) info.getSerializableExtra("USER_INFO")).userId);
        // Builds the profile screen from the very intent the menu started, so the department is
        // read from the passed USER_INFO.
        MineInfoActivity profile = Robolectric.buildActivity(MineInfoActivity.class, info).setup().get();
        assertEquals("R&D", ((TextView) profile.findViewById(R.id.mine_info_dept_tv)).getText().toString());

        File pic = new File(s.uploads, "red.png");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // eraseColor fills all 64 pixels, so pixel (0,0) is red however the picture is later
        // scaled or cropped.
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(pic)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Touches.tap(profile.findViewById(R.id.mine_info_head_iv));
        Intent pick = shadowOf(profile).getNextStartedActivity();
        // Hands the picker's answer straight back as a one-item "select_result" list holding the
        // file's path, as if the user had chosen it.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(pic.getPath()))));
        // The latest dialog stays open while the picture is handled; the test waits until it
        // closes before it reads the result.
        MineServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        profile.finish();
        // The profile's result intent is sent back to the menu as the answer to the "info"
        // request, which is what makes the menu load the head picture again.
        shadowOf(main).receiveResult(info, Activity.RESULT_OK, shadowOf(profile).getResultIntent());
        ImageView head = (ImageView) main.findViewById(R.id.mine_head_img);
        MineServer.waitFor(() -> headColor(head) == Color.RED);
    }

    @Test
    public void clearingTheCacheEmptiesItsFolders() throws Exception {
        File temp = new File(FileUtil.getImageTempPath(), "photo.jpg");
        // Writes 1536 × 1024 = 1,572,864 zero bytes (1.5 MiB), so the size shown cannot round down
        // to "0.00M".
        Files.write(temp.toPath(), new byte[1536 * 1024]);
        // The cache size is read again on resume, so pausing and resuming picks up the new file.
        controller.pause().resume();
        assertNotEquals("0.00M", text(R.id.mine_cache_tv));
        Touches.tap(main.findViewById(R.id.mine_clear_layout));
        Touches.tap(MineServer.dialogView("确定"));
        // Clearing finishes off the main thread, so the label is polled until it reads zero; the
        // file itself must then be gone.
        MineServer.waitFor(() -> "0.00M".equals(text(R.id.mine_cache_tv)));
        assertFalse(temp.exists());
    }

    @Test
    public void logoutClearsTheStoredLoginAndOpensTheLoginScreen() throws Exception {
        // A lock user is stored first so that logout can be shown to clear it along with the user
        // name.
        LockCache.saveLockUserId("u1001", main);
        Touches.tap(main.findViewById(R.id.mine_logout_tv));
        Touches.tap(MineServer.dialogView("确认"));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals("com.velnevik.icolleague2.icinit.activity.LoginActivity", login.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", CacheUtil.getInstance().getUserName());
        assertEquals("", LockCache.getLockUserId(main));
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
        offerVersion("1.1", false);
        Touches.tap(main.findViewById(R.id.mine_update_layout));
        // A newer, non-forced version changes the version label and shows a dialog that offers
        // both "later" and "update now".
        MineServer.waitFor(() -> "新版本：1.1".equals(text(R.id.mine_curr_version)));
        assertNotNull(MineServer.dialogView("以后再说"));
        Touches.tap(MineServer.dialogView("马上更新"));
        // The install intent is started from the application context, not from the activity, so
        // the wait peeks at the Application's started activities without taking the intent off the
        // queue.
        MineServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(new File(FileUtil.DIRPATH_FILE, "icolleague_new_version.apk"), apk);
        // The download is opened as a zip whose version.txt must hold "1.1", which ties the saved
        // file to the version the server offered.
        try (ZipFile zip = new ZipFile(apk)) {
            assertEquals("1.1", new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes()));
        }
    }

    @Test
    public void aForcedUpdateCannotBeWavedAway() throws Exception {
        offerVersion("2.0", true);
        Touches.tap(main.findViewById(R.id.mine_update_layout));
        MineServer.waitFor(() -> MineServer.dialogView("退出") != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both a BACK key event and onBackPressed are sent; the forced dialog must stay open after
        // each of them.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        Touches.tap(MineServer.dialogView("退出"));
        // The only way out of the forced dialog is its exit button, which finishes the main
        // activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void theSameVersionSaysItIsCurrent() throws Exception {
        // With no offerVersion the server answers with its data's own version, so the test expects
        // the "already latest" dialog and an empty version label.
        Touches.tap(main.findViewById(R.id.mine_update_layout));
        MineServer.waitFor(() -> MineServer.dialogView("当前已是最新版本") != null);
        assertEquals("", text(R.id.mine_curr_version));
    }
}
