/*
 * Mutable holder for one stored attachment: id, file name and local path, MIME type, checksum,
 * voice length kept as text, size and time added. Each field has a plain getter and setter with no
 * checks, so null ids or negative sizes pass through as given.
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * One row of attachtbl (AttachFactory maps it to columns).
 */
public class AttachEntity {

	private String attachId;
	private String fileName;
	private String filePath;
	/**
	 * Uses the service-layer MimeEntityType; AttachUiVo carries the screen-side MimeType instead.
	 */
	private MimeEntityType mimeType;
	private String md5;
	private String voiceTime;
	/**
	 * Size and time added are primitives, so an unset value reads as 0, not null.
	 */
	private long fileSize;
	private long addTime;

	public String getAttachId() {
		return attachId;
	}

	public void setAttachId(String attachId) {
		this.attachId = attachId;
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

	public MimeEntityType getMimeType() {
		return mimeType;
	}

	public void setMimeType(MimeEntityType mimeType) {
		this.mimeType = mimeType;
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

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}
}
