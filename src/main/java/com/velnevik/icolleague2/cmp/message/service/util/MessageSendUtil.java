/*
 * Sends two kinds of outgoing messages from an Activity and builds MessageUiVo objects for
 * outgoing messages of several mime types. A share message first needs a chat room id:
 * sendExpandMessage either finds the private room in the local database or asks the server to
 * create one, then hands off to sendExpandAttach. sendExpandAttach records the message locally as
 * SENDING and uploads the content as a rich-text resource; its upload observer then sends the
 * attach message, updates the database and closes the progress dialog. sendTextMessage sends over
 * the network, records the message locally as SENDING, and waits for the matching Say reply to
 * mark it SEND_SUCCESS. The two observer fields are shared by every call on the singleton.
 */
package com.velnevik.icolleague2.cmp.message.service.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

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
import com.velnevik.icolleague2.cmp.message.service.request.CreatePrivateChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.resource.IResourceObserver;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTask;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTaskMethod;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.CreateChatResponse;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MSG;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Response;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.SayResponse;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.view.CustomDialog;

import java.util.Date;

/**
 * Singleton that sends share and text messages, and builds UI value objects for the chat list.
 * Each send keeps at most one pending observer in a field, so a second send started before the
 * first reply arrives replaces the field; each observer removes itself when its own reply arrives.
 */
public class MessageSendUtil {
	/**
	 * Created on the first getInstance call and then reused, so the observer fields below are
	 * shared by all callers.
	 */
	private static MessageSendUtil mInstance;
	/**
	 * Holds the create-chat or Say observer from the latest send. An observer clears it only if
	 * the field still points to that observer, so a newer observer is left in place.
	 */
	private IMessageObserver messageObserver;// 消息观察者
	/**
	 * Holds the upload-result observer from the latest sendExpandAttach call; that observer sets
	 * it back to null when it is notified.
	 */
	private IResourceObserver iResourceObserver;
	
	public static MessageSendUtil getInstance() {
		if (mInstance == null) {
			mInstance = new MessageSendUtil();
		}
		return mInstance;
	}
	
	/**
	 * 分享消息
	 * 
	 * @param chatType
	 * @param chatId
	 * @param content
	 * @param activity
	 * @param warnSucessText
	 * @param warnErrorText
	 */
	public void sendExpandMessage(int chatType , final String chatId , final String content , final Activity activity , final String warnSucessText , final String warnErrorText){
		// The progress dialog opened below stays up across the create-chat round trip and the
		// upload, and is closed either by the create-chat failure branch or by the upload observer
		// in sendExpandAttach.
		LogUtil.getInstance().info(LogLevel.INFO, "分享消息 = " + content);
		// Two separate ids: tempMessageId names the local message and the upload task, while
		// tempid only pairs the create-chat reply with this request.
		final String tempMessageId = UUIDBuilder.getInstance()
				.getRandomUUID();
		final String tempid = UUIDBuilder.getInstance().getRandomUUID();
		// When offline, the method shows only a toast; no dialog, observer or request is created.
		if (NetWorkUtil.isNetworkConnected(activity)) {
			DialogUtil.getInstance().showProgressDialog(activity);
			// Listens for create-chat replies; it is removed after the first reply whose temp id
			// matches tempid, and type-10 replies that do not match are ignored.
			messageObserver = new IMessageObserver() {

				@Override
				public void receive(Message message) {

					final Response response = message.getResponse();
					switch (message.getType().getNumber()) {

					case 10:// 创建聊天室返回
						CreateChatResponse createChatResponse = response
								.getCreateChat();
						if (createChatResponse.getChat() != null
								&& TextUtils.equals(createChatResponse
										.getChat().getTempId(), tempid)) {
							// On success the room id comes from the server reply rather than from
							// the chatId argument, which for a private chat is the other user's
							// id.
							if (response.getResultFlag()){
								sendExpandAttach(activity, createChatResponse.getChat().getChatId(), tempMessageId, content, warnSucessText, warnErrorText);
								try {
									MessageSubject
											.getInstance()
											.removeObserver(
													this,
													MSG.CreateChat_Response);
								} catch (Exception e) {
								}
								// Another send may already have replaced the field with its own
								// observer; the check keeps that newer observer in place.
								if (messageObserver == this) {
									messageObserver = null;
								}
								// 进度框由附件上传结果关闭
								break;
							} else {
								// 创建聊天室失败提示消息
								if (!TextUtils.isEmpty(warnErrorText)) {
									try {
										// The toast is posted through runOnUiThread so it runs on
										// the activity's UI thread whatever thread delivers the
										// reply; any exception from the call is swallowed.
										activity.runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(activity,
														warnErrorText, Toast.LENGTH_SHORT).show();
											}
										});
									} catch (Exception e) {
									}
								}
							}
							// Reached on failure of this request; the dialog is closed and the
							// observer dropped.
							DialogUtil.getInstance().cancelProgressDialog();
							try {
								MessageSubject.getInstance().removeObserver(
										this, MSG.CreateChat_Response);
							} catch (Exception e) {
							}
							if (messageObserver == this) {
								messageObserver = null;
							}
						}
						break;
					}
				}
			};
			// The observer is registered before the create request goes out at the private-chat
			// branch, so a quick reply cannot arrive unheard. On the direct-send paths it stays
			// registered and ignores replies whose temp id differs.
			MessageSubject.getInstance().addObserver(messageObserver,
					MSG.CreateChat_Response);
			switch (chatType) {
			// Here chatId is used to look up the local room by creator id and as the target of the
			// create request. An existing room with a non-empty id skips the server round trip.
			case 1:// 个人聊天
				// 查询本地是否有聊天室，如果有就直接发
				ChatRoomVo chatRoomVo = ChatDBUtil.getInstance()
						.queryChatRoomByCreaterId(chatId);
				if (chatRoomVo == null
						|| TextUtils.isEmpty(chatRoomVo.getChatId())) {
					Message createPrivateChatRequestMessage = CreatePrivateChatRequestTool
							.buildCreatePrivateChatRequestMessage(tempid,
									chatId);
					IColleagueClient.getInstance().sendMessage(
							createPrivateChatRequestMessage, QueueType.FIRST);
				} else {
					sendExpandAttach(activity , chatRoomVo.getChatId() , tempMessageId , content , warnSucessText , warnErrorText);
				}
				break;
			// For types 3 and 4, chatId is passed straight through as the room id.
			case 3:
			case 4:
				sendExpandAttach(activity , chatId , tempMessageId , content , warnSucessText , warnErrorText);
				break;

			default:
				break;

			}

		} else {
			Toast.makeText(activity , "请检查网络" , Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 发送分享消息附件
	 */
	public void sendExpandAttach(final Activity activity ,String chatId , final String tempMessageId , String content , final String warnSucessText , final String warnErrorText){
		// tempAttachId keys the upload observer and is later swapped for the server attach id in
		// the attach table.
		final String tempAttachId = UUIDBuilder.getInstance()
				.getRandomUUID();
		// The same timestamp goes into the local message and the chat room row, so the list
		// preview and the message agree.
		long tempSendTime = System.currentTimeMillis();
		// Local records are written with SENDING status before the upload starts, so the message
		// shows at once while the upload runs.
		MessageBizControl
		.getInstance()
		.getUiControlBizServiceContext()
		.getChatRoomControlBizService()
		.getChatRoomControlLocalService()
		.addExpandMessage(chatId,
				ChatEntityType.COLLEAGUE,
				tempAttachId, tempMessageId, tempSendTime,
				SendEntityStatus.SENDING , content);
		MessageBizControl
				.getInstance()
				.getUiControlBizServiceContext()
				.getChatRoomControlBizService()
				.getChatRoomControlLocalService()
				.addExpandAttach(chatId);
		// Sets the chat list preview for this room to the shared content, marked EXPANDTEXT and
		// SENDING.
		MessageBizControl
				.getInstance()
				.getUiControlBizServiceContext()
				.getChatRoomControlBizService()
				.getChatRoomControlLocalService()
				.updateChatRoom(chatId, content, tempMessageId,
						tempSendTime, SendEntityStatus.SENDING,
						MimeEntityType.EXPANDTEXT);
		// The upload task has an empty source file path; the content travels in cont, typed as
		// rich text and posted to the configured upload URL.
		ResourceTask task = new ResourceTask();
		task.setAdded(new Date());
		task.setMessageId(tempMessageId);
		task.setChatId(chatId);
		task.setTempAttachId(tempAttachId);
		task.setSourceFilePath("");
		task.setMethod(ResourceTaskMethod.UPLOAD);
		task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
		task.setMimeType(IcolleagueProtocol.AttachmmentType.RICHTEXT);
		task.setCont(content);
		// Acts only on results carrying this call's tempAttachId, but the cleanup at the end runs
		// on every notification it receives.
		iResourceObserver = new IResourceObserver() {
			@Override
			public void notifyMessage(ResourceMessage resourceMessage) {
				if (TextUtils.equals(tempAttachId,
						resourceMessage.getTempAttachId())) {
					if (resourceMessage.isSuccess()) {
						// A successful result whose method is not UPLOAD triggers no send and no
						// toast, only the cleanup below.
						if (resourceMessage.getMethod().equals(
								ResourceTaskMethod.UPLOAD)) {
							String chatId = resourceMessage.getChatId();
							String messageId = resourceMessage.getMessageId();
							String attachId = resourceMessage
									.getAttachId();
							// A first attempt sends the attach message directly with the server
							// attach id and content; a retry instead runs DelayMessagesProcessTask
							// for the message and chat.
							if(!resourceMessage.isRetry()){
								MessageBizControl
								.getInstance()
								.getUiControlBizServiceContext()
								.getChatRoomControlBizService()
								.getChatRoomControlNetService()
								.sendAttachMessage(chatId, messageId, attachId , resourceMessage.getContent());
							}else{
								new DelayMessagesProcessTask(messageId,
										chatId).execute();
							}
							// 更新本地数据
							MessageDBUtil.getInstance()
									.updateAttachMessage(messageId, attachId);
							// The message row now holds the server attach id, and the attach row
							// is moved from the temporary id to the server id.
							AttachDBUtil.getInstance().updateAttach(
									tempAttachId, attachId);
							if(!TextUtils.isEmpty(warnSucessText)){
								// 成功提示
								try {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(activity,
													warnSucessText, Toast.LENGTH_SHORT).show();
										}
									});
								} catch (Exception e) {
								}
							}
						}
					}else{
						// An upload failure leaves the local records as they are and shows only
						// the error toast, if one was given.
						if (!TextUtils.isEmpty(warnErrorText)) {
							try {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(activity,
												warnErrorText, Toast.LENGTH_SHORT).show();
									}
								});
							} catch (Exception e) {
							}
						}
					}
				}
				try {
					ResourceMessageSubject.getInstance().removeObserver(
							tempAttachId, tempMessageId, iResourceObserver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				iResourceObserver = null;
				// This closes the dialog opened in sendExpandMessage, whether the upload succeeded
				// or failed.
				DialogUtil.getInstance().cancelProgressDialog();
			}
		};
		// 添加观察者事件
		ResourceMessageSubject.getInstance().addObserver(
				iResourceObserver, tempAttachId, tempMessageId);
		// The observer is registered before the upload starts, so the result cannot be missed.
		MessageBizControl.getInstance().getIcResourceControl()
				.upload(chatId, task);
	}
	
	/**
	 * 发送文本消息
	 * 
	 * @param activity
	 * @param chatId
	 * @param content
	 * @param warnSuccessText
	 * @param warnErrorText
	 */
	public void sendTextMessage(Activity activity  ,String  chatId , final String content , final String warnSuccessText, final String warnErrorText){
		// When offline, a dialog that can open system settings is shown instead of a toast, and
		// nothing is sent or stored.
		if (!NetWorkUtil.isNetworkConnected(activity)) {
			OpenDialog(activity);
		} else {
			// tempMessageId ties together the network send, the local row, the chat room preview
			// and the Say reply check below.
			final String tempMessageId = UUIDBuilder.getInstance()
					.getRandomUUID();
			// Used only for the local records; on success the send time from the server is stored
			// instead.
			long tempSendTime = System.currentTimeMillis();
			messageObserver = new IMessageObserver() {

				@Override
				public void receive(Message message) {
					final Response response = message.getResponse();
					switch (message.getType().getNumber()) {
					// 聊天请求返回
					case 4:
						SayResponse sayResponse = message.getResponse()
								.getSay();
						if (!TextUtils.equals(tempMessageId,
								sayResponse.getTempId())) {
							break;
						}
						boolean isSuccess = response.getResultFlag();

						// Only the Say reply for this message reaches here. On failure the
						// observer stays registered.
						if (isSuccess) {
							// The server message id and send time are written with SEND_SUCCESS;
							// the temp send time is not used here.
							String messageId = sayResponse.getMsgId();
							long sendTime = sayResponse.getSendTime();
							MessageDBUtil
									.getInstance()
									.updateSendMessage(messageId, sendTime,
											SendEntityStatus.SEND_SUCCESS);
							try {
								MessageSubject.getInstance().removeObserver(
										this, MSG.Say_Response);
							} catch (Exception e) {
							}
							if (messageObserver == this) {
								messageObserver = null;
							}
							if (!TextUtils.isEmpty(warnSuccessText)) {
								try {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(activity, warnSuccessText, Toast.LENGTH_SHORT).show();
										}
									});
								} catch (Exception e) {
								}
							}
						} else {
							// 错误提示
							if (!TextUtils.isEmpty(warnErrorText)) {
								try {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(activity, warnErrorText, Toast.LENGTH_SHORT).show();
										}
									});
								} catch (Exception e) {
								}
							}
						}
						break;
					default:
						break;
					}
				}
			};
			// Registered before sendTextMessage below, so the Say reply cannot arrive before the
			// observer listens.
			MessageSubject.getInstance().addObserver(messageObserver,
					MSG.Say_Response);
			MessageBizControl
					.getInstance()
					.getUiControlBizServiceContext()
					.getChatRoomControlBizService()
					.getChatRoomControlNetService()
					.sendTextMessage(chatId, tempMessageId, content);
			// The local row is added after the network send, with SENDING status, using the same
			// temp id and time as the preview update.
			MessageBizControl
					.getInstance()
					.getUiControlBizServiceContext()
					.getChatRoomControlBizService()
					.getChatRoomControlLocalService()
					.addTextMessage(chatId, ChatEntityType.COLLEAGUE, content,
							tempMessageId, tempSendTime,
							SendEntityStatus.SENDING);
			MessageBizControl
					.getInstance()
					.getUiControlBizServiceContext()
					.getChatRoomControlBizService()
					.getChatRoomControlLocalService()
					.updateChatRoom(chatId, content, tempMessageId,
							tempSendTime, SendEntityStatus.SENDING, MimeEntityType.TEXT);
		}

	}
	
	/**
	 * Every builder marks the message as sent by the cached current user, with COLLEAGUE chat type
	 * and INFO message type. They differ only in mime type and in the content or attachment fields
	 * they fill in.
	 */
	public MessageUiVo buildTextMessageUiVo(String chatId , String content ,String tempMessageId,  long sendTime , SendStatus sendStatus){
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
	 * 构建图片uiVo
	 */
	public MessageUiVo buildImageMessageUiVo(String chatId , String tempMessageId,  long sendTime , SendStatus sendStatus , String attachId , String fileName , String filePath , String md5){
		MessageUiVo messageUiVo = new MessageUiVo();
		messageUiVo.setChatId(chatId);
		messageUiVo.setChatType(ChatType.COLLEAGUE);
		messageUiVo.setMessageId(tempMessageId);
		messageUiVo.setMessageType(MessageType.INFO);
		messageUiVo.setSenderId(CacheUtil.getInstance().getUserId());
		messageUiVo.setSendStatus(sendStatus);
		messageUiVo.setSendTime(sendTime);
		// The image, audio, video and file builders set the attachment id, name, path and md5;
		// only audio also sets voiceTime.
		messageUiVo.setMimeType(MimeType.IMAGE);
		// 附件
		messageUiVo.setAttachId(attachId);
		messageUiVo.setFileName(fileName);
		messageUiVo.setFilePath(filePath);
		messageUiVo.setMd5(md5);
		return messageUiVo;
	}
	
	/**
	 * 构建语音uiVo
	 */
	public MessageUiVo buildAudioMessageUiVo(String chatId , String tempMessageId,  long sendTime , SendStatus sendStatus , String attachId , String fileName , String filePath , String md5 , String voiceTime){
		MessageUiVo messageUiVo = new MessageUiVo();
		messageUiVo.setChatId(chatId);
		messageUiVo.setChatType(ChatType.COLLEAGUE);
		messageUiVo.setMessageId(tempMessageId);
		messageUiVo.setMessageType(MessageType.INFO);
		messageUiVo.setSenderId(CacheUtil.getInstance().getUserId());
		messageUiVo.setSendStatus(sendStatus);
		messageUiVo.setSendTime(sendTime);
		messageUiVo.setMimeType(MimeType.AUDIO);
		// 附件
		messageUiVo.setAttachId(attachId);
		messageUiVo.setFileName(fileName);
		messageUiVo.setFilePath(filePath);
		messageUiVo.setMd5(md5);
		messageUiVo.setVoiceTime(voiceTime);
		return messageUiVo;
	}
	
	/**
	 * 构建视频uiVo
	 */
	public MessageUiVo buildVideoMessageUiVo(String chatId , String tempMessageId,  long sendTime , SendStatus sendStatus , String attachId , String fileName , String filePath , String md5){
		MessageUiVo messageUiVo = new MessageUiVo();
		messageUiVo.setChatId(chatId);
		messageUiVo.setChatType(ChatType.COLLEAGUE);
		messageUiVo.setMessageId(tempMessageId);
		messageUiVo.setMessageType(MessageType.INFO);
		messageUiVo.setSenderId(CacheUtil.getInstance().getUserId());
		messageUiVo.setSendStatus(sendStatus);
		messageUiVo.setSendTime(sendTime);
		messageUiVo.setMimeType(MimeType.VIDEO);
		// 附件
		messageUiVo.setAttachId(attachId);
		messageUiVo.setFileName(fileName);
		messageUiVo.setFilePath(filePath);
		messageUiVo.setMd5(md5);
		return messageUiVo;
	}
	
	
	/**
	 * 构建文件ui
	 */
	public MessageUiVo buildFileMessageUiVo(String chatId , String tempMessageId,  long sendTime , SendStatus sendStatus , String attachId , String fileName , String filePath , String md5){
		MessageUiVo messageUiVo = new MessageUiVo();
		messageUiVo.setChatId(chatId);
		messageUiVo.setChatType(ChatType.COLLEAGUE);
		messageUiVo.setMessageId(tempMessageId);
		messageUiVo.setMessageType(MessageType.INFO);
		messageUiVo.setSenderId(CacheUtil.getInstance().getUserId());
		messageUiVo.setSendStatus(sendStatus);
		messageUiVo.setSendTime(sendTime);
		// Files of any kind are tagged APPLICATION.
		messageUiVo.setMimeType(MimeType.APPLICATION);
		// 附件
		messageUiVo.setAttachId(attachId);
		messageUiVo.setFileName(fileName);
		messageUiVo.setFilePath(filePath);
		messageUiVo.setMd5(md5);
		return messageUiVo;
	}
	
	public MessageUiVo buildExpandMessageUiVo(String chatId , String content ,String tempMessageId,  long sendTime , SendStatus sendStatus){
		MessageUiVo messageUiVo = new MessageUiVo();
		messageUiVo.setChatId(chatId);
		messageUiVo.setChatType(ChatType.COLLEAGUE);
		messageUiVo.setContent(content);
		messageUiVo.setMessageId(tempMessageId);
		messageUiVo.setMessageType(MessageType.INFO);
		messageUiVo.setSenderId(CacheUtil.getInstance().getUserId());
		messageUiVo.setSendStatus(sendStatus);
		messageUiVo.setSendTime(sendTime);
		// The same fields as the text builder, but tagged EXPANDTEXT to match the share messages
		// stored by sendExpandAttach.
		messageUiVo.setMimeType(MimeType.EXPANDTEXT);
		return messageUiVo;
	}
	
	/**
	 * 当网络异常时，点击图标的弹框提示
	 */
	private void OpenDialog(final Context context) {
		// Cancel just dismisses the dialog; OK opens a system settings screen and then dismisses
		// it.
		com.velnevik.icolleague2.view.CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				context);
		customBuilder
				.setTitle("提示")
				.setMessage("您的网络已断开，请检查网络设置?")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent i = null;
								// Above SDK level 10 the general settings screen opens; otherwise
								// the wireless settings screen opens.
								if (Build.VERSION.SDK_INT > 10) {
									i = new Intent(Settings.ACTION_SETTINGS);
								} else {
									i = new Intent(
											Settings.ACTION_WIRELESS_SETTINGS);
								}
								// NEW_TASK lets startActivity work even when the given context is
								// not an Activity.
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(i);
								dialog.dismiss();
							}
						});
		customBuilder.create().show();
	}
	
}
