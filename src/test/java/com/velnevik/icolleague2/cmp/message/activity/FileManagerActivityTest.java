package com.velnevik.icolleague2.cmp.message.activity;

import static com.velnevik.icolleague2.Touches.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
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

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The file picker: the files received in chats (最近 → 全部) and the device's media with their dates (影音). */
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
        String answer = new OkHttpClient().newCall(new Request.Builder().post(file)
                .url("http://127.0.0.1:" + http.getAddress().getPort() + "/icolleague-web/file/upload").build()).execute().body().string();
        String attachId = JsonParser.parseString(answer).getAsJsonObject().get("data").getAsString();
        chat.server.act("u1002", ChatSayRequestTool.buildAttachRequestMessage("c2001", "t1", attachId, ""));
        ChatTestServer.waitFor(() -> !TextUtils.isEmpty(AttachDBUtil.getInstance().queryAttachById(attachId).getAttachId()), 10000);

        ChatActivity a = open(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("chatId", "c2001").putExtra("isChatRoomExist", true));
        tap(a.findViewById(R.id.chat_more_btn));
        GridView more = (GridView) a.findViewById(R.id.chat_more_grid);
        for (int i = 0; i < more.getChildCount(); i++) {
            if ("文件".equals(more.getAdapter().getItem(i))) {
                tap(more, more.getChildAt(i));
            }
        }
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(FileManagerActivity.class.getName(), picker.getComponent().getClassName());
        FileManagerActivity files = open(FileManagerActivity.class, picker);
        ExpandableListView list = (ExpandableListView) files.findViewById(R.id.file_list_lv);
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
        // the device's media store: a video the camera took now (its dates in seconds)
        final long now = System.currentTimeMillis();
        new DeviceMediaStore() {
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(projection);
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String col = projection[i];
                    row[i] = col.startsWith("date_") ? now / 1000 : col.equals("_data") ? "/sdcard/DCIM/Camera/VID_1.mp4"
                            : col.equals("_size") ? "2048" : col.equals("_id") ? 1 : "VID_1";
                }
                c.addRow(row);
                return c;
            }
        }.register();
        FileManagerActivity files = open(FileManagerActivity.class, new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class));
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(now));
        assertEquals(today, dateShown(files, "影音", "视频").substring(0, 10));
    }

    /** Taps a tab, then a group of its list, and reads the date of the group's first file. */
    private static String dateShown(FileManagerActivity files, String tab, String group) throws Exception {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) files.findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tab.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                tap(tabs.getChildAt(i));
            }
        }
        ViewPager pager = (ViewPager) files.findViewById(R.id.pager);
        ExpandableListView[] list = new ExpandableListView[1];
        int[] at = {-1};
        // the page's files load in the background
        ChatTestServer.waitFor(() -> {
            ShadowLooper.idleMainLooper();
            for (int p = 0; p < pager.getChildCount(); p++) {
                if (pager.getChildAt(p).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                    list[0] = (ExpandableListView) pager.getChildAt(p).findViewById(R.id.file_list_lv);
                    for (int i = 0; i < list[0].getChildCount(); i++) {
                        if (group.equals(((TextView) list[0].getChildAt(i).findViewById(R.id.file_group_title)).getText().toString())) {
                            at[0] = i;
                        }
                    }
                }
            }
            return at[0] >= 0;
        }, 10000);
        tap(list[0], list[0].getChildAt(at[0]));
        ShadowLooper.idleMainLooper();
        return ((TextView) list[0].getChildAt(at[0] + 1).findViewById(R.id.file_date)).getText().toString();
    }
}
