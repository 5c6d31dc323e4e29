/*
 * Integer codes for the stages of a download. The view holder switches on these values to choose
 * its button text and its progress display.
 */
package com.velnevik.icolleague.downloadmanager;

public class DownloadStatus {

    /**
     * 初始状态
     */
    public final static int DOWNLOAD_STATUS_INIT = -1;

    /**
     * 准备中
     */
    public final static int DOWNLOAD_STATUS_PREPARE = 0;

    /**
     * 开始
     */
    public final static int DOWNLOAD_STATUS_START = 1;

    /**
     * 下载中
     */
    public final static int DOWNLOAD_STATUS_DOWNLOADING = 2;

    /**
     * 取消
     */
    public final static int DOWNLOAD_STATUS_CANCEL = 3;

    /**
     * 下载错误
     */
    public final static int DOWNLOAD_STATUS_ERROR = 4;

    /**
     * 完成
     */
    public final static int DOWNLOAD_STATUS_COMPLETED = 5;

    /**
     * 暂停
     */
    public final static int DOWNLOAD_STATUS_PAUSE = 6;
}
