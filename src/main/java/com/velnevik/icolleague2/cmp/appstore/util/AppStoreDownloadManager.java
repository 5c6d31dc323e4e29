/*
 * Runs download tasks on a two-thread pool and stores each task's directory, file name, completed
 * size and status in a private SQLite table keyed by id. mTasks holds the tasks known to this
 * process, mRunning the future of each queued or running task, and mStarted a latch for each
 * future whose body has begun. The manager's monitor guards all three, and the worker body takes
 * the same monitor. Rows are written on add, on finish and on cancel. getTaskById reads back only
 * completed rows.
 */
package com.velnevik.icolleague2.cmp.appstore.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velnevik.icolleague.downloadmanager.DownloadStatus;
import com.velnevik.icolleague.downloadmanager.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 应用商店安装包下载管理：同时下载两个任务，其余排队；任务按 id（模块id）管理，
 * 下载记录（保存位置、已下载大小、状态）存于本地数据库，下载完成而未安装的包在重启后仍可找到。
 */
public class AppStoreDownloadManager {

    private static final String TABLE = "downloadtbl";

    private static AppStoreDownloadManager instance;

    private final DownloadDBHelper mDbHelper;
    /**
     * At most two tasks run at once, and later submissions wait in the pool's queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    /** 本进程中的任务 */
    private final Map<String, DownloadTask> mTasks = new HashMap<String, DownloadTask>();
    /** 排队或下载中的任务 */
    private final Map<String, Future<?>> mRunning = new HashMap<String, Future<?>>();
    /** 已开始运行、尚未结束的任务 */
    private final Map<Future<?>, CountDownLatch> mStarted = new HashMap<Future<?>, CountDownLatch>();

    private AppStoreDownloadManager(Context context) {
        mDbHelper = new DownloadDBHelper(context.getApplicationContext());
    }

    public static synchronized AppStoreDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppStoreDownloadManager(context);
        }
        return instance;
    }

    /**
     * 本进程中的任务；没有时取数据库中已下载完成的记录（未完成的记录随进程结束失效，删去）
     */
    public synchronized DownloadTask getTaskById(String id) {
        DownloadTask task = mTasks.get(id);
        // A null id returns null without touching the database.
        if (task != null || id == null) {
            return task;
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // The projection order sets the cursor indexes 0 to 3 that are read below.
        Cursor c = db.query(TABLE, new String[]{"save_dir", "file_name", "completed_size", "status"},
                "id=?", new String[]{id}, null, null, null);
        try {
            if (c.moveToFirst()) {
                // A completed row becomes a detached task and is cached. A row with any other
                // status is deleted, so an interrupted download that is not in memory is never
                // returned.
                if (c.getInt(3) == DownloadStatus.DOWNLOAD_STATUS_COMPLETED) {
                    task = new DownloadTask(null);
                    task.setId(id);
                    task.setSaveDirPath(c.getString(0));
                    task.setFileName(c.getString(1));
                    task.setCompletedSize(c.getLong(2));
                    task.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_COMPLETED);
                    mTasks.put(id, task);
                } else {
                    db.delete(TABLE, "id=?", new String[]{id});
                }
            }
        } finally {
            c.close();
        }
        return task;
    }

    /**
     * 加入下载队列
     */
    public synchronized void addDownloadTask(final DownloadTask task) {
        mTasks.put(task.getId(), task);
        save(task);
        // One-element array so the runnable can reach its own Future, which only exists after
        // submit returns.
        final Future<?>[] self = new Future<?>[1];
        final CountDownLatch done = new CountDownLatch(1);
        Future<?> future = mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // addDownloadTask still holds this monitor while it assigns self[0], so the worker
                // cannot read self[0] before it is set.
                synchronized (AppStoreDownloadManager.this) {
                    // Catches a cancel that lands after the pool started this body but before the
                    // lock was taken, so task.run is skipped.
                    if (self[0].isCancelled()) {
                        return;
                    }
                    // The latch lets cancel wait, outside the lock, until task.run returns.
                    mStarted.put(self[0], done);
                }
                task.run();
                synchronized (AppStoreDownloadManager.this) {
                    mStarted.remove(self[0]);
                    done.countDown();
                    Future<?> current = mRunning.get(task.getId());
                    // If resume has queued a newer future for this id, the older run leaves the
                    // record to it. A null entry, removed by cancel, still saves the final state.
                    if (current == null || current == self[0]) {
                        finished(task);
                    }
                }
            }
        });
        self[0] = future;
        mRunning.put(task.getId(), future);
    }

    private synchronized void finished(DownloadTask task) {
        // Skipped when the id no longer maps to this task object, for example after clearDb
        // emptied the maps, so a cleared table is not filled again.
        if (mTasks.get(task.getId()) == task) {
            mRunning.remove(task.getId());
            save(task);
        }
    }

    /**
     * 重新开始一个已暂停或中断的任务（正在下载或排队的不变）
     */
    public synchronized void resume(String id) {
        DownloadTask task = mTasks.get(id);
        // Queued or running ids and completed tasks are left unchanged.
        if (task == null || mRunning.containsKey(id)
                || task.getDownloadStatus() == DownloadStatus.DOWNLOAD_STATUS_COMPLETED) {
            return;
        }
        task.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_INIT);
        addDownloadTask(task);
    }

    /**
     * 取消任务：排队的不再开始，下载中的停下（等它停下后返回）
     */
    public void cancel(DownloadTask task) {
        Future<?> future;
        CountDownLatch done;
        // Only the map updates hold the lock. The wait below runs outside it because the worker
        // needs this lock to count the latch down.
        synchronized (this) {
            future = mRunning.remove(task.getId());
            if (future == null) {
                return;
            }
            task.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_CANCEL);
            // cancel(false) does not interrupt the thread. A queued future never starts, and a
            // running task only sees the CANCEL status set above.
            future.cancel(false);
            // Null when the body has not started, so there is nothing to wait for.
            done = mStarted.get(future);
        }
        try {
            if (done != null) {
                // Waits at most two seconds. The record is saved either way.
                done.await(2, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            // 已取消或未能及时停下
        }
        synchronized (this) {
            save(task);
        }
    }

    /**
     * 排队或下载中的任务
     */
    public synchronized List<DownloadTask> getCurrentTaskList() {
        List<DownloadTask> list = new ArrayList<DownloadTask>();
        for (String id : mRunning.keySet()) {
            list.add(mTasks.get(id));
        }
        return list;
    }

    /**
     * 删除任务的下载记录（安装或打开之后）
     */
    public synchronized void deleteDownloadDBEntity(String id) {
        if (!mRunning.containsKey(id)) {
            mTasks.remove(id);
        }
        mDbHelper.getWritableDatabase().delete(TABLE, "id=?", new String[]{id});
    }

    /**
     * 退出登录时清空下载记录，停下所有任务
     */
    public synchronized void clearDb() {
        // Futures are cancelled without interruption and the maps are emptied, so finished no
        // longer matches these tasks and does not write them back.
        for (String id : mRunning.keySet()) {
            DownloadTask task = mTasks.get(id);
            task.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_CANCEL);
            mRunning.get(id).cancel(false);
        }
        mRunning.clear();
        mTasks.clear();
        mDbHelper.getWritableDatabase().delete(TABLE, null, null);
    }

    private void save(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("id", task.getId());
        values.put("save_dir", task.getSaveDirPath());
        values.put("file_name", task.getFileName());
        values.put("completed_size", task.getCompletedSize());
        values.put("status", task.getDownloadStatus());
        // replace overwrites any row with the same primary-key id, or inserts one.
        mDbHelper.getWritableDatabase().replace(TABLE, null, values);
    }

    private static class DownloadDBHelper extends SQLiteOpenHelper {

        DownloadDBHelper(Context context) {
            super(context, "appstore_download.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists " + TABLE + "(id text primary key, save_dir text,"
                    + " file_name text, completed_size long, status int)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops every stored download record.
            db.execSQL("drop table if exists " + TABLE);
            onCreate(db);
        }
    }
}
