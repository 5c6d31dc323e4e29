/*
 * Chat screen. onCreate builds the input bar with its emotion and "more" panels, creates a
 * MessageListViewManager for an existing chat id or for a contact without a chat, starts a
 * VoiceRecordManager, and registers three broadcast receivers that onDestroy unregisters. Text,
 * image, camera, video and file messages go out through the list manager, and voice is recorded
 * while the voice button is held. For forwarding, the attachment id is captured when the forward
 * picker opens. On return it is sent to the chosen chat, and when no private chat exists locally
 * the server is first asked to create one.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.emotion.EmotionType;
import com.velnevik.emotion.EmotionUtil;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.actions.MessageListViewManager;
import com.velnevik.icolleague2.cmp.message.actions.VoiceRecordManager;
import com.velnevik.icolleague2.cmp.message.model.ChatRoomVo;
import com.velnevik.icolleague2.cmp.message.model.ChatType;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.QueueType;
import com.velnevik.icolleague2.cmp.message.service.request.CreatePrivateChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.FilePathUtil;
import com.velnevik.icolleague2.cmp.message.service.util.UUIDBuilder;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.utils.initdata.ChatMoreItem;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 聊天页面。
 * 打开已有会话：chatId + isChatRoomExist=true（可带 messageId，定位到搜索命中的消息）；
 * 与还没有会话的联系人聊天：contactId + contactName，由 MessageListViewManager 先建本地临时会话，再向服务器创建私聊。
 * 消息列表由 MessageListViewManager 管理，按住说话由 VoiceRecordManager 管理。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, IMessageObserver {

	/** 拍照 */
	private static final int REQUEST_CAMERA = 6;
	/** 录制视频 */
	private static final int REQUEST_VIDEO = 9;
	/** 手指上移超过该距离（dp）松开即取消录音 */
	private static final int CANCEL_RECORD_DISTANCE_DP = 50;

	private MessageListViewManager messageListViewManager;
	private VoiceRecordManager voiceRecordManager;

	private EditText inputEt;
	private Button sendBtn;
	private ImageButton moreBtn;
	private ImageButton voiceModeBtn;
	private Button voiceBtn;
	private View emotionPanel;
	private GridView morePanel;
	private RelativeLayout animAreaLayout;
	private RelativeLayout cancelAreaLayout;

	/**
	 * True while the hold-to-talk button replaces the text box.
	 */
	private boolean isVoiceMode;
	/**
	 * Set on ACTION_DOWN and read on release to compute whole seconds recorded.
	 */
	private long recordStartTime;
	/**
	 * Whether the finger is currently above the cancel line. The hint areas switch only when this
	 * changes.
	 */
	private boolean isCancelRecord;

	/** 转发中的附件和目标联系人（私聊还没有会话时，等服务器建好会话再发） */
	private String transmitAttachId;
	/**
	 * Temp id sent with the create-chat request. Only a CreateChat_Response carrying this tempId
	 * completes the pending forward.
	 */
	private String transmitTempChatId;

	private BroadcastReceiver clearMessageReceiver;
	private BroadcastReceiver closeChatReceiver;
	private BroadcastReceiver startPlayVoiceReceiver;
	/**
	 * Runs posted work from receive and the screen-on timeout. onDestroy clears it.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// Must run before VoiceRecordManager is built, which needs the two hint layouts found
		// here.
		initView();
		initMessageList();
		voiceRecordManager = new VoiceRecordManager(this, animAreaLayout, cancelAreaLayout);
		voiceRecordManager.init();
		registerReceivers();
	}

	private void initMessageList() {
		Intent intent = getIntent();
		boolean isChatRoomExist = intent.getBooleanExtra("isChatRoomExist", false);
		if (isChatRoomExist) {
			// Without a chatId extra, the chat is the SUBSCRIBE-type room found by the creator id
			// in the id extra.
			messageListViewManager = new MessageListViewManager(this, intent.hasExtra("chatId") ? intent.getStringExtra("chatId")
					: ChatDBUtil.getInstance().queryChatRoomByCreaterId(intent.getStringExtra("id"), ChatType.SUBSCRIBE.getVlaue()).getChatId(), true);
		} else {
			messageListViewManager = new MessageListViewManager(this, intent.getStringExtra("contactId"), intent.getStringExtra("contactName"));
		}
		// Null when the intent has no messageId extra.
		messageListViewManager.init(intent.getStringExtra("messageId"));
	}

	private void initView() {
		TextView backTv = (TextView) findViewById(R.id.header_bar_tv_back);
		backTv.setOnClickListener(this);
		ImageButton infoBtn = (ImageButton) findViewById(R.id.header_bar_btn_more);
		infoBtn.setVisibility(View.VISIBLE);
		infoBtn.setBackgroundResource(R.drawable.header_bar_chat_info_seletor);
		infoBtn.setOnClickListener(this);

		inputEt = (EditText) findViewById(R.id.chat_input_et);
		sendBtn = (Button) findViewById(R.id.chat_send_btn);
		moreBtn = (ImageButton) findViewById(R.id.chat_more_btn);
		voiceModeBtn = (ImageButton) findViewById(R.id.chat_voice_mode_btn);
		voiceBtn = (Button) findViewById(R.id.chat_voice_btn);
		emotionPanel = findViewById(R.id.chat_emotion_panel);
		morePanel = (GridView) findViewById(R.id.chat_more_grid);
		animAreaLayout = (RelativeLayout) findViewById(R.id.voice_rcd_hint_anim_area);
		cancelAreaLayout = (RelativeLayout) findViewById(R.id.voice_rcd_hint_cancel_area);

		sendBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		voiceModeBtn.setOnClickListener(this);
		findViewById(R.id.chat_emotion_btn).setOnClickListener(this);
		inputEt.setOnClickListener(this);
		inputEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 有文字时显示发送按钮，否则显示“更多”
				boolean hasText = s.length() > 0;
				sendBtn.setVisibility(hasText ? View.VISIBLE : View.GONE);
				moreBtn.setVisibility(hasText ? View.GONE : View.VISIBLE);
			}
		});
		// onVoiceTouch consumes every event, so the button keeps receiving MOVE and UP after DOWN.
		voiceBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onVoiceTouch(v, event);
			}
		});
		initEmotionPanel();
		initMorePanel();
	}

	/**
	 * 表情面板：每页 EmotionUtil.NUM 个表情，共 EmotionUtil.NUM_PAGE 页，点击把表情文字插入输入框
	 */
	private void initEmotionPanel() {
		Map<String, Integer> emotionMap = EmotionUtil.getInstance().getEmotionMap();
		// Keys follow the map's iteration order, and a null map yields no pages.
		final List<String> keys = emotionMap == null ? new ArrayList<String>() : new ArrayList<String>(emotionMap.keySet());
		final List<GridView> pages = new ArrayList<GridView>();
		for (int page = 0; page < EmotionUtil.NUM_PAGE; page++) {
			// Page p covers keys p*NUM up to (p+1)*NUM, cut at the key count. For example, if NUM
			// were 20 with 45 keys, the pages would hold 20, 20 and 5.
			int from = page * EmotionUtil.NUM;
			// Stops when keys run out, so there can be fewer pages than NUM_PAGE.
			if (from >= keys.size()) {
				break;
			}
			// Each page gets its own slice, so a click position indexes only that page's keys.
			final List<String> pageKeys = keys.subList(from, Math.min(keys.size(), from + EmotionUtil.NUM));
			GridView grid = new GridView(this);
			grid.setNumColumns(7);
			grid.setAdapter(new EmotionAdapter(pageKeys));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					insertEmotion(pageKeys.get(position));
				}
			});
			pages.add(grid);
		}
		ViewPager pager = (ViewPager) findViewById(R.id.chat_emotion_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The prebuilt grids are their own page keys.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are created once above. The pager only attaches and detaches them.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	private void insertEmotion(String key) {
		// getSelectionStart can be -1 when there is no cursor. Clamping to 0 puts the key at the
		// front.
		int start = Math.max(0, inputEt.getSelectionStart());
		Editable editable = inputEt.getText();
		editable.insert(start, key);
		// The whole text is rebuilt as a spannable so the inserted key draws as an image. setText
		// moves the cursor, so the cursor is reset below.
		inputEt.setText(EmotionUtil.getInstance().convertStringToSpannable(this, editable.toString(), EmotionType.FACE_KEYBOARD));
		// Places the cursor after the inserted key, capped at the text length. For example, a
		// 4-character key inserted at 3 leaves the cursor at 7.
		inputEt.setSelection(Math.min(inputEt.length(), start + key.length()));
	}

	private class EmotionAdapter extends BaseAdapter {
		private final List<String> keys;

		EmotionAdapter(List<String> keys) {
			this.keys = keys;
		}

		@Override
		public int getCount() {
			return keys.size();
		}

		@Override
		public Object getItem(int position) {
			return keys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled ImageView, otherwise creates one.
			ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(ChatActivity.this);
			iv.setImageBitmap(EmotionUtil.getInstance().createEmotionBitmap(ChatActivity.this, EmotionType.FACE_KEYBOARD,
					EmotionUtil.getInstance().getEmotionMap().get(keys.get(position))));
			// The emotion key doubles as the accessibility description.
			iv.setContentDescription(keys.get(position));
			return iv;
		}
	}

	/**
	 * “更多”面板：配置文件中 chat-more-items 的各项（图片、拍照、视频、文件）
	 */
	private void initMorePanel() {
		List<ChatMoreItem> items = new ParseXmlFile().parseChatMoreItemXml(this);
		// A null parse result gives an empty panel.
		final List<ChatMoreItem> moreItems = items == null ? new ArrayList<ChatMoreItem>() : items;
		List<String> titles = new ArrayList<String>();
		for (ChatMoreItem item : moreItems) {
			titles.add(item.title);
		}
		morePanel.setAdapter(new ArrayAdapter<String>(this, R.layout.chat_more_item, R.id.chat_more_item_tv, titles));
		morePanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Closes the panel before opening the chosen picker.
				morePanel.setVisibility(View.GONE);
				onMoreItemClick(moreItems.get(position).id);
			}
		});
	}

	private void onMoreItemClick(String id) {
		if ("image".equals(id)) {
			Intent intent = new Intent(this, MultiImageSelectorActivity.class);
			intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
			intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
			intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
			startActivityForResult(intent, Constants.FLAG_CHOOSE_IMG);
		} else if ("camera".equals(id)) {
			// The camera result carries no path, so the name is stored in CacheUtil and
			// REQUEST_CAMERA rebuilds the file from it.
			String picName = System.currentTimeMillis() + ".jpg";
			CacheUtil.getInstance().savePicName(picName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Written in full because the imported FilePathUtil is the message-service class, not
			// this utils one.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(com.velnevik.icolleague2.utils.FilePathUtil.getInstance().getImageTempPath() + picName)));
			startActivityForResult(intent, REQUEST_CAMERA);
		} else if ("video".equals(id)) {
			startActivityForResult(ICContext.getInstance().getMessageController().getVideoIntent(this), REQUEST_VIDEO);
		} else if ("file".equals(id)) {
			// The chosen paths come back under FileManagerActivity.EXTRA_RESULT.
			startActivityForResult(new Intent(this, FileManagerActivity.class), Constants.FLAG_CHOOSE_FILE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.header_bar_tv_back) {
			finish();
		} else if (id == R.id.header_bar_btn_more) {
			openChatInfo();
		} else if (id == R.id.chat_send_btn) {
			String content = inputEt.getText().toString();
			// 空白消息不发送
			if (TextUtils.isEmpty(content.trim())) {
				return;
			}
			messageListViewManager.sendTextMessage(content);
			// Clearing the text fires the watcher, which swaps the send button back to "more".
			inputEt.setText("");
		} else if (id == R.id.chat_emotion_btn) {
			morePanel.setVisibility(View.GONE);
			// Toggles, and always closes the other panel first.
			emotionPanel.setVisibility(emotionPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			if (emotionPanel.getVisibility() == View.VISIBLE) {
				// Leaves voice mode so the text box that receives the emotion is visible.
				setVoiceMode(false);
				SoftInputUtil.hideSoftInputMode(this, inputEt);
			}
		} else if (id == R.id.chat_more_btn) {
			emotionPanel.setVisibility(View.GONE);
			morePanel.setVisibility(morePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			if (morePanel.getVisibility() == View.VISIBLE) {
				SoftInputUtil.hideSoftInputMode(this, inputEt);
			}
		} else if (id == R.id.chat_voice_mode_btn) {
			setVoiceMode(!isVoiceMode);
		} else if (id == R.id.chat_input_et) {
			// Tapping the text box closes both panels and scrolls the list to the end.
			emotionPanel.setVisibility(View.GONE);
			morePanel.setVisibility(View.GONE);
			messageListViewManager.scrollBottom();
		}
	}

	private void setVoiceMode(boolean voiceMode) {
		isVoiceMode = voiceMode;
		voiceBtn.setVisibility(voiceMode ? View.VISIBLE : View.GONE);
		inputEt.setVisibility(voiceMode ? View.GONE : View.VISIBLE);
		voiceModeBtn.setImageResource(voiceMode ? R.drawable.chat_keyboard_btn : R.drawable.chat_voice_btn);
		// Entering voice mode closes both panels and the keyboard. Leaving it only swaps the
		// controls back.
		if (voiceMode) {
			emotionPanel.setVisibility(View.GONE);
			morePanel.setVisibility(View.GONE);
			SoftInputUtil.hideSoftInputMode(this, inputEt);
		}
	}

	/**
	 * 群聊、讨论组打开群信息，私聊打开私聊信息
	 */
	private void openChatInfo() {
		String chatId = messageListViewManager.getChatId();
		ChatRoomVo chatRoomVo = MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().getChatRoomById(chatId);
		Intent intent;
		// A room not found locally falls through to the private chat info page.
		if (chatRoomVo != null && (ChatType.COLLEAGUE.equals(chatRoomVo.getChatType()) || ChatType.DISCUSS.equals(chatRoomVo.getChatType()))) {
			intent = new Intent(this, GroupChatInfoActivity.class);
		} else {
			intent = new Intent(this, PrivateChatInfoActivity.class);
		}
		intent.putExtra("chatId", chatId);
		startActivity(intent);
	}

	/**
	 * 按住说话：按下开始录音，上移取消，松开发送；不足 1 秒提示太短；录满 60 秒时 VoiceRecordManager 已自动发送
	 */
	private boolean onVoiceTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			recordStartTime = System.currentTimeMillis();
			isCancelRecord = false;
			// Clears flags left by the previous recording before a new one starts.
			CacheUtil.getInstance().setCountDown(false);
			CacheUtil.getInstance().setVoiceTooShort(false);
			// Stops any voice playback before recording starts.
			voiceRecordManager.stopPlay();
			voiceRecordManager.start(messageListViewManager.getChatId(), messageListViewManager);
			voiceBtn.setText(R.string.chatfooter_release_send);
			break;
		case MotionEvent.ACTION_MOVE:
			// Event Y is relative to the button, so moving more than 50 dp above its top edge
			// counts as cancel. For example, at density 3 that is 150 px.
			boolean cancel = event.getY() < -CANCEL_RECORD_DISTANCE_DP * getResources().getDisplayMetrics().density;
			// Once the countdown flag is set, the hint areas stay as they are.
			if (cancel != isCancelRecord && !CacheUtil.getInstance().isCountDown()) {
				isCancelRecord = cancel;
				animAreaLayout.setVisibility(cancel ? View.GONE : View.VISIBLE);
				cancelAreaLayout.setVisibility(cancel ? View.VISIBLE : View.GONE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			voiceBtn.setText(R.string.chatfooter_press_speak);
			if (CacheUtil.getInstance().isCountDown()) {
				// 60 秒时已经自动发送
				break;
			}
			// Truncated to whole seconds. For example, 1.9 s gives 1 and 0.8 s gives 0.
			long seconds = (System.currentTimeMillis() - recordStartTime) / 1000;
			voiceRecordManager.stopRecordCountDown();
			// ACTION_CANCEL, where the system takes the gesture, is handled like sliding up. The
			// recording is stopped and its file deleted.
			if (isCancelRecord || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				voiceRecordManager.stop();
				File voiceFile = voiceRecordManager.getVoiceFile();
				if (voiceFile != null) {
					voiceFile.delete();
				}
			} else if (seconds < 1) {
				CacheUtil.getInstance().setVoiceTooShort(true);
				voiceRecordManager.showRecordShortLayout();
			} else {
				voiceRecordManager.stop();
				String path = voiceRecordManager.getVoiceFile().getPath();
				// The duration goes out as a string of whole seconds.
				messageListViewManager.sendAudioMessage(FilePathUtil.getInstance().getFileName(path), path, String.valueOf(seconds));
			}
			// Restores the default hint for the next press, whatever branch ran.
			animAreaLayout.setVisibility(View.VISIBLE);
			cancelAreaLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Pickers closed without RESULT_OK send nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case Constants.FLAG_CHOOSE_IMG:
			// One image message is sent for each selected path, in the returned order.
			ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
			if (paths != null) {
				for (String path : paths) {
					messageListViewManager.sendImageMessage(new File(path).getName(), path);
				}
			}
			break;
		case REQUEST_CAMERA:
			String picName = CacheUtil.getInstance().getPicName();
			File picture = new File(com.velnevik.icolleague2.utils.FilePathUtil.getInstance().getImageTempPath() + picName);
			// Sends only if the camera actually wrote the file under the stored name.
			if (picture.exists()) {
				messageListViewManager.sendImageMessage(picName, picture.getPath());
			}
			break;
		case REQUEST_VIDEO:
			String videoName = CacheUtil.getInstance().getVideoFileName();
			File video = new File(FilePathUtil.getInstance().getVideoPath() + videoName);
			// Needs a stored video name and an existing file in the video directory.
			if (!TextUtils.isEmpty(videoName) && video.exists()) {
				messageListViewManager.sendVideoMessage(videoName, video.getPath());
			}
			break;
		case Constants.FLAG_CHOOSE_FILE:
			ArrayList<String> files = data == null ? null : data.getStringArrayListExtra(FileManagerActivity.EXTRA_RESULT);
			if (files != null) {
				for (String path : files) {
					messageListViewManager.sendFileMessage(new File(path).getName(), path);
				}
			}
			break;
		case Constants.FLAG_TRANSMIT:
			if (data != null) {
				// A missing CHATTYPE gives 0, which takes the non-private branch in transmit.
				transmit(data.getStringExtra("CHATID"), data.getIntExtra("CHATTYPE", 0));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * ChatAdapter 长按“转发”时记下附件，从转发页面返回后发到选中的会话
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// The attachment id is taken from the forward intent and kept until a later forward
		// request overwrites it.
		if (requestCode == Constants.FLAG_TRANSMIT && intent != null) {
			transmitAttachId = intent.getStringExtra("attachId");
		}
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * @param targetId 私聊为联系人id，群聊为chatId
	 * @param chatType 1 私聊，3 群聊
	 */
	private void transmit(String targetId, int chatType) {
		// Nothing happens without a captured attachment or a target.
		if (TextUtils.isEmpty(transmitAttachId) || TextUtils.isEmpty(targetId)) {
			return;
		}
		if (chatType == 1) {
			// For a private chat, the existing room is looked up by the contact id.
			ChatRoomVo chatRoomVo = ChatDBUtil.getInstance().queryChatRoomByCreaterId(targetId);
			if (chatRoomVo != null && !TextUtils.isEmpty(chatRoomVo.getChatId())) {
				sendTransmitMessage(chatRoomVo.getChatId());
			} else {
				// 还没有私聊会话：先创建，收到应答后再发送
				transmitTempChatId = UUIDBuilder.getInstance().getRandomUUID();
				// Registering before sending ensures the response cannot arrive before this
				// activity observes it.
				MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
				IColleagueClient.getInstance().sendMessage(CreatePrivateChatRequestTool.buildCreatePrivateChatRequestMessage(transmitTempChatId, targetId), QueueType.FIRST);
			}
		} else {
			sendTransmitMessage(targetId);
		}
	}

	private void sendTransmitMessage(String chatId) {
		MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlNetService()
				.sendAttachMessage(chatId, UUIDBuilder.getInstance().getRandomUUID(), transmitAttachId, "");
		DialogUtil.showToast(this, "已转发");
	}

	@Override
	public void receive(final IcolleagueProtocol.Message message) {
		// Posted to the handler, so the field checks and the send run on the activity's thread in
		// order with transmit.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Ignores other message types, and replies when no forward is waiting.
				if (message.getType() != IcolleagueProtocol.MSG.CreateChat_Response || transmitTempChatId == null) {
					return;
				}
				IcolleagueProtocol.Chat chat = message.getResponse().getCreateChat().getChat();
				// Only the reply to this activity's own request is handled. On success the
				// attachment goes to the new chat id. On failure the pending forward is dropped
				// without sending.
				if (transmitTempChatId.equals(chat.getTempId())) {
					MessageSubject.getInstance().removeObserver(ChatActivity.this, IcolleagueProtocol.MSG.CreateChat_Response);
					transmitTempChatId = null;
					if (message.getResponse().getResultFlag()) {
						sendTransmitMessage(chat.getChatId());
					}
				}
			}
		});
	}

	private void registerReceivers() {
		clearMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getBooleanExtra("clearAll", false)) {
					// 聊天记录已清空：重新加载
					String chatId = messageListViewManager.getChatId();
					messageListViewManager.destoryMessageListViewManager();
					messageListViewManager = new MessageListViewManager(ChatActivity.this, chatId, true);
					messageListViewManager.init(null);
				} else {
					// Otherwise only the listed message ids are removed from the list.
					messageListViewManager.removeMsgs(intent.getStringArrayListExtra("msgIds"));
				}
			}
		};
		registerReceiver(clearMessageReceiver, new IntentFilter(Constants.getClearMessageAction(this)));

		closeChatReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String chatId = intent.getStringExtra("chatId");
				// An empty chatId closes any open chat screen. Otherwise only the screen showing
				// that chat closes.
				if (TextUtils.isEmpty(chatId) || chatId.equals(messageListViewManager.getChatId())) {
					finish();
				}
			}
		};
		registerReceiver(closeChatReceiver, new IntentFilter(Constants.getCloseChatReceiverAction(this)));

		startPlayVoiceReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 播放语音期间保持屏幕常亮
				int seconds = intent.getIntExtra("time", 0);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				handler.removeCallbacks(clearKeepScreenOn);
				// Each new playback restarts the timer. For example, time 12 clears the flag 12000
				// ms later, and a missing extra gives 0, which clears it at once.
				handler.postDelayed(clearKeepScreenOn, seconds * 1000L);
			}
		};
		registerReceiver(startPlayVoiceReceiver, new IntentFilter(Constants.getStartPlayVoiceReceiverAction(this)));
	}

	private final Runnable clearKeepScreenOn = new Runnable() {
		@Override
		public void run() {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops playback and any recording in progress.
		voiceRecordManager.stopPlay();
		voiceRecordManager.stopSpeexRecord();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also cancels a pending clearKeepScreenOn and any queued receive work.
		handler.removeCallbacksAndMessages(null);
		// Covers a create-chat request whose reply never came.
		MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
		unregisterReceiver(clearMessageReceiver);
		unregisterReceiver(closeChatReceiver);
		unregisterReceiver(startPlayVoiceReceiver);
		messageListViewManager.destoryMessageListViewManager();
		// 通知沟通列表刷新（未读数、最后一条消息）
		ICContext.getInstance().getMessageController().notifiedToRefresh(this);
	}
}
