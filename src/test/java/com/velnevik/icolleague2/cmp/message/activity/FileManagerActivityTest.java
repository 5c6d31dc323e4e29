package com.velnevik.icolleague2.cmp.message.activity;

import static com.velnevik.icolleague2.Touches.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.velnevik.icolleague2.cmp.message.service.core.ChatTestServer;
import com.velnevik.icolleague2.cmp.message.service.request.ChatSayRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachDBUtil;
import com.velnevik.icolleague2.message.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The file picker: the files received in chats (最近 → 全部), the device's media with their dates (影音), picture folders (图片), each range's pages. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

    private ChatTestServer chat;
    private HttpServer http;
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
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

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    @Test
    public void recentListsAFileReceivedInAChat() throws Exception {
        chat.login("ZHANGSAN", "123456");
        // Li Si sends a file to the group from his phone: uploaded, then said with its attachment id
        RequestBody file = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("type", "5")
                .addFormDataPart("file", URLEncoder.encode("周报.txt", "UTF-8"),
                        RequestBody.create(MediaType.parse("application/octet-stream"), "本周完成：文件列表")).build();
        // Uploads the file as a multipart form with a URL-encoded file name. The answer's data
        // field is the attachment id.
        String answer = new OkHttpClient().newCall(new Request.Builder().post(file)
                .url("http://127.0.0.1:" + http.getAddress().getPort() + "/icolleague-web/file/upload").build()).execute().body().string();
        String attachId = JsonParser.parseString(answer).getAsJsonObject().get("data").getAsString();
        // u1002 then says the attachment in c2001. The wait ends once the local attachment table
        // holds a row with that id.
        chat.server.act("u1002", ChatSayRequestTool.buildAttachRequestMessage("c2001", "t1", attachId, ""));
        ChatTestServer.waitFor(() -> !TextUtils.isEmpty(AttachDBUtil.getInstance().queryAttachById(attachId).getAttachId()), 10000);

        ChatActivity a = open(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("chatId", "c2001").putExtra("isChatRoomExist", true));
        ChatPictureTest.more(a, "文件");
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(FileManagerActivity.class.getName(), picker.getComponent().getClassName());
        FileManagerActivity files = open(FileManagerActivity.class, picker);
        ExpandableListView list = (ExpandableListView) files.findViewById(R.id.file_list_lv);
        // At first only the 全部 group row is laid out. Tapping it adds one child row, the received
        // file, giving two.
        ChatTestServer.waitFor(() -> list.getChildCount() == 1, 10000);
        assertEquals("全部", ((TextView) list.getChildAt(0).findViewById(R.id.file_group_title)).getText().toString());
        tap(list, list.getChildAt(0));
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("周报.txt", ((TextView) row.findViewById(R.id.file_title)).getText().toString());
        // the text file's icon
        assertEquals(R.drawable.file_txt, shadowOf(((ImageView) row.findViewById(R.id.file_ico)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aVideoTakenTodayShowsTodaysDate() throws Exception {
        final long now = System.currentTimeMillis();
        mediaStore(now, "/sdcard/DCIM/Camera/VID_1.mp4");
        FileManagerActivity files = open(FileManagerActivity.class, new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class));
        ExpandableListView list = page(files, "影音");
        int at = expand(list, "视频");
        // The store gives the date in seconds. The row's first ten characters must be today's date
        // in yyyy-MM-dd form.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(now));
        assertEquals(today, ((TextView) list.getChildAt(at + 1).findViewById(R.id.file_date)).getText().toString().substring(0, 10));
    }

    @Test
    public void picturesOfASecondFolderOpenAndOneTickedThereIsSent() throws Exception {
        // Two pictures in different folders; the test expects one group per parent directory,
        // named Camera and Screenshots.
        File camera = picture("DCIM/Camera/IMG_1.png");
        File screenshot = picture("Pictures/Screenshots/SHOT_1.png");
        mediaStore(System.currentTimeMillis(), camera.getPath(), screenshot.getPath());
        chat.login("ZHANGSAN", "123456");
        ChatActivity a = open(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("chatId", "c2001").putExtra("isChatRoomExist", true));
        ChatPictureTest.more(a, "文件");
        Intent picker = shadowOf(a).getNextStartedActivity();
        FileManagerActivity files = open(FileManagerActivity.class, picker);
        ExpandableListView list = page(files, "图片");
        expand(list, "Camera");
        // Camera is opened first, which pushes Screenshots down. expand finds Screenshots at its
        // new position, and its picture grid is the next child.
        int at = expand(list, "Screenshots");
        GridView pictures = (GridView) list.getChildAt(at + 1);
        assertEquals(1, pictures.getChildCount());
        tap(pictures, pictures.getChildAt(0));
        tap(files.findViewById(R.id.send_btn));
        Intent picked = shadowOf(files).getResultIntent();
        // The result lists only the ticked screenshot's path.
        assertEquals(Arrays.asList(screenshot.getPath()), picked.getStringArrayListExtra(FileManagerActivity.EXTRA_RESULT));
        // The chat screen gets the result by hand and must send the picture as one say.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, picked);
        ChatTestServer.waitFor(() -> chat.count("say u1001 c2001") == 1, 10000);
    }

    @Test
    public void theLocalRangeListsItsOwnFilesAndRecentKeepsItsPages() throws Exception {
        mediaStore(System.currentTimeMillis(), "/sdcard/Documents/方案.docx", "/sdcard/DCIM/Camera/VID_1.mp4", "/sdcard/DCIM/Camera/IMG_1.png");
        FileManagerActivity files = open(FileManagerActivity.class, new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class));
        // Expected group titles for each tab. The same lists must appear under the local range and
        // again after switching back to recent.
        List<String> documents = Arrays.asList("Word", "Excel", "Power Point", "PDF");
        List<String> media = Arrays.asList("视频", "音乐");
        List<String> pictures = Arrays.asList("Camera");
        assertEquals(media, titles(page(files, "影音")));
        // Switches to the local range; the recent range is tapped again below.
        tap(files.findViewById(R.id.local_rbtn));
        assertEquals(documents, titles(page(files, "文档")));
        assertEquals(media, titles(page(files, "影音")));
        assertEquals(pictures, titles(page(files, "图片")));
        tap(files.findViewById(R.id.recent_rbtn));
        assertEquals(Arrays.asList("全部"), titles(page(files, "全部")));
        assertEquals(documents, titles(page(files, "文档")));
        assertEquals(media, titles(page(files, "影音")));
        assertEquals(pictures, titles(page(files, "图片")));
    }

    /** A small picture file in the app's storage. */
    private static File picture(String path) throws Exception {
        // Creates the folder path under the app's files directory, so the parent folder's name can
        // act as the group.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The device's media store holding these files, made now (its dates in seconds), each under the kind of its extension. */
    private static void mediaStore(final long now, final String... paths) {
        new DeviceMediaStore() {
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // The cursor has exactly the columns the caller projects, so whatever the screen
                // queries is answered.
                MatrixCursor c = new MatrixCursor(projection);
                for (String path : paths) {
                    String name = new File(path).getName();
                    String ext = name.substring(name.lastIndexOf('.') + 1);
                    String kind = ext.equals("mp4") ? "video" : ext.equals("png") ? "images" : "file";
                    if (!kind.equals(uri.getPathSegments().get(1))) {
                        continue;
                    }
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        String col = projection[i];
                        // date_ columns get now in seconds, _data the path, _size "2048", _id 1,
                        // title the name without its extension (VID_1.mp4 gives VID_1), and any
                        // other column the full file name.
                        row[i] = col.startsWith("date_") ? now / 1000 : col.equals("_data") ? path : col.equals("_size") ? "2048"
                                : col.equals("_id") ? 1 : col.equals("title") ? name.substring(0, name.lastIndexOf('.')) : name;
                    }
                    c.addRow(row);
                }
                return c;
            }
        }.register();
    }

    /** Taps a tab and returns its page's list once its groups show (the files load in the background). */
    private static ExpandableListView page(FileManagerActivity files, String tab) throws Exception {
        // The tab strip's first child holds the tab views, and every tab whose text matches is
        // tapped.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) files.findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tab.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                tap(tabs.getChildAt(i));
            }
        }
        ViewPager pager = (ViewPager) files.findViewById(R.id.pager);
        ExpandableListView[] list = new ExpandableListView[1];
        ChatTestServer.waitFor(() -> {
            ShadowLooper.idleMainLooper();
            for (int p = 0; p < pager.getChildCount(); p++) {
                // The page on screen is the child whose left edge equals the current item times
                // the pager width; for example, item 2 at width 360 is the child at left 720.
                if (pager.getChildAt(p).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                    list[0] = (ExpandableListView) pager.getChildAt(p).findViewById(R.id.file_list_lv);
                }
            }
            // Keeps polling until that page's list has at least one laid-out row.
            return list[0] != null && list[0].getChildCount() > 0;
        }, 10000);
        return list[0];
    }

    /** The titles of the groups a page lists. */
    private static List<String> titles(ExpandableListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.file_group_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** Taps a group of the page open and returns its place; its files follow it. */
    private static int expand(ExpandableListView list, String group) {
        // Only laid-out rows are searched, and if titles repeat the last match wins.
        int at = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.file_group_title);
            if (title != null && group.equals(title.getText().toString())) {
                at = i;
            }
        }
        tap(list, list.getChildAt(at));
        // Runs the looper so the opened group's children are laid out before callers read them at
        // at + 1.
        ShadowLooper.idleMainLooper();
        return at;
    }
}
