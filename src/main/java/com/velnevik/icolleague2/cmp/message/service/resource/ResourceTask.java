/*
 * Describes one upload or download: ids, content, source path, add time, method, URL and a result
 * object. ResourceTaskSet sets the add time when the task is queued, and the scheduler orders
 * dispatch by it. The result starts as a new ResourceTaskResult whose flag is false, so the task
 * reads as failed until its result is set. ICResourceControl copies these fields into
 * ResourceMessage notices.
 */
package com.velnevik.icolleague2.cmp.message.service.resource;

import android.text.TextUtils;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.FileUtil;

import java.io.File;
import java.util.Date;

public class ResourceTask {
	private String messageId;
	private String chatId;
	private String cont;
	private String sourceFilePath;
	/**
	 * Stamped by ResourceTaskSet.addTask. ICResourceClient compares these values across queue
	 * heads to pick the oldest one.
	 */
	private Date added;
	private ResourceTaskMethod method;
	private String url;
	/**
	 * Non-null by default; ICResourceControl calls isResult on it without a null check.
	 */
	private ResourceTaskResult result = new ResourceTaskResult();
	/**
	 * Boxed and defaulting to false. It is unboxed when ICResourceControl copies it into
	 * ResourceMessage, so a null here would throw there.
	 */
	private Boolean isRetry = false;
	
	/**
	 *  上传，下载都用到
	 */
	private String attachId;
	
	/**
	 * 音频字符串长度
	 */
	private String audioLenght;
	
	/**
	 * 本地id：上传后的响应处理用
	 */
	private String tempAttachId;
	
	/**
	 *  分块http buffer大小
	 */
	private int bufferSize;
	
	/**
	 * 资源文件的类型
	 */
	private IcolleagueProtocol.AttachmmentType mimeType;
	
	public void finalize() throws Throwable {
		
	}

	public Date getAdded() {
		return added;
	}

	public String getChatId() {
		return chatId;
	}

	public String getMessageId() {
		return messageId;
	}

	public ResourceTaskMethod getMethod() {
		return method;
	}

	public ResourceTaskResult getResult() {
		return result;
	}

	public String getSourceFilePath() {
		return sourceFilePath;
	}

	public String getUrl() {
		return url;
	}

	public void setAdded(Date added) {
		this.added = added;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setMethod(ResourceTaskMethod method) {
		this.method = method;
	}

	public void setResult(ResourceTaskResult result) {
		this.result = result;
	}

	public void setSourceFilePath(String sourceFileName) {
		this.sourceFilePath = sourceFileName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Returns the text after the last slash: "a/b/c.jpg" gives "c.jpg". With no slash, lastIndexOf
	 * returns -1, so the whole path comes back. A null or empty path gives null.
	 */
	public String getSourceFileName(){
		String s = null;
		if(!TextUtils.isEmpty(sourceFilePath)){
			int lastindex = sourceFilePath.lastIndexOf("/");
			s = sourceFilePath.substring(lastindex + 1);
		}
		
		return s;
	}

	public String getAttachId() {
		return attachId;
	}

	public void setAttachId(String attachId) {
		this.attachId = attachId;
	}

	/**
	 * Derives the type from a File built on the source path, through FileUtil, on each call; it is
	 * separate from the mimeType field.
	 */
	public String getMime() {
		return FileUtil.getMIMEType(new File(sourceFilePath));
	}

	public String getTempAttachId() {
		return tempAttachId;
	}

	public void setTempAttachId(String tempAttachId) {
		this.tempAttachId = tempAttachId;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}


	public String getAudioLenght() {
		return audioLenght;
	}

	public IcolleagueProtocol.AttachmmentType getMimeType() {
		return mimeType;
	}

	public void setMimeType(IcolleagueProtocol.AttachmmentType mimeType) {
		this.mimeType = mimeType;
	}

	public void setAudioLenght(String audioLenght) {
		this.audioLenght = audioLenght;
	}

	public Boolean getIsRetry() {
		return isRetry;
	}

	public void setIsRetry(Boolean isRetry) {
		this.isRetry = isRetry;
	}
	
	public void setCont(String cont) {
		this.cont = cont;
	}
	
	public String getCont() {
		return cont;
	}	
	
}
