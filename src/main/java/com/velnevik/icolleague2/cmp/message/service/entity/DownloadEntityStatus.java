/*
 * Download states whose codes do not follow declaration order. DEFAULT is -1 at ordinal 0 and
 * DOWNLOAD_FAIL is 0 at ordinal 2, so getVlaue and ordinal() differ.
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * 文件下载状态
 */
public enum DownloadEntityStatus {

	DEFAULT(-1), DOWNLOAD_SUCCESS(1), DOWNLOAD_FAIL(0), DOWNLOADING(2);

	private int value = 0;

	private DownloadEntityStatus(int value) {
		this.value = value;
	}

	public int getVlaue() {
		return value;
	}

}
