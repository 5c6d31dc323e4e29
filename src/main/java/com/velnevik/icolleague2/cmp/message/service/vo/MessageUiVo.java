/*
 * A plain data holder for one chat message: its ids, chat and sender, content and send time,
 * delivery and read state, and, for messages that carry a file, the file's name, path, checksum,
 * size, download state and MIME type. It has no logic of its own; each field is read and written
 * through its accessor, and the ring/shake status, read flag, download status and notice count
 * have setters only. Every field type has to stay serializable, or serializing an instance throws
 * NotSerializableException.
 */
package com.velnevik.icolleague2.cmp.message.service.vo;

import com.velnevik.icolleague2.cmp.message.model.ChatType;
import com.velnevik.icolleague2.cmp.message.model.CommandType;
import com.velnevik.icolleague2.cmp.message.model.DownloadStatus;
import com.velnevik.icolleague2.cmp.message.model.MessageType;
import com.velnevik.icolleague2.cmp.message.model.MimeType;
import com.velnevik.icolleague2.cmp.message.model.RingShakeStatus;
import com.velnevik.icolleague2.cmp.message.model.SendStatus;
import java.io.Serializable;

/**
 * A chat message as the screens show it: read from messagetbl (MessageFactory.bulidMessageUiVo) or
 * built from a pushed record; passed between screens as a Serializable extra.
 */
public class MessageUiVo implements Serializable {

	/**
	 * A fixed serial id lets a serialized instance read back after compatible field changes;
	 * change it only when older serialized forms must stop deserializing.
	 */
	private static final long serialVersionUID = 4425873090563441377L;

	private String messageId;
	private MessageType messageType;
	private String content;
	private long sendTime;
	private RingShakeStatus ringShakeStatus;
	private String chatId;
	private ChatType chatType;
	private String attachId;
	private String senderId;
	private String senderName;
	private SendStatus sendStatus;
	private CommandType commandType;
	/**
	 * A plain int kept apart from sendStatus and downloadStatus; this class gives its values no
	 * meaning.
	 */
	private int messageStatus;
	private boolean read;
	private String fileName;
	private String filePath;
	private String md5;
	/**
	 * Kept as text rather than a number, so any parsing of the duration is left to the caller.
	 */
	private String voiceTime;
	/**
	 * Defaults to 0 when no size has been set, for example on messages without a file.
	 */
	private long fileSize;
	private DownloadStatus downloadStatus;
	private MimeType mimeType;
	/**
	 * Defaults to 0 until setNoticeCount is called.
	 */
	private int noticeCount;
	private String title;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public void setRingShakeStatus(RingShakeStatus ringShakeStatus) {
		this.ringShakeStatus = ringShakeStatus;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getAttachId() {
		return attachId;
	}

	public void setAttachId(String attachId) {
		this.attachId = attachId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public SendStatus getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(SendStatus sendStatus) {
		this.sendStatus = sendStatus;
	}

	public CommandType getCommandType() {
		return commandType;
	}

	public void setCommandType(CommandType commandType) {
		this.commandType = commandType;
	}

	public int getMessageStatus() {
		return messageStatus;
	}

	public void setMessageStatus(int messageStatus) {
		this.messageStatus = messageStatus;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(String voiceTime) {
		this.voiceTime = voiceTime;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setDownloadStatus(DownloadStatus downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public MimeType getMimeType() {
		return mimeType;
	}

	public void setMimeType(MimeType mimeType) {
		this.mimeType = mimeType;
	}

	public void setNoticeCount(int noticeCount) {
		this.noticeCount = noticeCount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
