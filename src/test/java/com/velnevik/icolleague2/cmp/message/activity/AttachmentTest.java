/*
 * Drives the chat screens end to end with Robolectric, against a ChatTestServer mounted on a
 * loopback HttpServer. One user sends a picture, a file, a voice clip or a video from
 * ChatActivity, and the test waits until the server log counts the matching "say" lines. It then
 * logs out and logs in as the other user, who opens the item. Every ChatActivity built by openRoom
 * is kept in opened, so closeAll can pause, stop and destroy it before a logout and again in
 * tearDown. Helpers drive the "more" panel, find the row holding a visible view of a given id, and
 * read the id of the last chat created from the server log.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.cmp.message.controller.impl.ICMessageController;
import com.velnevik.icolleague2.cmp.message.service.core.ChatTestServer;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.core.QueueContext;
import com.velnevik.icolleague2.cmp.message.service.request.CreatePrivateChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.FilePathUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** Pictures and files sent from the chat screen's "more" panel, uploaded over HTTP and opened by the other user. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {

    private ChatTestServer chat;
    private HttpServer http;
    /**
     * Controllers to tear down. The video player's controller is added as well, so closeAll covers
     * it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free loopback port. The HttpServer is handed to
        // ChatTestServer.startForScreens, and both servers are stopped in tearDown after the
        // activities are closed.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        chat = ChatTestServer.startForScreens(http);
    }

    @After
    public void tearDown() throws Exception {
        closeAll();
        http.stop(0);
        chat.stop();
    }

    /**
     * Clearing the list after destroying lets a test call closeAll midway and tearDown call it
     * again without destroying a controller twice.
     */
    private void closeAll() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        opened.clear();
    }

    /**
     * Both extras are set for every room opened here, and setup takes the activity through create,
     * start and resume before it is returned.
     */
    private ChatActivity openRoom(String chatId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("isChatRoomExist", true);
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Picks an entry of the chat's "more" panel and hands back what the picker returns. */
    private void more(ChatActivity a, String title, Intent result) {
        Touches.tap(a.findViewById(R.id.chat_more_btn));
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) a.findViewById(R.id.chat_more_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Entries are matched by their adapter item equalling the title, so the title must be
            // the panel's exact label, such as 图片 or 文件.
            if (title.equals(grid.getAdapter().getItem(i))) {
                Touches.tap(grid, grid.getChildAt(i));
                // Tapping the entry starts a picker. Instead of running it, the test hands result
                // straight back as an OK result for that intent.
                Intent picker = shadowOf(a).getNextStartedActivity();
                shadowOf(a).receiveResult(picker, Activity.RESULT_OK, result);
                return;
            }
        }
        // Reached only when no adapter item equals the title.
        throw new AssertionError("no " + title);
    }

    private static View row(ChatActivity a, int viewId) {
        // Idling first runs pending main-thread work, so a bubble added by a send is among the
        // list's children before they are scanned.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) a.findViewById(R.id.msg_listView);
        // Only the list's current child views are searched, and the first child whose view of that
        // id is VISIBLE wins. The whole row is returned, so callers can look up content_layout or
        // other views inside it.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(viewId);
            if (v != null && v.getVisibility() == View.VISIBLE) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no bubble");
    }

    /**
     * Keeps the third space-separated token of the last line starting with "createchat ". For
     * example "createchat a b" yields "b". With no such line it returns "none", which matches no
     * say line.
     */
    private String lastCreated() {
        String id = "none";
        for (String line : chat.server.store().log()) {
            if (line.startsWith("createchat ")) {
                id = line.split(" ")[2];
            }
        }
        return id;
    }

    @Test
    public void aPictureAndAFileReachTheOtherUserWhoOpensThem() throws Exception {
        // A real 64 by 48 PNG is written, so the path handed to the chat points at a decodable
        // image.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "holiday.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        File report = new File(RuntimeEnvironment.getApplication().getFilesDir(), "周报.txt");
        // The bytes are kept to compare with the file the other user downloads.
        byte[] reportBytes = "本周完成：聊天页面\n下周计划：附件".getBytes(StandardCharsets.UTF_8);
        Files.write(report.toPath(), reportBytes);

        chat.login("ZHANGSAN", "123456");
        ChatActivity a = openRoom("c2001");
        ArrayList<String> pictures = new ArrayList<String>();
        pictures.add(picture.getPath());
        more(a, "图片", new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, pictures));
        // Each sent message appears as a say line for sender u1001 and chat c2001, so the count
        // tells when the picture has gone out.
        ChatTestServer.waitFor(() -> chat.count("say u1001 c2001") == 1, 10000);
        // long press on the picture: forward it to Li Si, who has no private chat with Zhang San yet
        View pictureRow = row(a, R.id.image);
        pictureRow.findViewById(R.id.content_layout).performLongClick();
        // The long press opens a popup whose first child is the forward entry.
        ViewGroup bar = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("转发", ((TextView) bar.getChildAt(0)).getText().toString());
        Touches.tap(bar.getChildAt(0));
        Intent transmit = shadowOf(a).getNextStartedActivity();
        // The transmit picker's answer is faked as user u1002 with CHATTYPE 1.
        shadowOf(a).receiveResult(transmit, Activity.RESULT_OK, new Intent().putExtra("CHATID", "u1002").putExtra("CHATTYPE", 1));
        // lastCreated is evaluated again on every poll, so it picks up the new chat once its
        // createchat line is logged.
        ChatTestServer.waitFor(() -> chat.count("say u1001 " + lastCreated()) == 1, 10000);
        ArrayList<String> files = new ArrayList<String>();
        files.add(report.getPath());
        more(a, "文件", new Intent().putStringArrayListExtra(FileManagerActivity.EXTRA_RESULT, files));
        // A count of 2 in c2001 means the picture and now the file; the forwarded copy went to the
        // newly created chat instead.
        ChatTestServer.waitFor(() -> chat.count("say u1001 c2001") == 2, 10000);
        assertEquals("周报.txt", ((TextView) row(a, R.id.file_layout).findViewById(R.id.file_name)).getText().toString());
        // Handing over to the second user goes in this order: close the screens, wait for the
        // first request queue to drain, pause, log out, then wait for the network to be connected
        // before logging in as LISI.
        closeAll();
        ChatTestServer.waitFor(() -> QueueContext.getInstance().getFirstRequestQueue().isEmpty(), 10000);
        Thread.sleep(600);
        ICMessageController.getInstance(RuntimeEnvironment.getApplication()).logoutIC(RuntimeEnvironment.getApplication());
        ChatTestServer.waitFor(() -> NetWork.getInstance().isConnected(), 10000);

        chat.login("LISI", "123456");
        // Opening the room only after both messages are in LISI's local database means their rows
        // exist when the list is built.
        ChatTestServer.waitFor(() -> MessageDBUtil.getInstance().queryMessagesByChatId("c2001").size() == 2, 10000);
        ChatActivity b = openRoom("c2001");
        // the picture opens in the viewer
        Touches.tap(row(b, R.id.image).findViewById(R.id.content_layout));
        Intent viewer = shadowOf(b).getNextStartedActivity();
        assertEquals(ScanPhotoActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets one image url, and its indicator then reads 1/1.
        assertEquals(1, viewer.getStringArrayListExtra("image_urls").size());
        ScanPhotoActivity scan = Robolectric.buildActivity(ScanPhotoActivity.class, viewer).setup().get();
        assertEquals("1/1", ((TextView) scan.findViewById(R.id.indicator)).getText().toString());
        // a chat created elsewhere while the viewer is open is not sent the picture
        ChatTestServer.request(CreatePrivateChatRequestTool.buildCreatePrivateChatRequestMessage("elsewhere", "u1003"), IcolleagueProtocol.MSG.CreateChat_Response);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // The sleep and idle give any stray forward time to be sent before checking that u1002
        // said nothing in the new chat.
        assertEquals(0, chat.count("say u1002 " + lastCreated()));

        // the file is downloaded as it was sent, then opened
        View fileRow = row(b, R.id.file_layout);
        assertEquals("周报.txt", ((TextView) fileRow.findViewById(R.id.file_name)).getText().toString());
        Touches.tap(fileRow.findViewById(R.id.content_layout));
        // The expected download path is FilePathUtil's file path plus the original name.
        File received = new File(FilePathUtil.getInstance().getFilePath(), "周报.txt");
        // Success is shown by an ACTION_VIEW start. peek leaves the intent in place, so repeated
        // polls do not consume it.
        ChatTestServer.waitFor(() -> {
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return open != null && Intent.ACTION_VIEW.equals(open.getAction());
        }, 10000);
        assertArrayEquals(reportBytes, Files.readAllBytes(received.toPath()));
    }

    @Test
    public void aFileThatCannotBeDownloadedSaysSoAndClosesTheScreen() throws Exception {
        chat.login("ZHANGSAN", "123456");
        // A message built by hand whose attachment id a-lost no upload in this test produced, so
        // its download has nothing to fetch.
        MessageUiVo lost = new MessageUiVo();
        lost.setChatId("c2001");
        lost.setMessageId("m-lost");
        lost.setAttachId("a-lost");
        lost.setFileName("丢失.txt");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDownloadActivity.class).putExtra("messageUiVo", lost);
        FileDownloadActivity a = Robolectric.buildActivity(FileDownloadActivity.class, intent).setup().get();
        // The screen must finish itself, and only then is the latest toast checked for the failure
        // text.
        ChatTestServer.waitFor(a::isFinishing, 10000);
        assertEquals("下载文件失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVoiceClipIsRecordedByHoldingTheButtonAndPlayedByTheOtherUser() throws Exception {
        // the microphone hears a 500 Hz tone for one and a half seconds
        final int samples = 12000;
        // Counts the samples handed out so far; it is an array so the anonymous source can update
        // it.
        final int[] heard = new int[1];
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Hands out at most what remains of the 12000 samples and then 0. At 8000 samples
                // per second that is exactly 1.5 seconds of sound.
                int n = Math.min(size, samples - heard[0]);
                for (int i = 0; i < n; i++) {
                    // Sample k is 8000·sin(2π·500·k/8000): a 500 Hz tone at an 8000 Hz rate, one
                    // cycle every 16 samples, at about a quarter of full 16-bit scale.
                    buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 500 * heard[0]++ / 8000.0));
                }
                return n;
            }
        });
        try {
            chat.login("ZHANGSAN", "123456");
            ChatActivity a = openRoom("c2001");
            Touches.tap(a.findViewById(R.id.chat_voice_mode_btn));
            View talk = a.findViewById(R.id.chat_voice_btn);
            assertEquals(View.VISIBLE, talk.getVisibility());
            long t = android.os.SystemClock.uptimeMillis();
            // Holding the talk button starts with ACTION_DOWN; idling 400 ms lets the recording
            // hint appear.
            talk.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
            ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertEquals(View.VISIBLE, a.findViewById(R.id.voice_rcd_hint_rcding).getVisibility());
            // Once every sample has been read, the 1.6 s sleep keeps the button held past the clip
            // before the ACTION_UP at t+1600.
            ChatTestServer.waitFor(() -> heard[0] == samples, 10000);
            Thread.sleep(1600);
            talk.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1600, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
            ShadowLooper.idleMainLooper();
            assertEquals(View.GONE, a.findViewById(R.id.void_rcd_hint_window).getVisibility());
            ChatTestServer.waitFor(() -> chat.count("say u1001 c2001") == 1, 10000);
            assertEquals("1\"", ((TextView) row(a, R.id.voice).findViewById(R.id.tv_time)).getText().toString());
        } finally {
            // The finally clears the source even if an assertion fails, so later tests hear no
            // tone.
            ShadowAudioRecord.clearSource();
        }
        // The same handover to the second user as in the first test.
        closeAll();
        ChatTestServer.waitFor(() -> QueueContext.getInstance().getFirstRequestQueue().isEmpty(), 10000);
        Thread.sleep(600);
        ICMessageController.getInstance(RuntimeEnvironment.getApplication()).logoutIC(RuntimeEnvironment.getApplication());
        ChatTestServer.waitFor(() -> NetWork.getInstance().isConnected(), 10000);

        chat.login("LISI", "123456");
        ChatTestServer.waitFor(() -> MessageDBUtil.getInstance().queryMessagesByChatId("c2001").size() == 1, 10000);
        ChatActivity b = openRoom("c2001");
        final java.io.ByteArrayOutputStream played = new java.io.ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            // tapping the bubble downloads the clip and plays it
            Touches.tap(row(b, R.id.voice).findViewById(R.id.content_layout));
            ChatTestServer.waitFor(() -> {
                synchronized (played) {
                    // Playback is checked by bytes written: 12000 16-bit samples are 24000 bytes,
                    // and 90% of that, 21600, is enough to pass.
                    return played.size() >= samples * 2 * 9 / 10;
                }
            }, 10000);
        } finally {
            // Removing the listener keeps it from collecting audio in later tests.
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void aVideoIsRecordedAndSentAndTheOtherUserPlaysIt() throws Exception {
        // a back camera; the media player knows any clip (one second long)
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        org.robolectric.shadows.ShadowCamcorderProfile.addProfile(0, android.media.CamcorderProfile.QUALITY_480P,
                org.robolectric.shadows.ShadowCamcorderProfile.createProfile(10, android.media.CamcorderProfile.QUALITY_480P,
                        2, 2, 1000000, 30, 640, 480, 3, 64000, 44100, 1));
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // The clip bytes only need to round-trip: they are written to the recorder's file and
        // compared after download.
        byte[] clip = "ftypmp42 a short clip".getBytes(StandardCharsets.UTF_8);

        chat.login("ZHANGSAN", "123456");
        ChatActivity a = openRoom("c2001");
        Touches.tap(a.findViewById(R.id.chat_more_btn));
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) a.findViewById(R.id.chat_more_grid);
        // The video entry is picked by position, the grid's third child, not by title.
        Touches.tap(grid, grid.getChildAt(2));
        Intent record = shadowOf(a).getNextStartedActivity();
        ActivityController<VideoActivity> vc = Robolectric.buildActivity(VideoActivity.class, record).setup();
        VideoActivity video = vc.get();
        Touches.tap(video.findViewById(R.id.btn_video_start));
        // the camera records the clip into the file the recorder was given
        java.lang.reflect.Field f = VideoActivity.class.getDeclaredField("fileName");
        f.setAccessible(true);
        Files.write(new File((String) f.get(video)).toPath(), clip);
        Touches.tap(video.findViewById(R.id.btn_video_stop));
        // The video activity's result code and intent are handed to the chat as the result of the
        // recording request.
        shadowOf(a).receiveResult(record, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        vc.pause().stop().destroy();
        ChatTestServer.waitFor(() -> chat.count("say u1001 c2001") == 1, 10000);
        // a second take stopped before it starts sends nothing, not the first clip again
        if (!grid.isShown()) {
            Touches.tap(a.findViewById(R.id.chat_more_btn));
            ShadowLooper.idleMainLooper();
        }
        Touches.tap(grid, grid.getChildAt(2));
        Intent again = shadowOf(a).getNextStartedActivity();
        ActivityController<VideoActivity> vc2 = Robolectric.buildActivity(VideoActivity.class, again).setup();
        // Stop is tapped without a start on the second take.
        Touches.tap(vc2.get().findViewById(R.id.btn_video_stop));
        shadowOf(a).receiveResult(again, shadowOf(vc2.get()).getResultCode(), shadowOf(vc2.get()).getResultIntent());
        vc2.pause().stop().destroy();
        // The wait gives a wrongly repeated clip time to reach the server; the count must stay at
        // 1.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertEquals(1, chat.count("say u1001 c2001"));
        closeAll();
        ChatTestServer.waitFor(() -> QueueContext.getInstance().getFirstRequestQueue().isEmpty(), 10000);
        Thread.sleep(600);
        ICMessageController.getInstance(RuntimeEnvironment.getApplication()).logoutIC(RuntimeEnvironment.getApplication());
        ChatTestServer.waitFor(() -> NetWork.getInstance().isConnected(), 10000);

        chat.login("LISI", "123456");
        ChatTestServer.waitFor(() -> MessageDBUtil.getInstance().queryMessagesByChatId("c2001").size() == 1, 10000);
        ChatActivity b = openRoom("c2001");
        View videoRow = row(b, R.id.video);
        Touches.tap(videoRow.findViewById(R.id.content_layout));
        Intent play = shadowOf(b).getNextStartedActivity();
        assertEquals(ScreenPalyAcitivity.class.getName(), play.getComponent().getClassName());
        ActivityController<ScreenPalyAcitivity> pc = Robolectric.buildActivity(ScreenPalyAcitivity.class, play).setup();
        opened.add(pc);
        // The message travels in the EXTRA_VODEO_URL extra as a MessageUiVo, and its file name
        // gives the expected download path.
        String name = ((com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo) play.getSerializableExtra(ScreenPalyAcitivity.EXTRA_VODEO_URL)).getFileName();
        File received = new File(FilePathUtil.getInstance().getVideoPath(), name);
        // downloaded as it was sent, then played
        ChatTestServer.waitFor(() -> received.length() == clip.length, 10000);
        assertArrayEquals(clip, Files.readAllBytes(received.toPath()));
        // The test ends only when the player screen hides its progress bar.
        ChatTestServer.waitFor(() -> pc.get().findViewById(R.id.message_roundProgressBar).getVisibility() == View.GONE, 10000);
    }
}
