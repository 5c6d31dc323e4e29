/*
 * Binds one download task to the views of a list row and keeps them in step with it. The caller
 * assigns the public view fields, then calls refresh, which reads the task's status and writes the
 * button text, the percentage and the progress bar. On its first run for a task, refresh registers
 * a listener whose seven callbacks each call refresh again, so every task event redraws the row.
 * The update method swaps tasks and detaches that listener from the old one. The mDownLoad and
 * mFileSize fields are used without null checks once a task is set, while progressBar may stay
 * null.
 */
package com.velnevik.icolleague.downloadmanager;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

@SuppressLint("NewApi")
public class DownloadItemViewHolder {

    /**
     * Holds the percentage text that refresh writes, such as "25%", rather than a size.
     */
    public TextView mFileSize;
    // 原件名称
    public TextView mFileName;
    // 原型图标类型，根据原件内容命名
    public ImageView mFileType;
    // 原件创建时间
    public TextView mFileCreateTime;
    // 下载按钮
    public Button mDownLoad;

    /**
     * May be null, in which case refresh leaves every view untouched.
     */
    public DownloadTask downloadTask;

    /**
     * Optional: every use below checks for null, so a row without a bar still works.
     */
    public ProgressBar progressBar;

    /**
     * Does not register a listener; that happens on the first refresh.
     */
    public DownloadItemViewHolder(final DownloadTask downloadTask){
        this.downloadTask = downloadTask;
    }

    /**
     * Swaps the task and redraws at once. The old task stops redrawing this row, and a different
     * task gets this holder's own listener on the next refresh.
     */
    public void update(DownloadTask downloadTask){
        // An identical task keeps its current listener, so calling update twice with the same task
        // never registers it twice.
        if (this.downloadTask != downloadTask) {
            if (this.downloadTask != null && listener != null) {
                this.downloadTask.removeDownloadListener(listener);
            }
            // Clearing the listener makes the next refresh create a fresh one and add it to the
            // new task.
            listener = null;
        }
        this.downloadTask = downloadTask;
        refresh();
    }

    public void refresh(){
        if(downloadTask != null){
            // The listener is added only once per task. The holder always uses its own listener,
            // never one created by another holder.
            if (listener == null) {
                initListen();
                downloadTask.addDownloadListener(listener);
            }
            // Any status outside the cases below leaves the views as they were.
            switch (downloadTask.getDownloadStatus()) {
                case DownloadStatus.DOWNLOAD_STATUS_INIT:
                case DownloadStatus.DOWNLOAD_STATUS_PREPARE:
                    mDownLoad.setText("等待");
                    break;
                // START shows the bar, writes "0%", then falls into the DOWNLOADING case, which
                // overwrites that text once the total size is known.
                case DownloadStatus.DOWNLOAD_STATUS_START:
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    mFileSize.setText("0%");
                    // 开始时继续按下载中刷新进度
                case DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING:
                    // The check guards against dividing by zero. Example: 512 of 2048 done gives
                    // 512 * 100 / 2048 = 25, shown as "25%". Multiplying before dividing keeps
                    // whole percents, and the remainder is dropped.
                    if (downloadTask.getToolSize() > 0) {
                        mFileSize.setText(downloadTask.getCompletedSize() * 100
                                / downloadTask.getToolSize()
                                + "%");
                        if (progressBar != null) {
                            progressBar.setProgress((int) (downloadTask.getCompletedSize() * 100 / downloadTask.getToolSize()));
                        }
                    }else {
                        if (progressBar != null) {
                            progressBar.setProgress(0);
                        }
                    }

                    break;
                case DownloadStatus.DOWNLOAD_STATUS_CANCEL:
                    mDownLoad.setText("下载");
                    break;
                // Only START makes the bar visible again after this hides it.
                case DownloadStatus.DOWNLOAD_STATUS_COMPLETED:
                    mDownLoad.setText("已下载");
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                case DownloadStatus.DOWNLOAD_STATUS_PAUSE:
                    mDownLoad.setText("继续");
                    break;
                case DownloadStatus.DOWNLOAD_STATUS_ERROR:
                    mDownLoad.setText("失败");

                    break;
            }

        }
    }

    /**
     * Null until initListen runs, and reset to null whenever update changes the task.
     */
    public DownloadTaskListener listener;
    /**
     * Each callback logs the event under the tag "info" and then redraws from this.downloadTask
     * rather than from its argument.
     */
    private void initListen() {
        listener = new DownloadTaskListener() {

            @Override
            public void onPrepare(DownloadTask downloadTask) {
                Log.i("info", "download onPrepare " + downloadTask.getFileName());
                refresh();
            }

            @Override
            public void onStart(DownloadTask downloadTask) {
                Log.i("info", "download onStart " + downloadTask.getFileName());
                refresh();
            }

            @Override
            public void onDownloading(DownloadTask downloadTask) {
                Log.i("info", "download onDownloading " + downloadTask.getFileName() + "     ;   " + downloadTask.getToolSize());
                refresh();
            }

            @Override
            public void onPause(DownloadTask downloadTask) {
                Log.i("info", "download onPause " + downloadTask.getFileName());
                refresh();
            }

            @Override
            public void onCancel(DownloadTask downloadTask) {
                Log.i("info", "download onCancel " + downloadTask.getFileName());
                refresh();
            }

            @Override
            public void onCompleted(DownloadTask downloadTask) {
                Log.i("info", "download onCompleted " + downloadTask.getFileName());
                refresh();
            }

            @Override
            public void onError(DownloadTask downloadTask, int errorCode) {
                // The error code is only received here; the ERROR branch of refresh shows "失败"
                // whatever the code is.
                Log.i("info", "download onError " + downloadTask.getFileName());
                refresh();
            }
        };
    }
}
