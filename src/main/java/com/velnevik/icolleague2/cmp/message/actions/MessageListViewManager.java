/*
 * Drives one chat screen's message list. It loads pages of history from the local database, asks
 * the server for matching pages, and shows outgoing text and attachment messages at once with a
 * SENDING status. It then updates or inserts rows as server replies and upload results come back.
 * init must run first: it binds the views, registers with MessageSubject for four server message
 * types, builds the adapter and loads the first page. Server callbacks arrive through receive and
 * are replayed on the inner handler, and upload results arrive through notifyMessage for uploads
 * that registered with ResourceMessageSubject. currentMessageList is the adapter's shared data
 * source, and messageVector holds the ids already shown so that repeated records are skipped.
 */
package com.velnevik.icolleague2.cmp.message.actions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.adapter.ChatAdapter;
import com.velnevik.icolleague2.cmp.message.model.ChatRoomVo;
import com.velnevik.icolleague2.cmp.message.model.ChatType;
import com.velnevik.icolleague2.cmp.message.model.MessageType;
import com.velnevik.icolleague2.cmp.message.model.MimeType;
import com.velnevik.icolleague2.cmp.message.model.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.DelayMessagesProcessTask;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.QueueType;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.request.ChatingMessageRequestTool;
import com.velnevik.icolleague2.cmp.message.service.resource.IResourceObserver;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTask;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTaskMethod;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageFactory;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.cmp.message.util.UUIDBuilder;
import com.velnevik.icolleague2.cmp.message.view.MsgListView;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.ListViewUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.view.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Besides being the list's controller, the object is itself a Handler: postDelayed on it schedules
 * the delayed create-chat request and stopRefreshRunnable. As the list view listener it pages
 * older history on pull-to-refresh. As ChatAdapter.ResendListener it resends failed rows. As the
 * two observer types it receives server messages and upload results.
 */
public class MessageListViewManager extends Handler implements MsgListView.IXListViewListener, ChatAdapter.ResendListener, IMessageObserver, IResourceObserver {

	private static final String TAG = "MessageListViewManager";

	/**
	 * Used both as the row limit of each local page query and as the page size sent in each server
	 * history request.
	 */
	private static final int PRE_LOAD_PAGE_SIZE = 20;

	private MsgListView messageListView;
	private ChatAdapter chatAdapter;
	private TextView centerTitle;

	private Context context;
	// 记录当前页面已加载的消息ID，避免重复加载
	private Vector<String> messageVector = new Vector<String>();
	/**
	 * The adapter's data source, kept in send-time order with the newest row at the end. Sends
	 * append to it, local pages are prepended, and server page records are inserted by send time.
	 */
	private List<MessageUiVo> currentMessageList = new ArrayList<MessageUiVo>();

	private MessageTipManager messageTipManager;
	/**
	 * Paging cursor. It starts as the last room time read from the database in initData, and
	 * onRefresh then sets it to the send time of the first, oldest row.
	 */
	private long lastSendTime;
	/**
	 * Send time of the most recent text message, shared by the database row, the room summary and
	 * the UI row so that all three carry the same value.
	 */
	private long tempSendTime;
	private String chatId;
	private String contactId;
	private String contactName;
	/**
	 * False for a chat opened by contact until a CreateChat_Response whose temp id matches chatId
	 * arrives. While it is false, sends skip the network call or the database rows for the
	 * message.
	 */
	private boolean isChatRoomExist;
	private ChatRoomVo chatRoomVo;
	/**
	 * Holds the last Say_Response or CreateChat_Response processed by the handler; each case reads
	 * it right after assigning it.
	 */
	private IcolleagueProtocol.Response response;
	/**
	 * The last page read from the database, reversed by queryPageMessages before it is handed to
	 * loadSqlteData.
	 */
	private ArrayList<MessageUiVo> requestMessageList;

	/**
	 * 初始化ChatRoom聊天页面
	 * 
	 * @param context
	 * @param contactId
	 * @param contactName
	 */
	public MessageListViewManager(Context context, String contactId, String contactName) {
		// Constructor for a chat that may not exist yet. chatId stays null until initCenterTitle
		// creates a temporary room with a random id, and isChatRoomExist stays false.
		this.context = context;
		this.contactId = contactId;
		this.contactName = contactName;
	}

	public MessageListViewManager(Context context, String chatId, boolean isChatRoomExist) {
		// Constructor for an existing room. With isChatRoomExist true, init reads the title from
		// the local room service and clears the unread count.
		this.context = context;
		this.chatId = chatId;
		this.isChatRoomExist = isChatRoomExist;
	}

	public String getChatId() {
		return chatId;
	}

	public void init(String messageId) {
		// initView must run before initData, because initData and everything after it use
		// messageListView and centerTitle. The cast requires the context to be an Activity.
		initView((Activity) context);
		initData();
		if (!TextUtils.isEmpty(messageId)) {
			Boolean b = false;
			// Loads older local pages until the wanted message is on screen. For example, a
			// message in the third local page is found after two onRefresh calls. The loop stops
			// when a call adds no rows. Server page replies arrive later through the handler and
			// are not counted here.
			while (!getMessageInfo(messageId)) {
				int sizeBefore = currentMessageList.size();
				onRefresh();
				// 没有更多消息可加载时停止查找
				if (currentMessageList.size() == sizeBefore) {
					break;
				}
			}
		}
		initListeners();

	}

	/**
	 * Linear scan of the shown rows. On a match it selects that row in the list and returns true;
	 * otherwise it returns false and leaves the selection unchanged.
	 */
	private Boolean getMessageInfo(String messageId) {
		Boolean b = false;
		for (int i = 0; i < currentMessageList.size(); i++) {
			MessageUiVo vo = currentMessageList.get(i);
			if (messageId.equals(vo.getMessageId())) {
				messageListView.setSelection(i);
				b = true;
				break;
			}
		}
		return b;
	}

	private void initView(Activity activity) {
		messageListView = (MsgListView) activity.findViewById(R.id.msg_listView);
		centerTitle = (TextView) activity.findViewById(R.id.header_bar_tv_title);
	}

	private void initData() {
		// Observers are registered before any request is sent, so that the page reply to the
		// request made at the end of this method can reach the handler.
		addObservers();
		addMessageTipManager();
		// Must come before the badge clear and the page queries, because for a new chat this is
		// where chatId is first assigned.
		initCenterTitle(isChatRoomExist);

		if (isChatRoomExist) {
			clearChatRoomBadgeNum(chatId);
		}

		ListViewUtil.setOverScrollMode(messageListView);

		chatAdapter = new ChatAdapter(context, null);
		chatAdapter.setResendListener(this);

		// Only pull-to-refresh paging is used, which is why onLoadMore is empty.
		messageListView.setPullLoadEnable(false);
		messageListView.setAdapter(chatAdapter);

		if (!chatAdapter.isEmpty()) {
			messageListView.setSelection(chatAdapter.getCount() - 1);
		}

		// The starting cursor for the first page query below.
		lastSendTime = MessageDBUtil.getInstance().queryLastChatRoomTime(chatId);

		// 获取该ChatRoom最后一条操作记录的时间
		CacheUtil.getInstance().setLastChatRoomOperateTime(chatId, MessageDBUtil.getInstance().getMessageOperateime(chatId));

		// Runs after the operate time is cached because, when no local rows exist,
		// queryPageMessages reads that cached time to build the server request.
		queryPageMessages(chatId, PRE_LOAD_PAGE_SIZE, lastSendTime, true);
	}

	private void initCenterTitle(boolean isChatRoomExist) {
		if (isChatRoomExist) {
			// 如果是已经存在的chatId
			chatRoomVo = MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().getChatRoomById(chatId);
			String title = chatRoomVo.getTitle();
			if (!TextUtils.isEmpty(title)) {
				centerTitle.setText(title);
			}

		} else {

			// 创建一个私聊的本地缓存对象
			createLocalTempChatRoom();

			// 延时发送创建私聊的请求
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// Runs on this Handler's looper 10 * 1000 ms = 10 s after init. The request
					// carries the temporary chatId, which the CreateChat_Response case compares
					// against before switching to the server id.
					sendCreatePrivateChatRequest();
				}
			}, 10 * 1000);

		}
	}

	private void createLocalTempChatRoom() {

		chatRoomVo = new ChatRoomVo();
		// This random id becomes chatId for every send until the server answers the create
		// request, and it is the temp id that CreateChat_Response must echo for the swap to
		// happen.
		chatId = UUIDBuilder.getInstance().getRandomUUID();

		chatRoomVo.setChatId(chatId);
		chatRoomVo.setChatType(ChatType.PRIVATE);
		chatRoomVo.setCreaterId(contactId);
		chatRoomVo.setEnabled(true);
		chatRoomVo.setLastAction(System.currentTimeMillis());
		chatRoomVo.setNoticeCount(0);
		chatRoomVo.setTitle(contactName);
		centerTitle.setText(contactName);
		chatRoomVo.setTop(0);
		chatRoomVo.setVisible(true);

		// Stores the temporary room locally so that room summaries and messages written under the
		// temporary chatId have a room row.
		ChatDBUtil.getInstance().addChatRoom(ChatFactory.getInstance().setChatRoomEntity(chatRoomVo));
	}

	/**
	 * 发送创建私聊的请求
	 */
	private void sendCreatePrivateChatRequest() {
		// Passes the temporary chat id and the contact id that createLocalTempChatRoom stored as
		// the creator.
		MessageBizControl.getInstance().getUiControlBizServiceContext().getChatControlBizService().getPrivateChatControlNetService().sendPrivateChatRequest(chatRoomVo.getChatId(), chatRoomVo.getCreaterId());
	}

	private void addMessageTipManager() {
		messageTipManager = new MessageTipManager(context);
		messageTipManager.init();
	}

	private void initListeners() {
		// Registered last in init, so pull-to-refresh events cannot start paging while init's own
		// search loop is still running.
		messageListView.setXListViewListener(this);
	}

	/**
	 * Synchronized teardown. It unregisters the four server observers so that receive stops being
	 * called, and forgets the shown ids. The unread count is cleared again so that messages which
	 * arrived while the screen was open are not left counted.
	 */
	public synchronized void destoryMessageListViewManager() {
		removeObservers();
		messageVector.clear();

		// 清空chatRoom的未读数
		if (isChatRoomExist) {
			clearChatRoomBadgeNum(chatId);
		}
	}

	/**
	 * 清空chatRoom的未读数
	 * 
	 * @param chatId
	 */
	private void clearChatRoomBadgeNum(String chatId) {
		// Empty or null chatId is only logged. Otherwise the count is cleared locally first and
		// then the server is asked to mark the chat read.
		if (TextUtils.isEmpty(chatId)) {
			LogUtil.getInstance().info(LogLevel.DEBUG, " clearChatRoomBadgeNum chatId is null");
		} else {
			MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().clearChatRoomBadgeNum(chatId);
			MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlNetService().requestSetReadIndication(chatId, IcolleagueProtocol.MessageRecord.Type.SetChatingRead);
		}
	}

	private void addObservers() {

		// The same four types must be removed in removeObservers; the handler's switch has one
		// case for each of them.
		MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.Message_Indication);
		MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.Say_Response);
		MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
		MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.ChatingMessage_Response);
	}

	private void removeObservers() {
		MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.Message_Indication);
		MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.Say_Response);
		MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
		MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.ChatingMessage_Response);
	}

	/**
	 * 打开网络配置的dialog
	 * 
	 */
	private void OpenDialog() {

		CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);

		// Cancel only dismisses. Confirm opens the system settings screen and then dismisses.
		customBuilder.setTitle("提示").setMessage("您的网络已断开，请检查网络设置?").setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent;
					// SDK levels above 10 open the general settings screen; level 10 and below
					// open the wireless settings screen.
					if (Build.VERSION.SDK_INT > 10 ) {  
						// 3.0以上
						intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
					} else {
						// 10或以下
						intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					} 
					// Needed because the context is started from outside an Activity's own task
					// flow; Android requires NEW_TASK when starting an activity from a
					// non-Activity context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				dialog.dismiss();
			}
		});

		customBuilder.create().show();
	}

	/**
	 * 发送文本消息
	 * 
	 * @param content
	 */
	public void sendTextMessage(String content) {
		// When offline only the network dialog is shown, and nothing is stored or added to the
		// list.
		if (!NetWorkUtil.isNetworkConnected(context)) {
			OpenDialog();
		} else {
			String tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
			// One timestamp is shared by the database row, the room summary and the UI row.
			tempSendTime = System.currentTimeMillis();
			// 把messageId存储到MessageVector
			messageVector.add(tempMessageId);
			// A temporary room's message is stored and sent once the server has created the room.
			if (isChatRoomExist) {
				MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlNetService().sendTextMessage(chatId, tempMessageId, content);
			}
			// The local row is written with SENDING status even for a temporary room.
			MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().addTextMessage(chatId, ChatEntityType.COLLEAGUE, content, tempMessageId, tempSendTime, SendEntityStatus.SENDING);
			// The room summary is updated even for a temporary room.
			MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().updateChatRoom(chatId, content, tempMessageId, tempSendTime, SendEntityStatus.SENDING, MimeEntityType.TEXT);
			// 创建一个MessageUiVo对象到Ui数据源
			MessageUiVo messageUiVo = buildTextMessageUiVo(chatId, content, tempMessageId, tempSendTime, SendStatus.SENDING);

			// Appended at the end and scrolled into view. The Say_Response case later replaces
			// this row, matched by the temp id, with the database row stored under the server id.
			currentMessageList.add(messageUiVo);
			chatAdapter.setData(currentMessageList);
			messageListView.setSelection(chatAdapter.getCount() - 1);
		}

	}

	/**
	 * 构建文本消息
	 * 
	 * @param chatId
	 * @param content
	 * @param tempMessageId
	 * @param sendTime
	 * @param sendStatus
	 * @return
	 */
	public MessageUiVo buildTextMessageUiVo(String chatId, String content, String tempMessageId, long sendTime, SendStatus sendStatus) {
		// Every builder here marks the row COLLEAGUE and INFO, with the cached user id as sender;
		// only the caller's status and time vary. Text rows carry content and no attachment
		// fields.
		MessageUiVo messageUiVo = new MessageUiVo();

		messageUiVo.setChatId(chatId);
		messageUiVo.setChatType(ChatType.COLLEAGUE);
		messageUiVo.setContent(content);
		messageUiVo.setMessageId(tempMessageId);

		messageUiVo.setMessageType(MessageType.INFO);

		messageUiVo.setSenderId(CacheUtil.getInstance().getUserId());
		messageUiVo.setSendStatus(sendStatus);
		messageUiVo.setSendTime(sendTime);
		messageUiVo.setMimeType(MimeType.TEXT);

		return messageUiVo;
	}

	/**
	 * 构建图片消息
	 * 
	 * @param chatId
	 * @param tempMessageId
	 * @param sendTime
	 * @param sendStatus
	 * @param attachId
	 * @param fileName
	 * @param filePath
	 * @param md5
	 */
	public MessageUiVo buildImageMessageUiVo(String chatId, String tempMessageId, long sendTime, SendStatus sendStatus, String attachId, String fileName, String filePath, String md5) {
		// Image rows carry no content text; the attachment id, file name, path and MD5 identify
		// the file to show and upload.
		MessageUiVo messageUiVo = new MessageUiVo();
		messageUiVo.setChatId(chatId);
		messageUiVo.setChatType(ChatType.COLLEAGUE);

		messageUiVo.setMessageId(tempMessageId);
		messageUiVo.setMessageType(MessageType.INFO);

		messageUiVo.setSenderId(CacheUtil.getInstance().getUserId());

		messageUiVo.setSendStatus(sendStatus);
		messageUiVo.setSendTime(sendTime);
		messageUiVo.setMimeType(MimeType.IMAGE);
		messageUiVo.setAttachId(attachId);

		messageUiVo.setFileName(fileName);
		messageUiVo.setFilePath(filePath);

		messageUiVo.setMd5(md5);
		return messageUiVo;
	}
	
	/**
	 * 构建视频消息
	 * @param chatId
	 * @param tempMessageId
	 * @param sendTime
	 * @param sendStatus
	 * @param attachId
	 * @param fileName
	 * @param filePath
	 * @param md5
	 * @return
	 */
	public MessageUiVo buildVideoMessageUiVo(String chatId, String tempMessageId, long sendTime, SendStatus sendStatus, String attachId, String fileName, String filePath, String md5) {
		// Same fields as the image builder, differing only in the VIDEO mime type.
		MessageUiVo messageUiVo = new MessageUiVo();
		messageUiVo.setChatId(chatId);
		messageUiVo.setChatType(ChatType.COLLEAGUE);

		messageUiVo.setMessageId(tempMessageId);
		messageUiVo.setMessageType(MessageType.INFO);

		messageUiVo.setSenderId(CacheUtil.getInstance().getUserId());

		messageUiVo.setSendStatus(sendStatus);
		messageUiVo.setSendTime(sendTime);
		messageUiVo.setMimeType(MimeType.VIDEO);
		messageUiVo.setAttachId(attachId);

		messageUiVo.setFileName(fileName);
		messageUiVo.setFilePath(filePath);

		messageUiVo.setMd5(md5);
		return messageUiVo;
	}

	/**
	 * 
	 * 构建音频消息
	 * 
	 * @param chatId
	 * @param tempMessageId
	 * @param sendTime
	 * @param sendStatus
	 * @param attachId
	 * @param fileName
	 * @param filePath
	 * @param md5
	 * @param voiceTime
	 * @return
	 */
	public MessageUiVo buildAudioMessageUiVo(String chatId, String tempMessageId, long sendTime, SendStatus sendStatus, String attachId, String fileName, String filePath, String md5, String voiceTime) {
		// Same as the image builder plus voiceTime, with the AUDIO mime type.
		MessageUiVo messageUiVo = new MessageUiVo();
		messageUiVo.setChatId(chatId);
		messageUiVo.setChatType(ChatType.COLLEAGUE);

		messageUiVo.setMessageId(tempMessageId);
		messageUiVo.setMessageType(MessageType.INFO);

		messageUiVo.setSenderId(CacheUtil.getInstance().getUserId());

		messageUiVo.setSendStatus(sendStatus);
		messageUiVo.setSendTime(sendTime);
		messageUiVo.setMimeType(MimeType.AUDIO);
		messageUiVo.setAttachId(attachId);

		messageUiVo.setFileName(fileName);
		messageUiVo.setFilePath(filePath);

		messageUiVo.setMd5(md5);
		messageUiVo.setVoiceTime(voiceTime);
		return messageUiVo;
	}

	/**
	 * 创建图片消息对象，并存储到本地数据库
	 * 
	 * @param fileName
	 * @param filePathOrg
	 */
	public void sendImageMessage(String fileName, String filePathOrg) {

		// Ids and time are created before the reduced image path is computed, so they are
		// discarded if that path is empty.
		String tempAttachId = UUIDBuilder.getInstance().getRandomUUID();
		String tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
		long tempSendTime = System.currentTimeMillis();

		// The reduced bitmap, not the original file, is what gets hashed, stored and uploaded.
		String filePath = BitmapUtil.getSmallBitmapPath(filePathOrg);

		// An empty reduced path ends the send with nothing recorded.
		if (!TextUtils.isEmpty(filePath)) {
			String md5 = MD5Util.getFileMD5(filePath);

			// 构建存入vector中
			messageVector.add(tempMessageId);

			// For a temporary room only the id enters messageVector; no database row, list row or
			// upload is created.
			if (isChatRoomExist) {
				MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().addImageMessage(chatId, ChatEntityType.COLLEAGUE, tempAttachId, fileName, filePath, md5, tempMessageId, tempSendTime, SendEntityStatus.SENDING);
				MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().addImageAttach(tempAttachId, fileName, filePath, md5);
				MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().updateChatRoom(chatId, null, tempMessageId, tempSendTime, SendEntityStatus.SENDING, MimeEntityType.IMAGE);

				MessageUiVo messageUiVo = buildImageMessageUiVo(chatId, tempMessageId, tempSendTime, SendStatus.SENDING, tempAttachId, fileName, filePath, md5);

				currentMessageList.add(messageUiVo);
				chatAdapter.setData(currentMessageList);
				messageListView.setSelection(chatAdapter.getCount() - 1);

				// Registered before the upload starts, so notifyMessage sees the result and can
				// swap the temp attachment id for the server one.
				ResourceMessageSubject.getInstance().addObserver(this, tempAttachId, tempMessageId);

				ResourceTask task = new ResourceTask();
				task.setAdded(new Date());
				task.setMessageId(tempMessageId);
				task.setChatId(chatId);
				task.setTempAttachId(tempAttachId);
				task.setSourceFilePath(filePath);
				task.setMethod(ResourceTaskMethod.UPLOAD);
				task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
				// Image and file uploads set a 1024 buffer size; audio and video tasks leave it
				// unset.
				task.setBufferSize(1024);
				task.setMimeType(IcolleagueProtocol.AttachmmentType.IMAGE);
				MessageBizControl.getInstance().getIcResourceControl().upload(chatId, task);

			}
		}

	}

	/**
	 * 发送文件消息
	 * 
	 * @param fileName
	 * @param filePath
	 */
	public void sendFileMessage(String fileName, String filePath) {

		// The MD5 is taken from the given path as is, without reduction. The message and
		// attachment rows are written only for an existing room, but the summary, list row and
		// upload happen in either case.
		String tempAttachId = UUIDBuilder.getInstance().getRandomUUID();
		String tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
		long tempSendTime = System.currentTimeMillis();
		String md5 = MD5Util.getFileMD5(filePath);

		// 构建存入vector中
		messageVector.add(tempMessageId);
		// 构建存入database

		if (isChatRoomExist) {
			MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().addFileMessage(chatId, ChatEntityType.COLLEAGUE, tempAttachId, fileName, filePath, md5, tempMessageId, tempSendTime, SendEntityStatus.SENDING);
			MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().addFileAttach(tempAttachId, fileName, filePath, md5);
		}
		// The room summary gets a null content because the attachment type is what the summary
		// shows.
		MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().updateChatRoom(chatId, null, tempMessageId, tempSendTime, SendEntityStatus.SENDING, MimeEntityType.APPLICATION);

		// File messages are built with the image builder, then marked as files.
		MessageUiVo messageUiVo = buildImageMessageUiVo(chatId, tempMessageId, tempSendTime, SendStatus.SENDING, tempAttachId, fileName, filePath, md5);
		messageUiVo.setMimeType(MimeType.APPLICATION);
		// File.length returns 0 when the path does not exist, so a missing file shows as size 0.
		messageUiVo.setFileSize(new java.io.File(filePath).length());

		currentMessageList.add(messageUiVo);
		chatAdapter.setData(currentMessageList);
		messageListView.setSelection(chatAdapter.getCount() - 1);

		// Registered before the upload so that a successful upload reaches notifyMessage.
		ResourceMessageSubject.getInstance().addObserver(this, tempAttachId, tempMessageId);

		ResourceTask task = new ResourceTask();
		task.setAdded(new Date());
		task.setMessageId(tempMessageId);
		task.setChatId(chatId);
		task.setTempAttachId(tempAttachId);
		task.setSourceFilePath(filePath);
		task.setMethod(ResourceTaskMethod.UPLOAD);
		task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
		task.setBufferSize(1024);
		task.setMimeType(IcolleagueProtocol.AttachmmentType.APPLICATION);
		MessageBizControl.getInstance().getIcResourceControl().upload(chatId, task);

	}

	/**
	 * 发送音频消息
	 * 
	 * @param fileName
	 * @param filePath
	 * @param voiceTime
	 */
	public void sendAudioMessage(String fileName, String filePath, String voiceTime) {

		String tempAttachId = UUIDBuilder.getInstance().getRandomUUID();
		String tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
		long tempSendTime = System.currentTimeMillis();
		String md5 = MD5Util.getFileMD5(filePath);

		// 构建存入vector中
		messageVector.add(tempMessageId);
		// 构建存入database

		if (isChatRoomExist) {
			MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().addAudioMessage(chatId, ChatEntityType.COLLEAGUE, tempAttachId, fileName, filePath, md5, voiceTime, tempMessageId, tempSendTime, SendEntityStatus.SENDING);
			MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().addAudioAttach(tempAttachId, fileName, filePath, md5, voiceTime);
		}
		// Like the file send, the summary and list row are written even for a temporary room.
		MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().updateChatRoom(chatId, null, tempMessageId, tempSendTime, SendEntityStatus.SENDING, MimeEntityType.AUDIO);

		MessageUiVo messageUiVo = buildAudioMessageUiVo(chatId, tempMessageId, tempSendTime, SendStatus.SENDING, tempAttachId, fileName, filePath, md5, voiceTime);

		currentMessageList.add(messageUiVo);
		chatAdapter.setData(currentMessageList);
		messageListView.setSelection(chatAdapter.getCount() - 1);

		// No resource observer is registered for audio here, so notifyMessage does not handle its
		// upload result: the bubble's voice view takes it, so the upload starts once the list has
		// bound the new row.
		final ResourceTask task = new ResourceTask();
		task.setAdded(new Date());
		task.setMessageId(tempMessageId);
		task.setChatId(chatId);
		task.setTempAttachId(tempAttachId);
		task.setSourceFilePath(filePath);
		task.setMethod(ResourceTaskMethod.UPLOAD);
		task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
		task.setMimeType(IcolleagueProtocol.AttachmmentType.AUDIO);
		task.setAudioLenght(voiceTime);
		messageListView.post(new Runnable() {
			@Override
			public void run() {
				MessageBizControl.getInstance().getIcResourceControl().upload(task.getChatId(), task);
			}
		});

	}


	/**
	 * 发送视频消息
	 * @param fileName
	 * @param filePath
	 */
	public void sendVideoMessage(String fileName, String filePath) {
		// Same flow as sendFileMessage with VIDEO types, except that the resource observer is
		// registered before the list row is added.
		String tempAttachId = UUIDBuilder.getInstance().getRandomUUID();
		String tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
		long tempSendTime = System.currentTimeMillis();
		String md5 = MD5Util.getFileMD5(filePath);

		// 构建存入vector中
		messageVector.add(tempMessageId);

		if (isChatRoomExist) {
			MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().addVideoMessage(chatId, ChatEntityType.COLLEAGUE, tempAttachId, fileName, filePath, md5, tempMessageId, tempSendTime, SendEntityStatus.SENDING);
			MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().addVideoAttach(tempAttachId, fileName, filePath, md5);
		}
		MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().updateChatRoom(chatId, null, tempMessageId, tempSendTime, SendEntityStatus.SENDING, MimeEntityType.VIDEO);

		ResourceMessageSubject.getInstance().addObserver(this, tempAttachId, tempMessageId);
		MessageUiVo messageUiVo = buildVideoMessageUiVo(chatId, tempMessageId, tempSendTime, SendStatus.SENDING, tempAttachId, fileName, filePath, md5);

		currentMessageList.add(messageUiVo);
		chatAdapter.setData(currentMessageList);
		messageListView.setSelection(chatAdapter.getCount() - 1);

		ResourceTask task = new ResourceTask();
		task.setAdded(new Date());
		task.setMessageId(tempMessageId);
		task.setChatId(chatId);
		task.setTempAttachId(tempAttachId);
		task.setSourceFilePath(filePath);
		task.setMethod(ResourceTaskMethod.UPLOAD);
		task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
		task.setMimeType(IcolleagueProtocol.AttachmmentType.VIDEO);
		MessageBizControl.getInstance().getIcResourceControl().upload(chatId, task);

	}
	/**
	 * Handles a server history page, arriving as type 20 through the handler. Records are merged
	 * into the shown list, and the refresh indicator is stopped.
	 */
	public void responsePageMessages(IcolleagueProtocol.Message message) {
		Log.i("testLog", "responsePageMessages():>> " + message.toString());
		IcolleagueProtocol.Response response = message.getResponse();
		IcolleagueProtocol.ChatingMessageResponse chatingMessageResponse = response.getChatingMessage();
		List<IcolleagueProtocol.MessageRecord> messageRecordList = chatingMessageResponse.getMessageRecordList();

		if (!(messageRecordList == null || messageRecordList.isEmpty())) {
			int messageRecordSize = messageRecordList.size();

			// Each new record is inserted where it keeps the list ordered oldest-first by send
			// time.
			for (int index = 0; index < (messageRecordSize > 10 ? 10 : messageRecordSize); index++) {
				IcolleagueProtocol.MessageRecord messageRecord = messageRecordList.get(index);
				MessageUiVo messageUiVo = MessageFactory.getInstance().buildMessageUiVo(messageRecord);
				String messageId = messageUiVo.getMessageId();
				// Ids already shown, including rows loaded from the database, are skipped, so
				// overlap between the local and server pages adds nothing.
				if (!messageVector.contains(messageId) && index < 10) {
					int pos = currentMessageList.size();
					// Walks back from the end past newer rows. For example, with send times 100,
					// 200 and 300 and a new time of 250, pos goes from 3 to 2 and the record is
					// inserted between 200 and 300. Equal times keep the new record after the
					// existing ones.
					while (pos > 0 && currentMessageList.get(pos - 1).getSendTime() > messageUiVo.getSendTime()) {
						pos--;
					}
					currentMessageList.add(pos, messageUiVo);
					messageVector.add(messageId);
				}
			}
		}
		// 在进行数据的存储之后进行数据的刷新
		chatAdapter.setData(currentMessageList);

		// The view can be null if a reply arrives before initView has run.
		if (messageListView != null) {
			if (!currentMessageList.isEmpty()) {
				messageListView.setSelection(currentMessageList.size());
			}
			messageListView.stopRefresh();
		}

	}

	/**
	 * 分页获取聊天记录
	 * 
	 * @param chatId
	 * @param limitSize
	 * @param lastSendTime
	 * @param isFirstTime
	 *            是不是初次获取本地数据
	 */
	public void queryPageMessages(String chatId, int limitSize, long lastSendTime, boolean isFirstTime) {

		// midTime stays 0 unless more than ten local rows come back.
		long midTime = 0;

		requestMessageList = new ArrayList<MessageUiVo>();

		if (isFirstTime) {
			requestMessageList = MessageDBUtil.getInstance().queryFirstPageMessagesByChatId(chatId, lastSendTime, limitSize);
		} else {
			requestMessageList = MessageDBUtil.getInstance().queryPageMessagesByChatId(chatId, lastSendTime, limitSize);
		}

		// After this reversal, index 0 and the last index hold the two ends of the page that are
		// used as the request's range.
		Collections.reverse(requestMessageList);

		int localCount = requestMessageList.size();
		if (localCount > 0) {
			// 本地的数据
			if (NetWorkUtil.isNetworkConnected(context)) {

				// startTime is taken from the last element and endTime from the first element of
				// the reversed list.
				long startTime = requestMessageList.get(localCount - 1).getSendTime();
				long endTime = requestMessageList.get(0).getSendTime();

				if (localCount > 10) {
					// Index 9 is the tenth row, which is also the last row loadSqlteData drops.
					// For example, with 20 rows midTime is the time of row 9, and rows 10 to 19
					// are shown.
					midTime = requestMessageList.get(9).getSendTime();
				}
				IcolleagueProtocol.Message chatingMessageRequest = ChatingMessageRequestTool.buildChatingMessageRequest(startTime, endTime, midTime, PRE_LOAD_PAGE_SIZE, localCount, chatId);
				// The server reply comes back asynchronously as type 20 and is merged by
				// responsePageMessages.
				IColleagueClient.getInstance().sendMessage(chatingMessageRequest, QueueType.FIRST);
			}
			// Local rows are shown whether or not a server request was sent; loadSqlteData also
			// stops the refresh indicator.
			loadSqlteData(localCount, requestMessageList, chatId, isFirstTime);

		} else if (localCount == 0) {
			if (NetWorkUtil.isNetworkConnected(context)) {

				// The room's last operate time, cached in initData. A positive value is sent as
				// start, end and mid time, with a local count of 0.
				long time = CacheUtil.getInstance().getLastChatRoomOperateTime(chatId);

				if (time > 0) {

					IcolleagueProtocol.Message chatingMessageRequest = ChatingMessageRequestTool.buildChatingMessageRequest(time, time, time, PRE_LOAD_PAGE_SIZE, 0, chatId);
					IColleagueClient.getInstance().sendMessage(chatingMessageRequest, QueueType.FIRST);

					// Without local rows nothing else stops the indicator if the server never
					// replies, so it is stopped after 3000 ms regardless.
					postDelayed(stopRefreshRunnable, 3000);

				} else {

					// Without a cached operate time, the request uses the paging cursor as the
					// start time and 0 for the other two times.
					IcolleagueProtocol.Message chatingMessageRequest = ChatingMessageRequestTool.buildChatingMessageRequest(lastSendTime, 0, 0, PRE_LOAD_PAGE_SIZE, 0, chatId);
					IColleagueClient.getInstance().sendMessage(chatingMessageRequest, QueueType.FIRST);

					// 三秒钟之后停止刷新
					postDelayed(stopRefreshRunnable, 3000);

				}

			} else {
				// When offline and with no local rows there is nothing to load, so only the
				// delayed indicator stop is scheduled.
				postDelayed(stopRefreshRunnable, 3000);
			}
		}
	}

	/**
	 * 加载本地数据库的数据
	 * 
	 * @param localCount
	 * @param requestMessageList
	 * @param chatId
	 * @param isFirstTime
	 */
	public void loadSqlteData(int localCount, ArrayList<MessageUiVo> requestMessageList, String chatId, boolean isFirstTime) {

		// When more than ten rows are passed in, the first ten are removed before display, and the
		// rest are prepended ahead of the rows already shown.
		if (currentMessageList == null) {
			currentMessageList = new ArrayList<MessageUiVo>();
		}

		if (requestMessageList.size() > 10) {
			// For example, 20 rows keep original indexes 10 to 19; a page of 10 or fewer is kept
			// whole.
			removeRange(requestMessageList, 0, 10);
		}

		// Prepended because these pages are older than everything already shown.
		currentMessageList.addAll(0, requestMessageList);

		if (chatAdapter == null) {
			chatAdapter = new ChatAdapter(context, currentMessageList);
		} else {
			chatAdapter.setData(currentMessageList);
		}

		// Recording the ids lets later server page replies and indications skip these rows.
		for (MessageUiVo messageChatVo : requestMessageList) {
			String messageId = messageChatVo.getMessageId();
			if (!messageVector.contains(messageId)) {
				messageVector.add(messageId);
			}
		}

		if (messageListView != null) {
			if (isFirstTime) {
				// On the first load the list selects position localCount, the count before
				// trimming. On later pages it selects the last newly prepended row, so the view
				// stays where the user was reading.
				messageListView.setSelection(localCount);
			} else {
				int size = 0;
				if (requestMessageList != null) {
					size = requestMessageList.size();
				}
				messageListView.setSelection(size > 0 ? (size - 1) : 0);
			}
			messageListView.stopRefresh();
		}

	}

	/**
	 * 移除列表中从fromIndex到toIndex（不含）之间的元素
	 * 
	 * @param requestMessageList
	 * @param fromIndex
	 * @param toIndex
	 */
	public void removeRange(List<MessageUiVo> requestMessageList, int fromIndex, int toIndex) {
		// Removes at fromIndex (toIndex - fromIndex) times, since each removal shifts the rest
		// down. For example, (0, 10) on 20 items leaves the former items 10 to 19. The list must
		// hold at least toIndex items, or the list's remove throws IndexOutOfBoundsException.
		for (int i = fromIndex; i < toIndex; i++) {
			requestMessageList.remove(fromIndex);
		}
	}

	/**
	 * 更新消息从一个临时chatId到真正chatId
	 * 
	 * @param tempChatId
	 * @param chatId
	 */
	public void updateTempMessages(String tempChatId, String chatId) {

		// Reads the rows stored under the temporary id and gives each the server chatId before it
		// replaces the shown row with the same message id.
		ArrayList<MessageUiVo> messageChatList = MessageDBUtil.getInstance().queryMessagesByChatId(tempChatId);

		if (!messageChatList.isEmpty()) {
			for (MessageUiVo messageChatVo : messageChatList) {
				String messageId = messageChatVo.getMessageId();
				messageChatVo.setChatId(chatId);
				if (!currentMessageList.isEmpty()) {
					for (int i = 0; i < currentMessageList.size(); i++) {
						String mMessageId = currentMessageList.get(i).getMessageId();
						// All list rows with a matching id are replaced, not just the first one.
						if (messageId.equals(mMessageId)) {
							currentMessageList.set(i, messageChatVo);
						}
					}
				}
			}
			if (chatAdapter != null) {
				chatAdapter.setData(currentMessageList);
			}
		}
	}

	/**
	 * Selects the last row; an empty list is left untouched.
	 */
	public void scrollBottom() {
		if (currentMessageList != null && currentMessageList.size() > 0) {
			messageListView.setSelection(currentMessageList.size() - 1);
		}
	}


	@Override
	public void onRefresh() {
		// With no rows shown, there is no oldest time to page from, so nothing is queried. init's
		// search loop relies on this to stop.
		if (currentMessageList == null) {
			currentMessageList = new ArrayList<MessageUiVo>();
		}

		if (!currentMessageList.isEmpty()) {
			lastSendTime = currentMessageList.get(0).getSendTime();
			queryPageMessages(chatId, PRE_LOAD_PAGE_SIZE, lastSendTime, false);
		}

	}

	/**
	 * Left empty because pull-load is disabled in initData.
	 */
	@Override
	public void onLoadMore() {
	}

	/**
	 * Ends the pull-to-refresh animation when no local data will do so. It is posted 3000 ms after
	 * requests that have no local rows.
	 */
	Runnable stopRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (messageListView != null) {
				messageListView.stopRefresh();
			}
		}
	};

	@Override
	public void onResend(MessageUiVo messageChatVo) {

		// Removes the failed row by message id; the branches below add a new or reused row at the
		// end.
		if (messageChatVo != null && !currentMessageList.isEmpty()) {
			for (int i = 0; i < currentMessageList.size(); i++) {
				if (currentMessageList.get(i) != null && currentMessageList.get(i).getMessageId() != null && currentMessageList.get(i).getMessageId().equals(messageChatVo.getMessageId())) {
					currentMessageList.remove(currentMessageList.get(i));
				}
			}
		}

		// Text, video and file resends go through the normal send methods, which set their own
		// time and new ids; this time is used only by the audio and image branches.
		long tempSendTime = System.currentTimeMillis();
		// Audio keeps its original path. Other types use the reduced-image path, and the MD5 of
		// the chosen path is used for both audio and image resends.
		String filePath = messageChatVo.getMimeType() == MimeType.AUDIO ? messageChatVo.getFilePath() : BitmapUtil.getSmallBitmapPath(messageChatVo.getFilePath());
		// Audio and image resends reuse the original message and attachment ids rather than
		// creating new ones.
		String tempMessageId = messageChatVo.getMessageId();
		String tempAttachId = messageChatVo.getAttachId();
		String fileName = messageChatVo.getFileName();
		String md5 = MD5Util.getFileMD5(filePath);

		MimeType mimeType = messageChatVo.getMimeType();
		switch (mimeType) {
		case TEXT:
			// Sent as a new message with a new temp id, so it is appended again as a fresh row.
			sendTextMessage(messageChatVo.getContent());
			break;
		case AUDIO:

			// For a temporary room nothing is written or added back, so the removed row stays
			// gone.
			if (isChatRoomExist) {
				MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().addAudioMessage(chatId, ChatEntityType.COLLEAGUE, tempAttachId, fileName, filePath, md5, messageChatVo.getVoiceTime(), tempMessageId, tempSendTime, SendEntityStatus.SENDING);
				MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().addAudioAttach(tempAttachId, fileName, filePath, md5, messageChatVo.getVoiceTime());
				MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().updateChatRoom(chatId, null, tempMessageId, tempSendTime, SendEntityStatus.SENDING, MimeEntityType.AUDIO);

				// The original row object is re-added as it is, so its status field is whatever it
				// held before the resend.
				currentMessageList.add(messageChatVo);
				chatAdapter.setData(currentMessageList);
				messageListView.setSelection(chatAdapter.getCount() - 1);

				ResourceTask task = new ResourceTask();
				task.setAdded(new Date());
				task.setMessageId(tempMessageId);
				task.setChatId(chatId);
				task.setTempAttachId(tempAttachId);
				task.setSourceFilePath(filePath);
				task.setMethod(ResourceTaskMethod.UPLOAD);
				task.setUrl(ConfigUtil.getInst().getFileUploadUrl());

				task.setMimeType(IcolleagueProtocol.AttachmmentType.AUDIO);
				task.setAudioLenght(messageChatVo.getVoiceTime());
				MessageBizControl.getInstance().getIcResourceControl().upload(chatId, task);
			}

			break;
		case IMAGE:

			// An empty reduced path skips the branch without re-adding the row.
			if (!TextUtils.isEmpty(filePath)) {

				if (isChatRoomExist) {
					MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().addImageMessage(chatId, ChatEntityType.COLLEAGUE, messageChatVo.getAttachId() ,messageChatVo.getFileName(), filePath, md5, tempMessageId, tempSendTime, SendEntityStatus.SENDING);
					MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().addImageAttach(tempAttachId, fileName, filePath, md5);
					MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().updateChatRoom(chatId, null, tempMessageId, tempSendTime, SendEntityStatus.SENDING, MimeEntityType.IMAGE);

					MessageUiVo messageUiVo = buildImageMessageUiVo(chatId, tempMessageId, tempSendTime, SendStatus.SENDING, tempAttachId, fileName, filePath, md5);

					currentMessageList.add(messageUiVo);
					chatAdapter.setData(currentMessageList);
					messageListView.setSelection(chatAdapter.getCount() - 1);

					ResourceMessageSubject.getInstance().addObserver(this, tempAttachId, tempMessageId);

					ResourceTask task = new ResourceTask();
					task.setAdded(new Date());
					task.setMessageId(tempMessageId);
					task.setChatId(chatId);
					// The retry flag makes notifyMessage run DelayMessagesProcessTask for this
					// message instead of sending a new image message.
					task.setIsRetry(true);
					task.setTempAttachId(tempAttachId);
					task.setSourceFilePath(filePath);
					task.setMethod(ResourceTaskMethod.UPLOAD);
					task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
					task.setBufferSize(1024);
					task.setMimeType(IcolleagueProtocol.AttachmmentType.IMAGE);
					MessageBizControl.getInstance().getIcResourceControl().upload(chatId, task);
				} else {

					// Returns early for a temporary room, so the removed row is not restored.
					return;
				}

			}

			break;
		case VIDEO:
			// Uses the original path, with new ids and an upload that has a new observer.
			sendVideoMessage(messageChatVo.getFileName(), messageChatVo.getFilePath());
			break;
			
		case APPLICATION:	
			// Also uses the original path with new ids. This case then continues into default,
			// which does nothing.
			sendFileMessage(messageChatVo.getFileName(), messageChatVo.getFilePath());
		default:
			break;
		}

	}

	public MsgListView getMessageListView() {
		return messageListView;
	}

	@Override
	public void receive(IcolleagueProtocol.Message message) {
		// MessageSubject callback. The message is wrapped and handed to the inner handler, so the
		// list and adapter are changed on the thread whose looper that handler was bound to when
		// this object was created.
		Log.i("testLog", "receive() message:>> " + message.toString());
		android.os.Message msg = new android.os.Message();
		msg.obj = message;
		handler.sendMessage(msg);
	}

	@Override
	public void notifyMessage(ResourceMessage resourceMessage) {

		// Only successful uploads are handled; failed uploads and downloads are ignored.
		if (resourceMessage.isSuccess() && resourceMessage.getMethod().equals(ResourceTaskMethod.UPLOAD)) {
			String chatId = resourceMessage.getChatId();
			String tempMessageId = resourceMessage.getMessageId();
			String attachId = resourceMessage.getAttachId();
			String tempAttachId = resourceMessage.getTempAttachId();

			if (!resourceMessage.isRetry()) {
				// For every upload that registered this observer (images, files and videos), the
				// first send goes out through sendImageMessage with the server attachment id.
				MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlNetService().sendImageMessage(chatId, tempMessageId, attachId);
			} else {
				// Retried uploads, set only by the image resend path, hand the message to
				// DelayMessagesProcessTask instead.
				DelayMessagesProcessTask delay = new DelayMessagesProcessTask(tempMessageId, chatId);
				delay.execute();

			}

			// Both the message row and the attachment row have their temporary attachment id
			// replaced by the server id.
			MessageDBUtil.getInstance().updateAttachMessage(tempMessageId, attachId);
			AttachDBUtil.getInstance().updateAttach(tempAttachId, attachId);
		}
	}

	/**
	 * 判断MessageId是不是存在了MessageVector中
	 * 
	 * @param messageId
	 * @return
	 */
	public Boolean isExist(String messageId) {
		// Linear check of the shown ids; it is used after a send to avoid adding the server id
		// twice.
		Boolean b = false;
		for (int i = 0; i < messageVector.size(); i++) {
			if (messageVector.get(i).equals(messageId)) {
				b = true;
				break;
			}
		}
		return b;
	}

	/**
	 * Dispatches on the message type number. The cases match the four observed types.
	 */
	Handler handler = new Handler() {
		// The case numbers are the protocol type numbers of the four registered messages; any
		// other type falls to default and is ignored.
		public void handleMessage(android.os.Message msg) {

			IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
			switch (message.getType().getNumber()) {
			case 1000: // Message_Indication

				// Only the first record of an indication is used, and only when it has record type
				// 1.
				List<IcolleagueProtocol.MessageRecord> messageRecordList = message.getIndication().getMsg().getMessageRecordList();
				if (!(messageRecordList == null || messageRecordList.isEmpty())) {
					IcolleagueProtocol.MessageRecord messageRecord = messageRecordList.get(0);
					switch (messageRecord.getType().getNumber()) {
					case 1:
						// 聊天消息
						String currentChatId = messageRecord.getChatId() + "";
						MessageUiVo messageUiVo = MessageFactory.getInstance().buildMessageUiVo(messageRecord);

						// 如果消息的chatId与当前的chatId一致，就放在当前的页面
						if (chatId.equals(currentChatId)) {

							// Messages for this chat are appended at the end and selected, unless
							// their id is already shown.
							if (currentMessageList == null) {
								currentMessageList = new ArrayList<MessageUiVo>();
							}

							String messageId = messageUiVo.getMessageId();

							if (!messageVector.contains(messageId)) {

								currentMessageList.add(messageUiVo);
								messageVector.add(messageId);
								chatAdapter.setData(currentMessageList);
								messageListView.setSelection(currentMessageList.size() - 1);

							}

						} else {
							// Messages for any other chat are shown as a tip instead of entering
							// this list.
							messageTipManager.showTipMessage(messageUiVo);
						}

						break;
					default:
						break;
					}
				}
				break;
			case 4: // Say_Response
				// 收到发送之后的回执

				response = message.getResponse();

				IcolleagueProtocol.SayResponse sayResponse = message.getResponse().getSay();

				boolean isSuccess = response.getResultFlag();
				if (isSuccess) {
					String messageId = sayResponse.getMsgId();
					String tempId = sayResponse.getTempId();
					// The temp id is removed and the server id is added below, so later records
					// with the server id are seen as duplicates.
					messageVector.remove(tempId);
					long sendTime = sayResponse.getSendTime();

					// 把本地实体的状态置为发送成功
					MessageDBUtil.getInstance().updateSendMessage(messageId, sendTime, SendEntityStatus.SEND_SUCCESS);

					// The UI row is read back under the server id after the status update, so the
					// replacement shows SEND_SUCCESS and the server send time.
					MessageUiVo messageChatVo = MessageDBUtil.getInstance().queryMessageUiById(messageId);

					if (!isExist(messageId)) {
						messageVector.add(messageId);
					}
					if (messageChatVo != null) {
						if (!currentMessageList.isEmpty()) {
							for (int i = 0; i < currentMessageList.size(); i++) {
								// Replaces every shown row whose id is the temp id. A null
								// database result leaves the row in the SENDING state.
								if (currentMessageList.get(i) != null && currentMessageList.get(i).getMessageId() != null && currentMessageList.get(i).getMessageId().equals(tempId)) {
									currentMessageList.set(i, messageChatVo);
								}
							}
						}
					}
					chatAdapter.setData(currentMessageList);
					scrollBottom();
				} else {
					// A failed send only shows a toast with the server's error text; the row keeps
					// its SENDING state.
					DialogUtil.showCustomToast(context, "聊天群显示的错误：" + response.getErrorDescription(), Gravity.CENTER);
				}

				break;
			case 10: // CreateChat_Response

				// 创建成功后把临时chatId替换为真正的chatId，并更新当前消息
				response = message.getResponse();
				boolean resultFlag = response.getResultFlag();

				if (resultFlag) {

					IcolleagueProtocol.CreateChatResponse createChatResponse = response.getCreateChat();
					IcolleagueProtocol.Chat chat = createChatResponse.getChat();
					String tempChatId = chat.getTempId();

					// Replies for other temporary chats are ignored. On a match the screen starts
					// treating the room as existing and switches to the server chatId.
					if (tempChatId.equals(chatId)) {
						isChatRoomExist = true;
						chatId = chat.getChatId();
						updateTempMessages(tempChatId, chatId);

					}

				} else {
					LogUtil.getInstance().info(LogLevel.WARN, response.getErrorDescription());
				}

				break;
			case 20: // 分页消息响应
				// Server history page reply to the requests sent by queryPageMessages.
				responsePageMessages(message);
				break;
			default:
				break;
			}
			// Passed to the base Handler after every case.
			super.handleMessage(msg);
		}
	};

	/**
	 * 消息收到之后，放到ui层
	 * @param messageRecord
	 */
	public void updateMessageToUi(IcolleagueProtocol.MessageRecord messageRecord) {
		// Replaces the newest shown row that has the record's message id. If no row matches, the
		// list is unchanged but the adapter is still refreshed.
		MessageUiVo messageUiVo = MessageFactory.getInstance().buildMessageUiVo(messageRecord);
		for (int i = currentMessageList.size() - 1; i >= 0; i--) {
			if (TextUtils.equals(currentMessageList.get(i).getMessageId(), messageUiVo.getMessageId())) {
				currentMessageList.remove(i);
				currentMessageList.add(i, messageUiVo);
				break;
			}
		}
		chatAdapter.setData(currentMessageList);
	}

	/**
	 * 删除消息
	 * @param msgIds
	 */
	public void removeMsgs(List<String> msgIds){
		if(msgIds != null){
			// Walks backwards so that removing a row does not shift rows not yet checked. A null
			// id list changes nothing and skips the adapter refresh.
			for(int i = currentMessageList.size() - 1; i >= 0; i --){
				if(msgIds.contains(currentMessageList.get(i).getMessageId())){
					currentMessageList.remove(i);
				}
			}
			chatAdapter.setData(currentMessageList);
		}
	}
}
