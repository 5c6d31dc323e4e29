/*
 * Mutable holder for one message as the service layer handles it: id and type, text content, send
 * time, its chat and chat type, sender, send state, command type, notice state and read flag, plus
 * the details of an attached file (name, path, checksum, voice length, size, download state, MIME
 * type). Fields are stored and returned as given with no checks; a new instance starts with nulls,
 * false and zeros.
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * One row of messagetbl as the service layer builds and stores it (MessageFactory maps it to
 * columns and back).
 */
public class MessageEntity {

	private String messageId;
	private MessageEntityType messageType;
	private String content;
	/**
	 * A primitive, so an unset send time reads as 0.
	 */
	private long sendTime;
	/**
	 * No setter is declared in this class, so getRingShakeStatus returns null on a new instance.
	 */
	private RingShakeEntityStatus ringShakeStatus;
	private String chatId;
	private ChatEntityType chatType;
	/**
	 * Links the message to its attachment row by the same id AttachEntity holds.
	 */
	private String attachId;
	private String senderId;
	private SendEntityStatus sendStatus;
	private CommandEntityType commandType;
	/**
	 * This is the service-layer MessageStatus in the entity package (NONE 0 to CANCEL 4), not the
	 * screen-side enum of the same name in the model package.
	 */
	private MessageStatus messageStatus;
	/**
	 * Defaults to false, meaning not yet read.
	 */
	private boolean read;
	/**
	 * The file fields mirror those of AttachEntity, so a message row can carry its attachment's
	 * name, path, checksum, voice length and size.
	 */
	private String fileName;
	private String filePath;
	private String md5;
	private String voiceTime;
	/**
	 * A primitive, so a message with no file reads as size 0.
	 */
	private long fileSize;
	/**
	 * No setter here; getDownloadStatus returns null on a new instance.
	 */
	private DownloadEntityStatus downloadStatus;
	private MimeEntityType mimeType;
	private String senderName;
	/**
	 * No setter here; getNoticeCount returns 0 on a new instance.
	 */
	private int noticeCount;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public MessageEntityType getMessageType() {
		return messageType;
	}

	public void setMessageType(MessageEntityType messageType) {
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

	public RingShakeEntityStatus getRingShakeStatus() {
		return ringShakeStatus;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public ChatEntityType getChatType() {
		return chatType;
	}

	public void setChatType(ChatEntityType chatType) {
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

	public SendEntityStatus getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(SendEntityStatus sendStatus) {
		this.sendStatus = sendStatus;
	}

	public CommandEntityType getCommandType() {
		return commandType;
	}

	public void setCommandType(CommandEntityType commandType) {
		this.commandType = commandType;
	}

	public MessageStatus getMessageStatus() {
		return messageStatus;
	}

	public void setMessageStatus(MessageStatus messageStatus) {
		this.messageStatus = messageStatus;
	}

	public boolean isRead() {
		return read;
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

	public DownloadEntityStatus getDownloadStatus() {
		return downloadStatus;
	}

	public MimeEntityType getMimeType() {
		return mimeType;
	}

	public void setMimeType(MimeEntityType mimeType) {
		this.mimeType = mimeType;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public int getNoticeCount() {
		return noticeCount;
	}
}
