package com.velnevik.icolleague2.cmp.message.service.vo;

/**
 * The JSON content of a received attachment, {fileName, fileSize, md5, time} (read with Gson).
 */
public class AttachContentVo {

	private String fileName;
	/**
	 * The same JSON as AttachBean, but here fileSize is read as a number; a missing key leaves 0.
	 */
	private long fileSize;
	private String md5;
	private String time;

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getMd5() {
		return md5;
	}

	public String getTime() {
		return time;
	}
}
