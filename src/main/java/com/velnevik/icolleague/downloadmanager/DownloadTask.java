/*
 * Runs one HTTP download as a series of statuses: PREPARE, START, DOWNLOADING after each chunk,
 * then COMPLETED. Each is set through changeStatus, which checks under the task's monitor whether
 * another thread has set PAUSE or CANCEL through setDownloadStatus, and if so reports that and
 * stops. notifyStatus maps the status to one listener callback and calls it on a copy of the
 * listener list, while error sets ERROR and calls onError instead. completedSize and toolSize are
 * volatile so that other threads can read progress while run writes them.
 */
package com.velnevik.icolleague.downloadmanager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One download: url into saveDirPath + fileName (the folder path ends with a separator). run()
 * does the work on the thread it is given; it goes on from completedSize when the file already
 * holds that many bytes, and tells the listeners of each status change (on that thread). Setting
 * the status to DOWNLOAD_STATUS_PAUSE or DOWNLOAD_STATUS_CANCEL stops it; give it another status
 * (e.g. DOWNLOAD_STATUS_INIT) before running it again.
 */
public class DownloadTask implements Runnable {

    private static final int BUFFER_SIZE = 8 * 1024;

    private String id;
    private String url;
    private String saveDirPath;
    private String fileName;
    /**
     * Volatile so that a pause or cancel set on another thread is seen by the read loop at its
     * next chunk.
     */
    private volatile int downloadStatus = DownloadStatus.DOWNLOAD_STATUS_INIT;
    private volatile long completedSize;
    private volatile long toolSize;
    private final List<DownloadTaskListener> listeners = new ArrayList<DownloadTaskListener>();

    public DownloadTask(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSaveDirPath() {
        return saveDirPath;
    }

    public void setSaveDirPath(String saveDirPath) {
        this.saveDirPath = saveDirPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * Holds the same monitor as changeStatus, so a pause set here can't be overwritten by a status
     * change made between that method's check and its write.
     */
    public synchronized void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    /**
     * Where run resumes; run lowers it to the file's length when the file holds fewer bytes.
     */
    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    /** Total size in bytes; 0 while unknown. */
    public long getToolSize() {
        return toolSize;
    }

    public void addDownloadListener(DownloadTaskListener listener) {
        synchronized (listeners) {
            // Null and a listener already present are ignored, so each listener is told once per
            // event.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /** Removes listener; null removes every listener. */
    public void removeDownloadListener(DownloadTaskListener listener) {
        synchronized (listeners) {
            if (listener == null) {
                listeners.clear();
            } else {
                listeners.remove(listener);
            }
        }
    }

    /** The first listener, or null. */
    public DownloadTaskListener getDownloadTaskListener() {
        synchronized (listeners) {
            return listeners.isEmpty() ? null : listeners.get(0);
        }
    }

    @Override
    public void run() {
        // A task that is already paused or cancelled returns here at once, with its status
        // unchanged.
        if (!changeStatus(DownloadStatus.DOWNLOAD_STATUS_PREPARE)) {
            return;
        }
        // Plain concatenation: saveDirPath "/sdcard/dl/" and fileName "a.zip" give
        // /sdcard/dl/a.zip; without the trailing separator the two names run together.
        File file = new File(saveDirPath + fileName);
        HttpURLConnection connection = null;
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            File dir = file.getParentFile();
            // A folder that can't be made is reported as DOWNLOAD_ERROR_FILE_NOT_FOUND.
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                error(DownloadTaskListener.DOWNLOAD_ERROR_FILE_NOT_FOUND);
                return;
            }
            // Resumes only from bytes really on disk: completedSize 5000 with a 3000-byte file
            // resumes at 3000, and a missing file has length 0, so the download starts over.
            if (completedSize > file.length()) {
                completedSize = file.length();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (completedSize > 0) {
                // Resuming at 3000 asks for "bytes=3000-", the rest of the file.
                connection.setRequestProperty("Range", "bytes=" + completedSize + "-");
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                error(DownloadTaskListener.DOWNLOAD_ERROR_FILE_NOT_FOUND);
                return;
            } else if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                error(DownloadTaskListener.DOWNLOAD_ERROR_IO_ERROR);
                return;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // the server sends the whole file: start again from the beginning
                completedSize = 0;
            }
            // getContentLength is -1 when the length is unknown. Otherwise it counts only the
            // bytes sent, so a 206 with 7000 bytes after 3000 already done gives a total of 10000.
            long length = connection.getContentLength();
            toolSize = length < 0 ? 0 : completedSize + length;
            out = new RandomAccessFile(file, "rw");
            // Cuts off anything beyond completedSize, so after a 200 the old content is dropped
            // and the file is rewritten from byte 0.
            out.setLength(completedSize);
            out.seek(completedSize);
            in = connection.getInputStream();
            if (!changeStatus(DownloadStatus.DOWNLOAD_STATUS_START)) {
                return;
            }
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // A chunk read after a pause or cancel is not written and completedSize does not
                // count it, so a later resume asks for it again.
                if (downloadStatus == DownloadStatus.DOWNLOAD_STATUS_PAUSE
                        || downloadStatus == DownloadStatus.DOWNLOAD_STATUS_CANCEL) {
                    notifyStatus();
                    return;
                }
                out.write(buffer, 0, read);
                completedSize += read;
                // Notifies onDownloading once per chunk, at most BUFFER_SIZE bytes each.
                if (!changeStatus(DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING)) {
                    return;
                }
            }
            // When the server gave no length, the total becomes what actually arrived.
            if (toolSize == 0) {
                toolSize = completedSize;
            }
            // The file is closed before onCompleted so listeners see it whole; out is nulled so
            // the finally block does not close it a second time.
            out.close();
            out = null;
            changeStatus(DownloadStatus.DOWNLOAD_STATUS_COMPLETED);
        } catch (IOException e) {
            error(DownloadTaskListener.DOWNLOAD_ERROR_IO_ERROR);
        } finally {
            // Also runs on every early return above, so no exit leaves a stream or the connection
            // open.
            close(out);
            close(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Moves to status and tells the listeners, unless the task was paused or cancelled meanwhile:
     * then that is told instead and false returned.
     */
    private boolean changeStatus(int status) {
        synchronized (this) {
            if (downloadStatus == DownloadStatus.DOWNLOAD_STATUS_PAUSE
                    || downloadStatus == DownloadStatus.DOWNLOAD_STATUS_CANCEL) {
                notifyStatus();
                return false;
            }
            downloadStatus = status;
        }
        // On this path listeners are called after the lock is released.
        notifyStatus();
        return true;
    }

    private void error(int errorCode) {
        // Sets ERROR directly, without the pause or cancel check that changeStatus makes.
        downloadStatus = DownloadStatus.DOWNLOAD_STATUS_ERROR;
        for (DownloadTaskListener listener : copyListeners()) {
            listener.onError(this, errorCode);
        }
    }

    private void notifyStatus() {
        // Read once so every listener gets the same callback; INIT and ERROR have no case and
        // notify no one.
        int status = downloadStatus;
        for (DownloadTaskListener listener : copyListeners()) {
            switch (status) {
                case DownloadStatus.DOWNLOAD_STATUS_PREPARE:
                    listener.onPrepare(this);
                    break;
                case DownloadStatus.DOWNLOAD_STATUS_START:
                    listener.onStart(this);
                    break;
                case DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING:
                    listener.onDownloading(this);
                    break;
                case DownloadStatus.DOWNLOAD_STATUS_PAUSE:
                    listener.onPause(this);
                    break;
                case DownloadStatus.DOWNLOAD_STATUS_CANCEL:
                    listener.onCancel(this);
                    break;
                case DownloadStatus.DOWNLOAD_STATUS_COMPLETED:
                    listener.onCompleted(this);
                    break;
            }
        }
    }

    private List<DownloadTaskListener> copyListeners() {
        synchronized (listeners) {
            // A copy, so callbacks can add or remove listeners without a
            // ConcurrentModificationException and without holding the lock.
            return new ArrayList<DownloadTaskListener>(listeners);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
