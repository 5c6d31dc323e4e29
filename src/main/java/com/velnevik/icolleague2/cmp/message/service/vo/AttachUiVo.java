/*
 * Mutable holder for an attachment as read back for the screens, like the stored attachment but
 * with the screen-side MimeType and a download state. Apart from attachId, the fields have setters
 * but no getters in this class.
 */
package com.velnevik.icolleague2.cmp.message.service.vo;

import com.velnevik.icolleague2.cmp.message.model.MimeType;
import com.velnevik.icolleague2.cmp.message.service.entity.DownloadEntityStatus;

/**
 * One row of attachtbl as read back (AttachFactory.bulidAttachUiVo).
 */
public class AttachUiVo {

	private String attachId;
	private String fileName;
	private String filePath;
	private MimeType mimeType;
	private String md5;
	private String voiceTime;
	/**
	 * Size and time added are primitives and read as 0 when never set.
	 */
	private long fileSize;
	/**
	 * Uses the service-layer DownloadEntityStatus, while mimeType is the screen-side type.
	 */
	private DownloadEntityStatus downloadStatus;
	private long addTime;

	public String getAttachId() {
		return attachId;
	}

	public void setAttachId(String attachId) {
		this.attachId = attachId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setMimeType(MimeType mimeType) {
		this.mimeType = mimeType;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setVoiceTime(String voiceTime) {
		this.voiceTime = voiceTime;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setDownloadStatus(DownloadEntityStatus downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}
}
