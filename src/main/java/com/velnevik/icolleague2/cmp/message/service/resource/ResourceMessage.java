/*
 * Carries one progress or completion notice about a resource task. ICResourceControl fills it from
 * a ResourceTask, and ResourceMessageSubject routes it to observers by its temp attach id. Each
 * field has a plain getter and setter.
 */
package com.velnevik.icolleague2.cmp.message.service.resource;

public class ResourceMessage {
	private ResourceTaskMethod method;
	private String messageId;
	/**
	 * Set to 100 on successful completion; progress notices carry the value a worker reports.
	 */
	private float progress;
	private int totalSize;
	private int fileSize;
	private String chatId;
	/**
	 * setSuccess and setIsSuccess both write this one field, so whichever is called last wins.
	 */
	private boolean isSuccess;
	private String attachId;
	private String sourceFilePath;
	/**
	 * ResourceMessageSubject uses this value, not attachId, as the key when it looks up observers.
	 */
	private String tempAttachId;
	/**
	 * A finished message that is also successful makes ResourceMessageSubject drop every observer
	 * for its temp attach id.
	 */
	private boolean isFinish;
	private boolean isRetry;
	
	private String content;
	
	public float getProgress() {
		return progress;
	}
	public int getFileSize() {
		return fileSize;
	}
	public int getTotalSize() {
		return totalSize;
	}
	public boolean isSuccess() {
		return isSuccess;
	}
	public String getSourceFilePath() {
		return sourceFilePath;
	}
	public void setProgress(float progress) {
		this.progress = progress;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}
	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	public void setSourceFilePath(String sourceFilePath) {
		this.sourceFilePath = sourceFilePath;
	}
	public String getAttachId() {
		return attachId;
	}
	public void setAttachId(String attachId) {
		this.attachId = attachId;
	}
	public String getChatId() {
		return chatId;
	}
	public void setChatId(String chatId) {
		this.chatId = chatId;
	}
	public String getMessageId() {
		return messageId;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public void setIsSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	public String getTempAttachId() {
		return tempAttachId;
	}
	public void setTempAttachId(String tempAttachId) {
		this.tempAttachId = tempAttachId;
	}
	public ResourceTaskMethod getMethod() {
		return method;
	}
	public void setMethod(ResourceTaskMethod method) {
		this.method = method;
	}
	public boolean isFinish() {
		return isFinish;
	}
	public void setIsFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}
	public boolean isRetry() {
		return isRetry;
	}
	public void setIsRetry(boolean isRetry) {
		this.isRetry = isRetry;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}	
}
