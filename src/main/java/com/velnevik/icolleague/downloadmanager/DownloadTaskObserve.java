/*
 * Two callbacks that mark when a download task begins and finishes.
 */
package com.velnevik.icolleague.downloadmanager;

public interface DownloadTaskObserve {

    void onBegin(DownloadTask downloadTask);

    void onFinish(DownloadTask downloadTask);

}
