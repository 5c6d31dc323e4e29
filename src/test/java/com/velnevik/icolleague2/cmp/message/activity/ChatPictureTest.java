/*
 * Runs the chat's picture paths with native graphics at a fixed screen size, so bitmaps are really
 * encoded, decoded and drawn. A loopback HttpServer on a free port is handed to the
 * ChatTestServer. Both are stopped after each test, together with every activity still open. One
 * test fills a fake media store with three generated PNGs, ticks two in the gallery picker, and
 * waits for two sends to reach the server. The other sends a picture as one user, then, as the
 * other user, waits until its bubble draws the picture's colour; screenshot saves PNGs of both
 * screens.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import static com.velnevik.icolleague2.Touches.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.velnevik.icolleague2.cmp.message.service.core.ChatTestServer;
import com.velnevik.icolleague2.message.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** Pictures in the chat under the start command's settings (native graphics): the gallery picker, a received picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatPictureTest {

    private ChatTestServer chat;
    private HttpServer http;
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        chat = ChatTestServer.startForScreens(http);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        http.stop(0);
        chat.stop();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        // Unlike ChatActivityTest's open, this runs pending main-looper work before returning the
        // activity.
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    private ChatActivity openRoom(String chatId) {
        return open(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("chatId", chatId).putExtra("isChatRoomExist", true));
    }

    private static File picture(String name, int colour) throws Exception {
        // Each picture is a solid 64 by 48 colour written as PNG into the app's external Pictures
        // directory, so any pixel of it identifies it later.
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures"), name);
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (OutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static void screenshot(Activity a, String name) throws Exception {
        View decor = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Writes into the parent of the system temp directory under the given name, overwriting
        // any file already there.
        try (OutputStream os = new FileOutputStream(new File(new File(System.getProperty("java.io.tmpdir")).getParentFile(), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    /** Taps the chat's "more" button, then the panel's entry. */
    static void more(ChatActivity a, String title) {
        // Opens the more panel, then compares the title with the adapter item at each laid-out
        // position and taps the matching cell. It throws if no item matches.
        tap(a.findViewById(R.id.chat_more_btn));
        GridView grid = (GridView) a.findViewById(R.id.chat_more_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (title.equals(grid.getAdapter().getItem(i))) {
                tap(grid.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no " + title);
    }

    @Test
    public void thePickerListsTheDevicesPicturesAndSendsTwo() throws Exception {
        final String[] device = {picture("red.png", Color.RED).getPath(), picture("green.png", Color.GREEN).getPath(),
                picture("blue.png", Color.BLUE).getPath()};
        // the device's media store
        new DeviceMediaStore() {
            // Answers every query with the three paths in the DATA column, whatever URI,
            // projection or selection it is given.
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                for (String path : device) {
                    c.addRow(new Object[]{path});
                }
                return c;
            }
        }.register();
        chat.login("ZHANGSAN", "123456");
        ChatActivity a = openRoom("c2001");
        more(a, "图片");
        Intent pick = shadowOf(a).getNextStartedActivity();
        MultiImageSelectorActivity picker = open(MultiImageSelectorActivity.class, pick);
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // In the picker's root view, child 1 is the picture grid and child 0 is the bar that holds
        // the done button.
        GridView grid = (GridView) root.getChildAt(1);
        assertEquals(3, grid.getChildCount());
        // The first cell has decoded a bitmap thumbnail from its file.
        assertTrue(((ImageView) grid.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        tap(grid.getChildAt(0));
        tap(grid.getChildAt(2));
        screenshot(picker, "picture-picker.png");
        Button done = (Button) ((ViewGroup) root.getChildAt(0)).getChildAt(1);
        // The done button counts ticked pictures against the limit: two of nine.
        assertEquals("完成(2/9)", done.getText().toString());
        tap(done);
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed to the chat screen by hand, as the return
        // from the picker.
        shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Each chosen picture goes out as its own message, so there are two says.
        ChatTestServer.waitFor(() -> chat.count("say u1001 c2001") == 2, 10000);
    }

    @Test
    public void aPictureSentByAnotherUserDrawsInTheChat() throws Exception {
        chat.login("LISI", "123456");
        ChatActivity b = openRoom("c2001");
        ArrayList<String> sent = new ArrayList<String>();
        sent.add(picture("sunset.png", Color.rgb(0xff, 0x88, 0x00)).getPath());
        more(b, "图片");
        // Skips the picker: the chat screen gets an OK result listing the one path under the
        // picker's EXTRA_RESULT key.
        shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, sent));
        ChatTestServer.waitFor(() -> chat.count("say u1002 c2001") == 1, 10000);
        // The sender's screens are destroyed and the list cleared here, so tearDown does not
        // destroy them a second time.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        opened.clear();
        chat.logout();

        chat.login("ZHANGSAN", "123456");
        ChatActivity a = openRoom("c2001");
        ListView list = (ListView) a.findViewById(R.id.msg_listView);
        // the picture is fetched from the server and drawn in its bubble
        ChatTestServer.waitFor(() -> {
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView v = (ImageView) list.getChildAt(i).findViewById(R.id.image);
                if (v != null && v.isShown() && v.getDrawable() instanceof BitmapDrawable) {
                    Bitmap drawn = ((BitmapDrawable) v.getDrawable()).getBitmap();
                    // The decoded bitmap's centre pixel must equal the sent colour rgb(0xff, 0x88,
                    // 0x00). The first shown image that holds a bitmap decides each try.
                    return drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2) == Color.rgb(0xff, 0x88, 0x00);
                }
            }
            return false;
        }, 10000);
        screenshot(a, "picture-chat.png");
    }
}
