package com.velnevik.icolleague2.cmp.message.service.bean;

/**
 * The JSON content of a message attachment, {fileName, fileSize, md5, time}, with the size kept as
 * text (MessageFactory parses it).
 */
public class AttachBean {

	/**
	 * Field names must match the JSON keys fileName, fileSize, md5 and time.
	 */
	private String fileName;
	private String fileSize;
	private String md5;
	private String time;

	public String getFileName() {
		return fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public String getMd5() {
		return md5;
	}

	public String getTime() {
		return time;
	}
}
