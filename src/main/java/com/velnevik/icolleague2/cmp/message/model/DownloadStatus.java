/*
 * Chat file download states, mapped to integer codes 0 through 3.
 */
package com.velnevik.icolleague2.cmp.message.model;

//下载聊天文件的状态
public enum DownloadStatus {
	DEFAULT(0),//默认
	DOWNLOAD_SUCCESS(1),//下载完成
	DOWNLOAD_FAIL(2),//下载失败
	DOWNLOADING(3);//下载中
	
	private int value;
	DownloadStatus(int value) {
		this.value = value;
	}
	
	public int getVlaue() {
		return value;
	}
}
