/*
 * Binds a list of chat messages to list rows in three layouts (received bubbles, sent bubbles and
 * centered notice rows) and wires each row's taps and long presses by message kind: text, voice,
 * image, video or file attachment. getView picks or recycles a holder per row type, then
 * setViewValues resets the shared bubble views and fills only those that fit the message's MIME
 * type. Sent rows still in the sending state start a 30-second timer thread whose result is posted
 * to the handler, which marks the message failed and refreshes the list. File rows open a matching
 * local copy or start a download, and the adapter, registered as a resource observer, opens the
 * file when notifyMessage reports success.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.velnevik.base.tools.JQFileOpenHelper;
import com.velnevik.emotion.EmotionType;
import com.velnevik.emotion.EmotionUtil;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.FileDownloadActivity;
import com.velnevik.icolleague2.cmp.message.activity.ScanPhotoActivity;
import com.velnevik.icolleague2.cmp.message.activity.ScreenPalyAcitivity;
import com.velnevik.icolleague2.cmp.message.model.ChatType;
import com.velnevik.icolleague2.cmp.message.model.MessageType;
import com.velnevik.icolleague2.cmp.message.model.MimeType;
import com.velnevik.icolleague2.cmp.message.model.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.resource.IResourceObserver;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTask;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTaskMethod;
import com.velnevik.icolleague2.cmp.message.service.util.FilePathUtil;
import com.velnevik.icolleague2.cmp.message.service.util.TimeUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.cmp.message.util.ClipboardManagerUtil;
import com.velnevik.icolleague2.cmp.message.view.ActionItem;
import com.velnevik.icolleague2.cmp.message.view.AudioImageView;
import com.velnevik.icolleague2.cmp.message.view.LittleVideoView;
import com.velnevik.icolleague2.cmp.message.view.MessageSpanURL;
import com.velnevik.icolleague2.cmp.message.view.QuickAction;
import com.velnevik.icolleague2.cmp.message.view.UploadImageView;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.ImageUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 聊天消息适配类
 */
public class ChatAdapter extends BaseAdapter implements IResourceObserver {

    /**
     * 发送超时消息标识
     */
    private static final int UPLOADLISTS = 200;
    /**
     * 发送消息视图类型
     */
    private static final int TYPE_SEND_ITEM = 1;
    /**
     * 接收消息视图类型
     */
    private static final int TYPE_RECV_ITEM = 0;
    /**
     * tips消息视图类型
     */
    private static final int TYPE_TIPS_ITEM = 2;
    /**
     * 视图类型数量
     */
    private static final int VIEW_TYPE_COUNT = 3;

    private LayoutInflater inflater;
    /**
     * 表情正则表达式
     */
    public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
    /**
     * Per-message render cache keyed by message id: text rows store their built spannable and
     * image rows store their decoded thumbnail Bitmap, so the value type depends on the message's
     * MIME type. setData does not clear it, so entries survive list replacement.
     */
    private Map<String, Object> mMsgCacheMap = new HashMap<String, Object>();
    /**
     * Search keyword passed to the text builder for plain-text messages, empty by default. It is
     * read only when a text row is first built, so cached rows keep whatever keyword was in force
     * at that time.
     */
    private String keyWord = "";
    /**
     * 上下文环境
     */
    private Context context;
    /**
     * 是否启动删除模式
     */
    private boolean isDelEnabled;
    /**
     * 消息列表
     */
    private List<MessageUiVo> messageUiList;

    /**
     * 实例化类
     *
     * @param context         上下文环境
     * @param messageChatList 消息对象
     */
    public ChatAdapter(Context context, List<MessageUiVo> messageChatList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // setData runs before the display options below are assigned; it only stores the list and
        // notifies, and no list view is attached yet.
        setData(messageChatList);
        // options shows a placeholder and caches both in memory and on disk; avatars and remote
        // video previews use it.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.list_img_selfish).cacheInMemory(true)
                .cacheOnDisk(true).build();
        // imageOptions caches only in memory; image rows use it when the picture has no local
        // file, and save the loaded bitmap to disk themselves in onLoadingComplete.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.url_image_loading)
                .cacheInMemory(true).cacheOnDisk(false).build();

    }

    /**
     * 设置重发消息接口侦听
     *
     * @param listener 接口侦听
     */
    public void setResendListener(ResendListener listener) {
        mResendListener = listener;
    }

    /**
     * 实例化类
     *
     * @param context         上下文环境
     * @param messageChatList 消息列表
     * @param keyWord         关键字
     */
    public ChatAdapter(Context context, List<MessageUiVo> messageChatList, String keyWord) {
        this(context, messageChatList);
        // Assigned after the delegated constructor has already called setData, which is harmless
        // because the keyword is only read when rows are bound.
        this.keyWord = keyWord;
    }

    /**
     * Cleared on every setData call.
     */
    private HashMap<String, HeaderPicUrlCache> mHeaderPicUrlCache = new HashMap<String, HeaderPicUrlCache>();
    DisplayImageOptions options;
    DisplayImageOptions imageOptions;

    /**
     * 设置数据
     *
     * @param messageChatList 消息列表
     */
    public void setData(List<MessageUiVo> messageChatList) {
        mHeaderPicUrlCache.clear();
        if (messageChatList == null) {
            // A null list is replaced by an empty one so getCount and getView never see null.
            messageUiList = new ArrayList<MessageUiVo>();
        } else {
            // The caller's list is kept by reference, so later edits to it, including appends
            // through upDateMsg, show after the next notifyDataSetChanged.
            this.messageUiList = messageChatList;
        }
        notifyDataSetChanged();
    }

    /**
     * 获取图片位置
     *
     * @param vo      当前消息对象
     * @param urlList 路径列表
     * @return
     */
    public int getPicPositon(MessageUiVo vo, ArrayList<String> urlList) {
        String url = vo.getAttachId();
        // Falls back to index 0 when the attachment id is not in the list: for urls [a, b, c] and
        // attachId b the result is 1, for attachId d it is 0.
        int picPostion = 0;
        for (int i = 0; i < urlList.size(); i++) {
            String mUrl = urlList.get(i);
            if (mUrl.equals(url)) {
                picPostion = i;
                break;
            }
        }
        return picPostion;
    }

    /**
     * 获取消息图片Url
     *
     * @param messageChatList
     * @return
     */
    public ArrayList<String> getImageUrls(List<MessageUiVo> messageChatList) {
        ArrayList<String> imageUrls = new ArrayList<String>();
        for (MessageUiVo messageChatVo : messageChatList) {
            String attachId = messageChatVo.getAttachId();
            // Keeps only image messages with a non-empty attachment id, in list order, so the
            // index from getPicPositon lines up with the list handed to the photo viewer.
            if (!TextUtils.isEmpty(attachId)) {
                MimeType mimeType = messageChatVo.getMimeType();
                if (MimeType.IMAGE.equals(mimeType)) {
                    imageUrls.add(attachId);
                }
            }
        }
        return imageUrls;
    }

    /**
     * 更新内容
     *
     * @param msg 消息对象
     */
    public void upDateMsg(MessageUiVo msg) {
        // Appends to the same list the caller passed in, then refreshes the rows.
        messageUiList.add(msg);
        notifyDataSetChanged();
    }

    /**
     * 设置删除模式
     *
     * @param isEnabled
     */
    public void setDelEnabled(boolean isEnabled) {
        // Does not refresh the list; rows already on screen keep their current listeners until
        // they are bound again.
        this.isDelEnabled = isEnabled;
    }

    /**
     * 获取删除状态
     *
     * @return
     */
    public boolean isDelEnabled() {
        return isDelEnabled;
    }

    @Override
    public int getCount() {
        return messageUiList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageUiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an insert shifts the id of every later row.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        MessageUiVo msgChatVo = messageUiList.get(position);
        MessageType messageType = msgChatVo.getMessageType();
        // Notify messages always use the centered tips layout, whoever sent them.
        if (MessageType.NOTIFY.equals(messageType)) {
            return TYPE_TIPS_ITEM;
        } else {
            String contactId = msgChatVo.getSenderId();
            String currentUserId = CacheUtil.getInstance().getUserId();
            // A message counts as received whenever its sender id differs from the cached current
            // user id; calling equals on that id means it must not be null here.
            boolean isComeMsg = currentUserId.equals(contactId) ? false : true;
            if (isComeMsg) {
                return TYPE_RECV_ITEM;
            } else {
                return TYPE_SEND_ITEM;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three type constants 0 to 2 so ListView recycles a convertView only into
        // a row of the same type; getView relies on this when it casts the tag.
        return VIEW_TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MessageUiVo item = messageUiList.get(position);
        RecvViewHolder rvh = null;
        SendViewHolder svh = null;
        TipsViewHolder tvh = null;
        int itemType = getItemViewType(position);
        // New rows inflate the layout for their type and store a holder in the view's tag;
        // recycled rows reuse the holder found there.
        if (convertView == null) {
            switch (itemType) {
                // 回复的会话
                case TYPE_RECV_ITEM:
                    convertView = inflater.inflate(R.layout.dataline_recv_item, parent, false);
                    rvh = new RecvViewHolder();
                    // setViewHolder fills the fields shared by sent and received bubbles; the
                    // type-specific extras are looked up right after.
                    setViewHolder(rvh, convertView);
                    rvh.name = (TextView) convertView.findViewById(R.id.name);
                    convertView.setTag(rvh);
                    break;
                //本人发送的会话
                case TYPE_SEND_ITEM:
                    convertView = inflater.inflate(R.layout.dataline_send_item, parent, false);
                    svh = new SendViewHolder();
                    setViewHolder(svh, convertView);
                    svh.name = (TextView) convertView.findViewById(R.id.name);
                    svh.progressBar = (ProgressBar) convertView.findViewById(R.id.sendtextprogressbar);
                    svh.errIconIv = (ImageView) convertView.findViewById(R.id.erricon);
                    convertView.setTag(svh);
                    break;
                //提示出现在中间的会话
                case TYPE_TIPS_ITEM:
                    convertView = inflater.inflate(R.layout.chatitem_graybar_msg, parent, false);
                    tvh = new TipsViewHolder();
                    tvh.notifyTv = (TextView) convertView.findViewById(R.id.graybar);
                    convertView.setTag(tvh);
                    break;

                default:
                    break;
            }
        } else {
            // These casts hold because a recycled view only ever comes from a row of the same view
            // type.
            switch (itemType) {
                case TYPE_RECV_ITEM:
                    rvh = (RecvViewHolder) convertView.getTag();
                    break;
                case TYPE_SEND_ITEM:
                    svh = (SendViewHolder) convertView.getTag();
                    break;
                case TYPE_TIPS_ITEM:
                    tvh = (TipsViewHolder) convertView.getTag();
                    break;
                default:
                    break;
            }
        }
        final String senderName = item.getSenderName();

        switch (itemType) {
            case TYPE_RECV_ITEM:
                // true marks a received message, which changes voice playback mode, link color and
                // observer registration in setViewValues.
                setViewValues(rvh, position, true);
                ChatType chatType = item.getChatType();

                // Private chats hide the sender name; in other chats the name is shown only when
                // it is non-empty.
                if (ChatType.PRIVATE.equals(chatType)) {
                    rvh.name.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(senderName)) {
                        rvh.name.setText(senderName + "");
                        rvh.name.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case TYPE_SEND_ITEM:
                setViewValues(svh, position, false);
                ChatType chatType2 = item.getChatType();

                if (ChatType.PRIVATE.equals(chatType2)) {
                    svh.name.setVisibility(View.GONE);
                } else {
                    svh.name.setText("我：");
                    svh.name.setVisibility(View.GONE);
                }
                final View finalConvertView = convertView;
                SendStatus sendStatus = item.getSendStatus();
                // Every bind of a row in the sending state calls listentTimer, and each call
                // starts its own thread.
                if (SendStatus.SENDING.equals(sendStatus)) {
                    Log.i("testLog", item.getContent() + "正在发送ing" + position);
                    svh.progressBar.setVisibility(View.VISIBLE);
                    svh.errIconIv.setVisibility(View.GONE);
                    // 增加发送超时机制
                    listentTimer(position);
                } else if (SendStatus.SEND_FAIL.equals(sendStatus)) {
                    Log.i("testLog", item.getContent() + "发送失败ing" + position);
                    svh.progressBar.setVisibility(View.GONE);
                    svh.errIconIv.setVisibility(View.VISIBLE);
                    // Tapping the error icon marks the message as sending, hides the soft keyboard
                    // using this row's window token and opens the resend sheet at the bottom of
                    // the screen.
                    svh.errIconIv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.setSendStatus(SendStatus.SENDING);
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(
                                    finalConvertView
                                            .getWindowToken(), 0);
                            showResendDialog(item);
                        }
                    });

                } else {
                    // Any status other than sending or failed is treated as delivered and written
                    // back to the message as SEND_SUCCESS.
                    Log.i("testLog", item.getContent() + "发送成功！" + position);
                    item.setSendStatus(SendStatus.SEND_SUCCESS);
                    svh.progressBar.setVisibility(View.GONE);
                    svh.errIconIv.setVisibility(View.GONE);
                }
                break;
            case TYPE_TIPS_ITEM:
                tvh.notifyTv.setText(item.getContent());
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * 30秒后若消息仍在发送中，则标记为发送失败
     *
     * @param position
     */
    private void listentTimer(final int position) {
        // startTime only feeds the log line; the wait itself measures from start, taken inside the
        // thread.
        final long startTime = System.currentTimeMillis();
        final MessageUiVo timedItem = messageUiList.get(position);
        new Thread() {
            public void run() {
                super.run();
                long start = System.currentTimeMillis();
                // The Message is prepared up front with the row position in arg1 and the message
                // in obj, and is sent only if the status is still SENDING after the wait.
                Message message = new Message();
                message.what = UPLOADLISTS;
                message.arg1 = position;
                message.obj = timedItem;
                long endTime;
                // The loop polls the clock without sleeping and exits once more than 30000 ms have
                // passed since start, so the thread stays busy for that whole period.
                while (true) {
                    endTime = System.currentTimeMillis();
                    long spentTime = endTime - start;
                    if (spentTime > 30 * 1000) {
                        break;
                    } else {
                        continue;
                    }
                }
                Log.i("testLog", position + "开始时间：" + startTime + " 结束时间: " + endTime + " 耗时：" + (endTime - startTime));
                try {
                    // Checks the message captured when the timer started, so rows added or
                    // removed meanwhile do not change which message is checked.
                    MessageUiVo messageChatVo = timedItem;
                    // If a send result arrived within the 30 seconds the status is no longer
                    // SENDING and nothing is posted; otherwise the handler marks the message
                    // failed on its own thread.
                    if (SendStatus.SENDING.equals(messageChatVo.getSendStatus())) {
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("testLog", "ChatAdapter Exception: " + e.toString()
                            + "\tmessageSize:" + messageUiList.size());
                }
            }

            ;
        }.start();

    }

    /**
     * 初始化ViewHolder控件
     *
     * @param vh          ViewHolder
     * @param convertView 条目视图
     */
    private void setViewHolder(ViewHolder vh, View convertView) {
        // setViewValues calls methods on these views for both directions, so every id it uses must
        // exist in both the send and the receive layout.
        vh.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
        vh.head = (ImageView) convertView.findViewById(R.id.icon);
        vh.videoImage = (ImageView) convertView.findViewById(R.id.video_image);
        vh.videoLayout = (RelativeLayout) convertView.findViewById(R.id.video_layout);
        vh.date = (TextView) convertView.findViewById(R.id.datetime);
        vh.msg = (TextView) convertView.findViewById(R.id.message);
        vh.img = (UploadImageView) convertView.findViewById(R.id.image);
        vh.voice = (AudioImageView) convertView.findViewById(R.id.voice);
        vh.video = (LittleVideoView) convertView.findViewById(R.id.video);
        vh.time = (TextView) convertView.findViewById(R.id.tv_time);
        vh.selectCb = (CheckBox) convertView.findViewById(R.id.cb_select);
        vh.fileLayout = (RelativeLayout) convertView.findViewById(R.id.file_layout);
        vh.fileImage = (ImageView) convertView.findViewById(R.id.file_image);
        vh.fileNameTv = (TextView) convertView.findViewById(R.id.file_name);
        vh.fileSizeTv = (TextView) convertView.findViewById(R.id.file_size);
        vh.fileStatus = (TextView) convertView.findViewById(R.id.file_status);
        vh.fileLoadingBar = (ProgressBar) convertView.findViewById(R.id.file_progress_bar);
        vh.progressLayout = (LinearLayout) convertView.findViewById(R.id.progress_layout);
        vh.downloadIBtn = (ImageButton) convertView.findViewById(R.id.cancel_download_btn);
    }

    /**
     * 设置显示值
     *
     * @param vh       ViewHolder
     * @param position 当前位置
     * @param isComMsg 是否接收的消息
     */
    private void setViewValues(final ViewHolder vh, final int position, final boolean isComMsg) {
        // A recycled bubble may still show a previous message's content or listeners, so every
        // content view is hidden and the bubble's handlers cleared before the current kind is
        // filled in.
        vh.msg.setVisibility(View.GONE);
        vh.img.setVisibility(View.GONE);
        vh.voice.setVisibility(View.GONE);
        vh.time.setVisibility(View.GONE);
        vh.fileLayout.setVisibility(View.GONE);
        vh.videoLayout.setVisibility(View.GONE);
        vh.video.setVisibility(View.GONE);
        vh.contentLayout.setOnClickListener(null);
        vh.contentLayout.setOnLongClickListener(null);
        // The bubble background depends on direction: received rows use the friend drawable, sent
        // rows the user drawable.
        if (vh instanceof RecvViewHolder) {
            RecvViewHolder rvh = (RecvViewHolder) vh;
            rvh.contentLayout.setBackgroundResource(R.drawable.aio_friend_bg);
        } else if (vh instanceof SendViewHolder) {
            SendViewHolder svh = (SendViewHolder) vh;
            svh.contentLayout.setBackgroundResource(R.drawable.aio_user_bg);
        }
        final MessageUiVo item = messageUiList.get(position);
        // Layout params are reset on every bind because setTimeView gives voice bubbles a fixed
        // width, which would otherwise carry over to a recycled row.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        vh.contentLayout.setLayoutParams(params);
        // The bubble's tag carries the message so click handlers can read it back through
        // v.getTag().
        vh.contentLayout.setTag(item);

        long lastSendDate;
        // The first row compares against 0, so it shows its date whenever its send time is more
        // than five minutes after the epoch.
        if (position > 0) {
            MessageUiVo item_last = messageUiList.get(position - 1);
            lastSendDate = item_last.getSendTime();
        } else {
            lastSendDate = 0;
        }
        vh.date.setText(TimeUtil.getChatTime(item.getSendTime()));
        boolean isShowDate;

        // A date header appears only when more than 300000 ms separate this message from the one
        // above it: 10:00:00 followed by 10:04:59 hides it, 10:05:01 shows it.
        if (item.getSendTime() - lastSendDate > 5 * 60 * 1000)
            isShowDate = true;
        else
            isShowDate = false;
        vh.date.setVisibility(isShowDate ? View.VISIBLE : View.GONE);
        String url = ConfigUtil.getInst().getDownloadContactHeadUrl(item.getSenderId());
        ImageLoader.getInstance().displayImage(url, vh.head, options);
        // 如果是删除模式则不能跳转
        if (!isDelEnabled) {
            vh.head.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ChatType chatType = item.getChatType();
                    // Only colleague, discussion and private chats open a contact page, and only
                    // when a contacts controller is registered; the context must be an Activity
                    // for the cast.
                    if (ChatType.COLLEAGUE.equals(chatType) || ChatType.DISCUSS.equals(chatType)
                            || ChatType.PRIVATE.equals(chatType)) {
                        //mc模块头像控制
                        if (ICContext.getInstance().getMyContactsController() != null) {
                            Intent intent = ICContext.getInstance().getMyContactsController().getContactActivity((Activity) context);
                            String senderId = item.getSenderId();
                            intent.putExtra("userid", senderId);
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }

        // 根据消息类型显示消息内容
        String attachId = item.getAttachId();
        String messageId = item.getMessageId();
        MimeType mimeType = item.getMimeType();
        // The chain branches on MIME type; a type not listed here leaves every content view
        // hidden.
        if (mimeType.equals(MimeType.TEXT)) {
            CharSequence charSequence = null;
            String recent = item.getContent();
            // Null or empty content skips building the text and attaching listeners.
            if (recent == null || "".equals(recent)) {

            } else {
                String key = item.getMessageId();
                // A cached spannable is reused, so emotion and keyword processing runs once per
                // message id.
                charSequence = (CharSequence) mMsgCacheMap.get(key);
                if (charSequence == null) {
                    String content = item.getContent();
                    String keyWord = getKeyWord();
                    // Content containing both brackets goes through emotion conversion, which does
                    // not take the keyword; all other text is built together with the keyword.
                    if (content.contains("[") && content.contains("]")) {
                        charSequence = EmotionUtil.getInstance().convertStringToSpannable(context, item.getContent(), EmotionType.MESSAGE_LIST);
                    } else {
                        charSequence = EmotionUtil.getInstance().getTextStringBuilder(
                                content, keyWord);
                    }
                    mMsgCacheMap.put(key, charSequence);
                }
                // The tag lets the copy action in showChildQuickActionBar read this message back
                // from the view.
                vh.msg.setTag(item);
                vh.msg.setText(charSequence, BufferType.SPANNABLE);

                vh.msg.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        showChildQuickActionBar(v, isComMsg, position);
                        return true;
                    }
                });
                // LinkMovementMethod makes the link spans respond to taps.
                vh.msg.setMovementMethod(LinkMovementMethod.getInstance());
                CharSequence text = vh.msg.getText();
                // Existing URLSpans are recreated as MessageSpanURL on a span-free copy at the
                // same start and end offsets, so a link over characters 6 to 20 keeps those
                // bounds.
                if (text instanceof Spannable) {
                    int end = text.length();
                    Spannable sp = (Spannable) vh.msg.getText();
                    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    style.clearSpans();// should clear old spans
                    if (urls != null && urls.length > 0) {
                        for (URLSpan spUrl : urls) {
                            MessageSpanURL myURLSpan = new MessageSpanURL(context,
                                    spUrl.getURL());
                            style.setSpan(myURLSpan, sp.getSpanStart(spUrl), sp.getSpanEnd(spUrl),
                                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        // The copy replaces the text only when it lacks '[' or ']'; bracketed text
                        // keeps its original spans, because the copy has every span cleared except
                        // the new links.
                        if (!text.toString().contains("[")
                                || !text.toString().contains("]")) {
                            vh.msg.setText(style);
                        }

                        // Sent bubbles use a fixed link color; received bubbles keep the default.
                        if (!isComMsg) {
                            vh.msg.setLinkTextColor(Color.parseColor("#1ae8f0"));
                        }
                    }
                }
            }
            vh.msg.setVisibility(View.VISIBLE);
        } else if (mimeType.equals(MimeType.AUDIO)) {
            String voiceTime = item.getVoiceTime();
            if (!isComMsg) {
                // A voice message of the current user still being sent registers its view with
                // ResourceMessageSubject under the attachment and message ids, so the subject can
                // notify that view.
                if (item.getSendStatus().equals(SendStatus.SENDING)) {
                    ResourceMessageSubject.getInstance().addObserver(vh.voice, attachId, messageId);
                }
            }
            // Stores the voice view on the bubble under the content_layout key, separate from the
            // message stored as the plain tag earlier.
            vh.contentLayout.setTag(R.id.content_layout, vh.voice);
            if (!isDelEnabled) {
                vh.contentLayout.setOnLongClickListener(new OnLongClickListener() {
                    
                    @Override
                    public boolean onLongClick(View v) {
                        showChildQuickActionBar(v, isComMsg, position);
                        return true;
                    }
                });
                // The flag passed to startPlayVoice is false for received and true for sent voice
                // messages.
                if (isComMsg) {
                    vh.contentLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MessageUiVo vo = (MessageUiVo) v.getTag();
                            vh.voice.startPlayVoice(vo, false);
                        }
                    });
                } else {
                    vh.contentLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MessageUiVo vo = (MessageUiVo) v.getTag();
                            vh.voice.startPlayVoice(vo, true);
                        }
                    });
                }
            }
            // Sizes the bubble from the voice length; see setTimeView.
            setTimeView(voiceTime, vh.time, vh.contentLayout);
            vh.voice.setVisibility(View.VISIBLE);
            vh.time.setVisibility(View.VISIBLE);
        } else if (mimeType.equals(MimeType.IMAGE)) {
            if (!isComMsg) {
                SendStatus sendStatus = item.getSendStatus();
                if (sendStatus == SendStatus.SENDING) {
                    // Same registration as for voice: a sending image's view observes its upload
                    // under the attachment and message ids.
                    ResourceMessageSubject.getInstance().addObserver(vh.img, attachId, messageId);
                }
            }
            if (!isDelEnabled) {
                vh.contentLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageUiVo vo = (MessageUiVo) v.getTag();
                        // The viewer gets every image attachment in the current list plus the
                        // index of the tapped one, both computed at tap time.
                        ArrayList<String> urlList = getImageUrls(messageUiList);
                        int picPostion = getPicPositon(vo, urlList);
                        Intent it = new Intent(context, ScanPhotoActivity.class);
                        it.putStringArrayListExtra("image_urls", urlList);
                        it.putExtra("image_index", picPostion);
                        context.startActivity(it);
                    }
                });
            }
            // This long press is registered whatever the delete mode and anchors the popup on the
            // image view rather than the bubble.
            vh.contentLayout.setOnLongClickListener(new OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    showChildQuickActionBar(vh.img, isComMsg, position);
                    return true;
                }
            });


            vh.msg.setText("");
            String key = item.getMessageId();
            Bitmap displayBitmap = null;
            // A cached Bitmap for this message id skips decoding; bitmaps are only cached when a
            // local file was decoded.
            Bitmap bitmapCache = (Bitmap) mMsgCacheMap.get(key);
            final String fileName = item.getFileName();
            String filePath = item.getFilePath();
            if (bitmapCache == null) {

                // Lookup order is the message's own file path, then the image folder joined with
                // the file name, then the network.
                if (!TextUtils.isEmpty(filePath)) {
                    displayBitmap = BitmapFactory.decodeFile(filePath);
                }

                if (displayBitmap == null) {
                    displayBitmap = BitmapFactory.decodeFile(getLocalPath(FilePathUtil.getInstance().getImagePath(), fileName));
                }

                if (displayBitmap != null) {
                    // Decoded bitmaps are cropped and scaled to thumbnail form before they are
                    // shown and cached.
                    displayBitmap = ImageUtil.cropThumbBitmap(displayBitmap);
                    displayBitmap = ImageUtil.loadThumbBitmap(context, displayBitmap);
                    vh.img.setImageBitmap(displayBitmap);
                    mMsgCacheMap.put(key, displayBitmap);
                } else {
                    ConfigUtil.getInst().getDownloadUrl(attachId, "org");
                    // Remote images use the "org" variant of the download URL.
                    String thumbUrl = ConfigUtil.getInst().getDownloadUrl(attachId, "org");
                    ImageLoader.getInstance().displayImage(thumbUrl, vh.img, imageOptions, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The loaded image is saved under the image folder with the message's
                            // file name, which is the second path tried above, so the next bind
                            // decodes it locally.
                            File file = new File(getLocalPath(FilePathUtil.getInstance().getImagePath(), fileName));
                            FileUtil.saveBitmap(loadedImage, file.getPath());
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }

                    });
                    // In this branch the image view's tag becomes the attachment id.
                    vh.img.setTag(attachId);
                }
            
            } else {
                vh.img.setImageBitmap(bitmapCache);
            }
            vh.img.setVisibility(View.VISIBLE);
        } else if (mimeType.equals(MimeType.VIDEO)) {
            vh.video.setVisibility(View.VISIBLE);
            vh.video.playVideo(item, true);
            // The video preview image uses the "scale" variant of the download URL with the
            // disk-caching options.
            ImageLoader.getInstance().displayImage(ConfigUtil.getInst().getDownloadUrl(attachId, "scale"), vh.videoImage, options);
            // Thumbnail is built from the local path on the UI thread for every bind of a video
            // row.
            // A received video has no local path until it is downloaded.
            Bitmap bp = TextUtils.isEmpty(item.getFilePath()) ? null : ThumbnailUtils.createVideoThumbnail(item.getFilePath(), 1);
            vh.img.setImageBitmap(bp);
            vh.contentLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    it.putExtra(ScreenPalyAcitivity.EXTRA_VODEO_URL, item);
                    // The player is started by class name, with the whole message passed as the
                    // video extra.
                    it.setClassName(context, "com.velnevik.icolleague2.cmp.message.activity.ScreenPalyAcitivity");
                    context.startActivity(it);
                }
            });
            vh.contentLayout.setOnLongClickListener(new OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    showChildQuickActionBar(v, isComMsg, position);
                    return true;
                }
            });
        } else if (mimeType.equals(MimeType.APPLICATION)) {
            Log.i("info", "attchment type = 文件");
            vh.fileLayout.setVisibility(View.VISIBLE);
            vh.fileSizeTv.setText(FileUtil.getFolderSize(item.getFileSize()));
            vh.fileNameTv.setText(item.getFileName());
            vh.contentLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Tapping a file row opens a verified local copy or starts a download; see
                    // downloadFile.
                    downloadFile(item.getMessageId(), item.getChatId(), item.getAttachId(), item.getFileName(), item.getFilePath(), item.getMd5());
                }

            });

            vh.contentLayout.setOnLongClickListener(new OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    showChildQuickActionBar(v, isComMsg, position);
                    return true;
                }
            });
            // The icon depends only on the file name's extension.
            vh.fileImage.setImageResource(getFileImageRes(item.getFileName()));
        }
    }

    private static String getLocalPath(String folder, String fileName) {
        // The name is appended directly, so folder is expected to end with a separator.
        String path = folder + fileName;
        // A null name skips the containment check and returns the plain concatenation.
        if (fileName == null) {
            return path;
        }
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The joined path is returned only when its canonical form lies under the canonical
            // folder; appending the separator keeps /data/img from matching /data/imgx.
            if (target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
                return path;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Otherwise only the last name component is kept: folder /sdcard/img/ and name ../a.pdf
        // yield /sdcard/img/a.pdf. An IOException while resolving also ends up here.
        return folder + new File(fileName).getName();
    }

    private int getFileImageRes(String fileName) {
        // An empty name, a name without a dot or an unlisted extension keeps the generic icon.
        int id = R.drawable.qfav_list_thumb_unknown;
        if (!TextUtils.isEmpty(fileName) && fileName.lastIndexOf(".") > -1) {
            // The extension includes the dot and is compared case-insensitively, so report.PDF
            // maps to the pdf icon; only the text after the last dot counts, so a.tar.zip is
            // treated as zip.
            String ext = fileName.substring(fileName.lastIndexOf("."));
            if (ext.equalsIgnoreCase(".doc") || ext.equalsIgnoreCase(".docx")) {
                id = R.drawable.file_doc;
            } else if (ext.equalsIgnoreCase(".pdf")) {
                id = R.drawable.file_pdf;
            } else if (ext.equalsIgnoreCase(".xls") || ext.equalsIgnoreCase(".xlsx")) {
                id = R.drawable.file_excel;
            } else if (ext.equalsIgnoreCase(".zip") || ext.equalsIgnoreCase(".rar")) {
                id = R.drawable.file_rar;
            } else if (ext.equalsIgnoreCase(".mp3") || ext.equalsIgnoreCase(".wav")) {
                id = R.drawable.file_music;
            } else if (ext.equalsIgnoreCase(".3gp") || ext.equalsIgnoreCase(".avi") || ext.equalsIgnoreCase(".mp4") || ext.equalsIgnoreCase(".flv") || ext.equalsIgnoreCase(".mrvb")) {
                id = R.drawable.file_music;
            }
        }
        return id;
    }
    private void downloadFile(MessageUiVo item) {
        // Starts the download screen with the whole message as an extra.
        Intent intent = new Intent(context, FileDownloadActivity.class);
        intent.putExtra("messageUiVo", item);
        context.startActivity(intent);
    }

    private void downloadFile(final String messageId, final String chatId, final String attachId, String fileName, String filePath, String fileMd5) {
        File file = null;
        if (!TextUtils.isEmpty(filePath)) {
            file = new File(filePath);
        }
        // The message's own path is opened only if the file exists and its MD5 equals the expected
        // digest.
        if (file != null && file.exists() && TextUtils.equals(MD5Util.getFileMD5(file), fileMd5)) {
            JQFileOpenHelper.open(context, file);
        } else {
            // The second candidate is the file folder plus the file name, checked the same way; it
            // is also the path a new download is written to.
            String localPath = getLocalPath(FilePathUtil.getInstance().getFilePath(), fileName);
            File file1 = new File(localPath);
            if (file1 != null && file1.exists() && TextUtils.equals(MD5Util.getFileMD5(file1), fileMd5)) {
                JQFileOpenHelper.open(context, file1);
            } else if (NetWorkUtil.isNetworkConnected(context)) {
                // Builds a DOWNLOAD task whose source path is localPath, so the finished file
                // lands where the second check above looks next time.
                ResourceTask task = new ResourceTask();
                task.setAdded(new Date());
                task.setMessageId(messageId);
                task.setChatId(chatId);
                task.setTempAttachId(attachId);
                task.setSourceFilePath(localPath);
                task.setMethod(ResourceTaskMethod.DOWNLOAD);
                String downloadUrl = ConfigUtil.getInst().getDownloadUrl(attachId);
                task.setUrl(downloadUrl);
                task.setMimeType(IcolleagueProtocol.AttachmmentType.APPLICATION);
                // The adapter registers itself as observer under the attachment and message ids
                // before the download starts, so notifyMessage can close the dialog and open the
                // file.
                ResourceMessageSubject.getInstance().addObserver(this, attachId, messageId);
                DialogUtil.getInstance().showProgressDialog(context);
                // Cancelling the progress dialog unregisters the adapter, so a later result no
                // longer opens the file.
                DialogUtil.getInstance().setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        ResourceMessageSubject.getInstance().removeObserver(attachId, messageId, ChatAdapter.this);
                    }
                });
                MessageBizControl.getInstance().getIcResourceControl().download(chatId, task);
            } else {
                // With no matching local file and no network, only a toast is shown.
                Toast.makeText(context, "请查检网络", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public Bitmap getVideoThumbnail(String path) {
        // Stays null when the source can't be read or the retriever throws; the retriever is
        // released in the finally block either way.
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 显示子弹出窗口
     *
     * @param view      控件
     * @param isComMsg  是否回复
     * @param position  当前位置
     */
    private void showChildQuickActionBar(final View view, final boolean isComMsg, final int position) {
        final QuickAction quickAction = new QuickAction(context, 0);
        final String attachId = messageUiList.get(position).getAttachId();

        // Messages without an attachment offer copy; messages with one offer forward. Both menus
        // use action id 0.
        if (TextUtils.isEmpty(attachId)) {
            quickAction.addActionItem(new ActionItem(0, "复制"));

            quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    // The message comes from the anchor view's tag, which setViewValues sets to
                    // the message for text rows.
                    MessageUiVo messageChatVo = (MessageUiVo) view.getTag();
                    switch (actionId) {
                        case 0:
                            ClipboardManagerUtil.copy(messageChatVo.getContent(), context);
                            break;

                        default:
                            break;
                    }
                }
            });
        } else {
            quickAction.addActionItem(new ActionItem(0, "转发"));

            quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {

                    switch (actionId) {
                        case 0:
                            //mc模块转发控制
                            Intent intent = ICContext.getInstance().getMyContactsController().getTransmitActivity((ChatActivity) context);
                            intent.putExtra("attachId", attachId);
                            ((ChatActivity) context).startActivityForResult(intent, Constants.FLAG_TRANSMIT);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        quickAction.show(view);

    }

    /**
     * Received rows add only the sender name view.
     */
    static class RecvViewHolder extends ViewHolder {
        TextView name;
    }

    /**
     * Sent rows add the name, the sending spinner and the failure icon that getView toggles by
     * send status.
     */
    static class SendViewHolder extends ViewHolder {
        TextView name;
        ProgressBar progressBar;
        ImageView errIconIv;
    }

    /**
     * Notice rows hold a single text view and are not filled by setViewHolder.
     */
    static class TipsViewHolder {
        TextView notifyTv;
    }

    /**
     * Views shared by sent and received bubbles, looked up once by setViewHolder when the row is
     * inflated.
     */
    static class ViewHolder {
        LinearLayout contentLayout;
        ImageView head;
        TextView date;
        TextView msg;
        UploadImageView img;
        AudioImageView voice;
        LittleVideoView video;
        TextView time;
        CheckBox selectCb;
        RelativeLayout fileLayout;
        ImageView fileImage;
        TextView fileNameTv;
        TextView fileSizeTv;
        TextView fileStatus;
        ProgressBar fileLoadingBar;
        LinearLayout progressLayout;
        ImageButton downloadIBtn;
        ImageView videoImage;
        RelativeLayout videoLayout;
    }


    /**
     * Pairs a header url with a cache flag; setData clears the map that holds these.
     */
    public class HeaderPicUrlCache {
        public String url;
        public boolean hasClearCache;
    }

    /**
     * 发送超时处理
     */
    Handler handler = new Handler() {
        // Created by a field initializer, so this Handler uses the Looper of the thread that built
        // the adapter; timer threads post here so the status change and notifyDataSetChanged run
        // on that thread.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPLOADLISTS:
                    Log.i("testLog", "超时重发！");
                    int position = msg.arg1;
                    // The message comes from msg.obj set when the timer started.
                    final MessageUiVo item = (MessageUiVo) msg.obj;
                    // Marks the message failed and rebinds, so its row shows the error icon that
                    // opens the resend sheet.
                    item.setSendStatus(SendStatus.SEND_FAIL);
                    notifyDataSetChanged();
                    break;
            }
        }

        ;
    };


    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        // Does not refresh rows or clear mMsgCacheMap, so text already built keeps the old
        // keyword.
        this.keyWord = keyWord;
    }

    /**
     * 设置时间
     *
     * @param timeStr   时间
     * @param timeTv    时间组件
     * @param layout    布局对象
     */
    public void setTimeView(String timeStr, TextView timeTv,
                            LinearLayout layout) {
        if (!TextUtils.isEmpty(timeStr)) {
            // Quote characters are stripped so a value such as 12" parses as 12; the label is then
            // rebuilt with a single trailing quote.
            String s = timeStr.replaceAll("\"", "");
            int minWidth = 66;
            int maxWidth = 186;
            int secWidth = 2;
            if (s == null || "".equals(s)) {

            } else {
                // A value that is still not a plain integer makes parseInt throw
                // NumberFormatException.
                int time = Integer.parseInt(s);
                timeTv.setText(time + "\"");
                DisplayMetrics dm = new DisplayMetrics();
                float density = context.getResources()
                        .getDisplayMetrics().density;
                // Width grows 2 dp per second from 66 dp and is capped at 186 dp: 12 s gives 90
                // dp, which is 180 px at density 2, while 60 s reaches 186 and stays there.
                int curWidth = minWidth + secWidth * time;
                int scaleWidth;
                if (curWidth < maxWidth) {
                    scaleWidth = (int) (curWidth * density);
                } else {
                    scaleWidth = (int) (maxWidth * density);
                }
                LayoutParams params = new LayoutParams(
                        scaleWidth, LayoutParams.WRAP_CONTENT);
                // These params replace the weighted wrap-content params set in setViewValues.
                layout.setLayoutParams(params);
            }
        }
    }

    /**
     * 显示重新发送窗口
     *
     * @param messageChatVo
     */
    private void showResendDialog(final MessageUiVo messageChatVo) {

        final Dialog dlg = new Dialog(this.context, R.style.MMTheme_DataSheet);
        LinearLayout layout1 = (LinearLayout) inflater.inflate(
                R.layout.resendrsheet_dialog, null);

        final int cFullFillWidth = 10000;
        // The very large minimum width makes the sheet content stretch across the dialog's full
        // width.
        layout1.setMinimumWidth(cFullFillWidth);

        Button cancelBtn = (Button) layout1.findViewById(R.id.dialog_btn_cancel);
        Button resendBtn = (Button) layout1.findViewById(R.id.dialog_btn_resend);

        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // Without a listener the resend button only closes the sheet.
                if (mResendListener != null) {
                    // The status is set to SENDING and the rows are refreshed before onResend, so
                    // the row shows its spinner and a new timer starts when it is rebound.
                    messageChatVo.setSendStatus(SendStatus.SENDING);
                    ChatAdapter.this.notifyDataSetChanged();
                    mResendListener.onResend(messageChatVo);
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        final int cMakeBottom = -1000;
        lp.y = cMakeBottom;
        // Bottom gravity with zero horizontal offset keeps the sheet at the bottom of the screen.
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);

        dlg.setContentView(layout1);
        dlg.show();
    }

    /**
     * 重新发送点击侦听
     */
    public interface ResendListener {
        /**
         * Called from the resend sheet with the failed message after it has been set back to
         * SENDING.
         */
        void onResend(MessageUiVo messageChatVo);
    }

    private ResendListener mResendListener;

    @Override
    public void notifyMessage(ResourceMessage msg) {

        ResourceTaskMethod method = msg.getMethod();

        // Only successful DOWNLOAD results open a file; successful results of other methods are
        // ignored, and any failure just closes the progress dialog.
        if (msg.isSuccess()) {

            String messageId = msg.getMessageId();
            String attachId = msg.getTempAttachId();
            if (method.equals(ResourceTaskMethod.DOWNLOAD)) {
                // Drops the observers for this attachment and message before the file is opened.
                ResourceMessageSubject.getInstance().removeObserver(attachId, messageId);
                // The cancel callback from downloadFile is dropped along with the dialog, since
                // the observer is already removed above.
                DialogUtil.getInstance().setOnCancelListener(null);
                DialogUtil.getInstance().cancelProgressDialog();

                // The source path is the localPath given to the task, so the opened file sits
                // where downloadFile's second check looks next time.
                File file = new File(msg.getSourceFilePath());
                // 打开文件
                JQFileOpenHelper.open(context, file);
            }
        } else {
            DialogUtil.getInstance().setOnCancelListener(null);
            DialogUtil.getInstance().cancelProgressDialog();
        }
    }
}
