package com.velnevik.base.network.xmas.download;

import java.io.File;

/**
 * Callback for JqXmasDownloadHelper; called on the UI thread after a successful download, and only
 * when the file is not opened directly.
 */
public interface JqXmasDownloadCallback {
	
	/**
	 * 下载完成的回调方法
	 * @param file 下载完成后的文件
	 */
	void onDownloadCompleted(File file);
	
}
