/*
 * Callbacks a download task fires at each stage change, plus the error codes passed to onError.
 * Each callback receives the task itself, so a single listener can read that task's current state.
 */
package com.velnevik.icolleague.downloadmanager;

public interface DownloadTaskListener {

    abstract void onPrepare(DownloadTask downloadTask);

    abstract void onStart(DownloadTask downloadTask);

    abstract void onDownloading(DownloadTask downloadTask);

    abstract void onPause(DownloadTask downloadTask);

    abstract void onCancel(DownloadTask downloadTask);

    abstract void onCompleted(DownloadTask downloadTask);

    /**
     * The errorCode argument takes one of the negative constants below.
     */
    abstract void onError(DownloadTask downloadTask, int errorCode);
    /**
     * 错误码定义
     */
    /**
     * 文件路径未找到
     */
    public static final int DOWNLOAD_ERROR_FILE_NOT_FOUND = -1;
    /**
     * io错误
     */
    public static final int DOWNLOAD_ERROR_IO_ERROR = -2;
}
