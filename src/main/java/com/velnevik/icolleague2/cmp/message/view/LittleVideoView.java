/*
 * Plays a video attachment in a surface view, downloading it first when the local copy is missing
 * or shorter than expected, and shows progress on an optional RoundProgressBar. playVideo handles
 * chat messages, judging completeness against the message's file size. playVideoByUrl handles a
 * bare video id, with the file name defaulting to the id plus ".mp4". Both post to the Handler,
 * which checks the file and either plays it or queues a ResourceTask with this view as observer.
 * notifyMessage forwards every report to the bar as progress. A successful download posts
 * PLAY_VIDEO with the file path; a successful upload sends the video message and updates the
 * stored ids. The background stays black while loading and turns transparent 400 ms after playback
 * starts.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.resource.IResourceObserver;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTask;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTaskMethod;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.FilePathUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.view.RoundProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * 视频播放控件
 */
public class LittleVideoView extends VideoSurfaceView implements
        IResourceObserver {
    public static final String TAG = "LittleVideoView";
    /**
     * 播放视频
     */
    public static final int START_PLAY_VIDEO = 0;
    /**
     * Handler codes: playback by id, clearing the black background, playing a finished download,
     * and progress updates that carry the value in arg1.
     */
    public static final int START_PLAY_VIDEO_BY_URL = 1;
    public static final int SET_VIDEO_BACKGROUND = 13;
    public static final int PLAY_VIDEO = 11;
    public static final int VIDEO_DOWNLAOD_PROGRESS = 12;

    /**
     * Passed unchanged to setVideoPath; it stays null until one of the play methods sets it.
     */
    private Boolean isSilence;

    /**
     * 播放对象对应的消息vo
     */
    private MessageUiVo messageUiVo;

    /**
     * File name for the by-id path; null or empty means it is derived from the video id.
     */
    private String videoFileName = "";

    /**
     * Expected size for the by-id path. The initial -1, or any value of 0 or less, fails the size
     * > 0 check, so the by-id path always downloads.
     */
    private long videoFileSize = -1;

    public LittleVideoView(Context context) {
        super(context);
    }

    public LittleVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LittleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Optional; every use checks for null, so the view works without a progress bar.
     */
    private RoundProgressBar mRoundProgressBar;

    public void setRoundProgressBar(RoundProgressBar mRoundProgressBar) {
        this.mRoundProgressBar = mRoundProgressBar;
    }

    @Override
    public void notifyMessage(ResourceMessage msg) {
        Log.i(TAG, "progress:" + msg.getProgress());
        ResourceTaskMethod method = msg.getMethod();
        // Each report, successful or not, is posted as progress first, so the bar gets the last
        // value before the success branch posts PLAY_VIDEO.
        Message message = new Message();
        message.what = VIDEO_DOWNLAOD_PROGRESS;
        message.arg1 = (int) msg.getProgress();
        handler.sendMessage(message);
        if (msg.isSuccess()) {
            // Any method other than DOWNLOAD is handled as an upload.
            if (method.equals(ResourceTaskMethod.DOWNLOAD)) {
                disposeDownloadMessage(msg);

            } else {
                disposeUploadMessage(msg);
            }
        }
    }

    /**
     * 处理上传消息
     *
     * @param resourceMessage
     */
    private void disposeUploadMessage(ResourceMessage resourceMessage) {
        String chatId = resourceMessage.getChatId();
        String tempMessageId = resourceMessage.getMessageId();
        String attachId = resourceMessage.getAttachId();
        String tempAttachId = resourceMessage.getTempAttachId();

        // Drops the observer under the temporary ids, sends the video message with the server
        // attach id, then moves the stored message and attach rows to that id.
        ResourceMessageSubject.getInstance().removeObserver(tempAttachId,
                tempMessageId);
        MessageBizControl.getInstance().getUiControlBizServiceContext()
                .getChatRoomControlBizService().getChatRoomControlNetService()
                .sendVideoMessage(chatId, tempMessageId, attachId);
        MessageDBUtil.getInstance().updateAttachMessage(tempMessageId, attachId);
        AttachDBUtil.getInstance().updateAttach(tempAttachId, attachId);
    }

    /**
     * 处理下载消息
     *
     * @param resourceMessage
     */
    private void disposeDownloadMessage(ResourceMessage resourceMessage) {
        String messageId = resourceMessage.getMessageId();
        String attachId = resourceMessage.getTempAttachId();

        // Playback moves onto the Handler's thread, with the downloaded file's path in obj.
        Message message = new Message();
        message.what = PLAY_VIDEO;
        message.obj = resourceMessage.getSourceFilePath();
        handler.sendMessage(message);
    }

    /**
     * Built with no arguments, so it runs on the Looper of the thread that constructs the view;
     * all playback and bar updates go through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_PLAY_VIDEO:
                    // obj carries the same vo that playVideo just stored.
                    messageUiVo = (MessageUiVo) msg.obj;
                    String fileName = messageUiVo.getFileName();
                    File videoFile = new File(FilePathUtil.getInstance()
                            .getVideoPath() + fileName);
                    // A file name that resolves outside the video folder stops here with no
                    // playback and no download.
                    if (!isInsideFolder(FilePathUtil.getInstance().getVideoPath(),
                            videoFile.getPath())) {
                        break;
                    }
                    boolean fileExist = false;
                    // Only a file at least as long as the recorded size counts as complete. For
                    // example, 3,000,000 bytes on disk against an expected 5,000,000 triggers a
                    // fresh download.
                    if (videoFile.exists()
                            && videoFile.length() >= messageUiVo.getFileSize()) {
                        fileExist = true;
                    }
                    if (!fileExist) {
                        // Black covers the surface until the download finishes and playback
                        // starts.
                        setBackgroundColor(Color.BLACK);
                        downloadVideo(messageUiVo);
                    } else {
                        // 播放视频
                        if (mRoundProgressBar != null) {
                            mRoundProgressBar.setVisibility(View.GONE);
                        }
                        setVideoPath(videoFile.getAbsolutePath(), isSilence);
                        requestFocus();
                        start();
                        // The background is cleared 400 ms after start, through
                        // SET_VIDEO_BACKGROUND.
                        handler.sendEmptyMessageDelayed(SET_VIDEO_BACKGROUND, 400);

                    }
                    break;
                case START_PLAY_VIDEO_BY_URL:
                    String videoId = (String) msg.obj;
                    if (TextUtils.isEmpty(videoFileName)) {
                        // For example, id "abc" with no name given becomes "abc.mp4".
                        videoFileName = videoId + ".mp4";
                    }
                    String path = FilePathUtil.getInstance().getVideoPath() + videoFileName;
                    if (!isInsideFolder(FilePathUtil.getInstance().getVideoPath(), path)) {
                        break;
                    }
                    File videoFile1 = new File(path);
                    boolean fileExist1 = false;
                    if (videoFile1.exists() && videoFileSize > 0 && videoFile1.length() >= videoFileSize) {
                        fileExist1 = true;
                    }
                    if (!fileExist1) {
                        try {
                            // An empty file is created before the download; a failure here is only
                            // printed and the download still goes ahead.
                            videoFile1.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        setBackgroundColor(Color.BLACK);
                        downloadVideoById(videoId, path);
                    } else {
                        // 播放视频
                        if (mRoundProgressBar != null) {
                            mRoundProgressBar.setVisibility(View.GONE);
                        }
                        setVideoPath(videoFile1.getAbsolutePath(), isSilence);
                        requestFocus();
                        start();
                        handler.sendEmptyMessageDelayed(SET_VIDEO_BACKGROUND, 400);

                    }
                    break;
                case SET_VIDEO_BACKGROUND:
                    setBackgroundColor(Color.TRANSPARENT);
                    break;
                case PLAY_VIDEO:
                    // 播放视频
                    if (mRoundProgressBar != null) {
                        mRoundProgressBar.setVisibility(View.GONE);
                    }
                    try {
                        // A failure in setVideoPath or start is caught and shown as a short
                        // failure toast, not thrown.
                        setVideoPath((String) msg.obj, isSilence);
                        requestFocus();
                        start();
                        handler.sendEmptyMessageDelayed(SET_VIDEO_BACKGROUND, 400);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "播放失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case VIDEO_DOWNLAOD_PROGRESS:
                    if (mRoundProgressBar != null) {
                        // arg1 holds the progress value cast to int in notifyMessage.
                        mRoundProgressBar.setProgress(msg.arg1);
                    }
                    break;
                default:

                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 开始播放视频
     *
     * @param messageUiVo
     */
    public void playVideo(MessageUiVo messageUiVo, Boolean isSilence) {
        // Both fields are set before posting; the Handler case reads isSilence and takes the vo
        // from obj.
        this.messageUiVo = messageUiVo;
        this.isSilence = isSilence;
        Message message = new Message();
        message.what = START_PLAY_VIDEO;
        message.obj = messageUiVo;
        handler.sendMessage(message);
    }

    public void playVideoByUrl(String videoId, String videoFileName, long videoFileSize, Boolean isSilence) {
        this.isSilence = isSilence;
        Message message = new Message();
        message.what = START_PLAY_VIDEO_BY_URL;
        message.obj = videoId;
        // Name and size are stored before the message is sent, because the Handler case reads them
        // from the fields.
        this.videoFileName = videoFileName;
        this.videoFileSize = videoFileSize;
        handler.sendMessage(message);
    }

    /**
     * 下载视频
     *
     * @param vo
     */
    public void downloadVideo(MessageUiVo vo) {
        // The task targets the same video-folder path that START_PLAY_VIDEO checks. The observer
        // is registered under (attachId, messageId) before the task is queued, so progress and
        // completion reach notifyMessage. The chat id is then passed to setFirstTaskChatId.
        String messageId = vo.getMessageId();
        String attachId = vo.getAttachId();
        String chatId = vo.getChatId();
        String fileName = vo.getFileName();
        String filePath = FilePathUtil.getInstance().getVideoPath() + fileName;
        if (!isInsideFolder(FilePathUtil.getInstance().getVideoPath(), filePath)) {
            return;
        }
        ResourceTask task = new ResourceTask();
        task.setAdded(new Date());
        task.setMessageId(messageId);
        task.setChatId(chatId);
        task.setTempAttachId(attachId);
        task.setSourceFilePath(filePath);

        task.setMethod(ResourceTaskMethod.DOWNLOAD);
        task.setUrl(ConfigUtil.getInst().getDownloadUrl(attachId));

        ResourceMessageSubject.getInstance().addObserver(this, attachId,
                messageId);
        MessageBizControl.getInstance().getIcResourceControl()
                .download(chatId, task);
        MessageBizControl.getInstance().getIcResourceControl().setFirstTaskChatId(chatId);

    }

    public void downloadVideoById(String videoId, String filePath) {
        // The video id serves as message id, chat id, attach id, observer key and URL key. The
        // path comes from the by-id case, which has already checked the folder.
        if (!isInsideFolder(FilePathUtil.getInstance().getVideoPath(), filePath)) {
            return;
        }

        ResourceTask task = new ResourceTask();
        task.setAdded(new Date());
        task.setMessageId(videoId);
        task.setChatId(videoId);
        task.setTempAttachId(videoId);
        task.setSourceFilePath(filePath);

        task.setMethod(ResourceTaskMethod.DOWNLOAD);
        task.setUrl(ConfigUtil.getInst().getDownloadUrl(videoId));

        ResourceMessageSubject.getInstance().addObserver(this, videoId,
                videoId);
        MessageBizControl.getInstance().getIcResourceControl()
                .download(videoId, task);
        MessageBizControl.getInstance().getIcResourceControl().setFirstTaskChatId(videoId);

    }

    /**
     * Same check as the audio view: canonical paths, with a trailing separator so sibling folders
     * with a shared prefix are rejected; an IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String filePath) {
        try {
            String base = new File(folder == null ? "" : folder).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

}
