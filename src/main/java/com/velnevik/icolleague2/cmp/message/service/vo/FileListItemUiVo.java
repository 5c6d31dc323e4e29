/*
 * Holds one row of a file list: title, size and date as display-ready text, plus the file path,
 * attachment id and file type. Callers fill it either through the three-argument constructor or
 * through the setters, so any formatting of size and date happens before they are set.
 */
package com.velnevik.icolleague2.cmp.message.service.vo;

/**
 * One file row of the file manager lists (device files and received attachments).
 */
public class FileListItemUiVo {

	private String title;
	private String size;
	private String date;
	private String filePath;
	private String attachId;
	private FileType fileType;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setAttachId(String attachId) {
		this.attachId = attachId;
	}

	public FileType getFileType() {
		return fileType;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	public FileListItemUiVo() {
	}

	/**
	 * Leaves filePath, attachId and fileType null; set them separately when the row points at a
	 * file or an attachment.
	 */
	public FileListItemUiVo(String title, String size, String date) {
		this.title = title;
		this.size = size;
		this.date = date;
	}
}
