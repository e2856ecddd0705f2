/*
 * Wraps the platform DownloadManager. startDownload enqueues an .apk download and returns its id,
 * and registerListener starts a main-thread polling loop for that id. On each poll, the loop
 * copies the listener list under the lock, reads the row through queryStatus into one reused
 * DownloadStatus, notifies every listener and reschedules itself. Polling for an id ends when its
 * listeners are gone or when the download reaches success or failure.
 */
package com.baidu.wallet.core.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 系统 DownloadManager 之上的下载工具：文件保存为本应用外部存储目录（getExternalFilesDir）的 Downloads/&lt;name&gt;.apk，
 * 注册了监听的下载每秒查询一次状态并通知监听者，直到下载成功或失败。
 */
public final class DownloadHelper {

    private static final long QUERY_INTERVAL = 1000;
    private static DownloadHelper sInstance = null;
    private final DownloadManager mDownloadManager;
    private final Context mContext;
    /**
     * Main-looper handler: every poll, and so every listener callback, runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps a download id to its listeners; an entry exists only while a polling loop for that id
     * is alive.
     */
    private final HashMap<Long, List<DownloadListener>> mListeners = new HashMap<Long, List<DownloadListener>>();

    public interface DownloadListener {
        void onStatusChanged(DownloadStatus status);
    }

    private DownloadHelper(Context context) {
        mDownloadManager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        mContext = context.getApplicationContext();
    }

    public static synchronized DownloadHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadHelper(context);
        }
        return sInstance;
    }

    /**
     * @return 下载 id，无法开始下载时为 -1
     */
    public long startDownload(String name, String url, boolean wifiOnly, boolean visibleInDownloadsUi, boolean silent) {
        try {
            File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            dir.mkdirs();
            File file = new File(dir, name + ".apk");
            // Any existing file at the destination is removed before enqueueing.
            file.delete();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationUri(Uri.fromFile(file));
            request.setTitle(name);
            if (wifiOnly) {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            }
            request.setVisibleInDownloadsUi(visibleInDownloadsUi);
            request.setNotificationVisibility(silent ? DownloadManager.Request.VISIBILITY_VISIBLE
                    : DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            return mDownloadManager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, for example a url that DownloadManager.Request rejects because it is
            // not http or https, is reported as -1 instead of thrown.
            return -1;
        }
    }

    public void removeDownload(long id) {
        // DownloadManager.remove cancels the download and deletes its file; a polling loop for the
        // id then finds no row and reports failure.
        mDownloadManager.remove(id);
    }

    /**
     * 查不到的下载视为失败。
     */
    public void queryStatus(DownloadStatus status) {
        Cursor cursor = null;
        try {
            cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(status.getId()));
            if (cursor != null && cursor.moveToFirst()) {
                status.update(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)),
                        cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)),
                        cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
            } else {
                // A missing row reports failure with zero sizes, which also ends the polling loop.
                status.update(DownloadManager.STATUS_FAILED, 0, 0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public synchronized void registerListener(Context context, long id, DownloadListener listener) {
        List<DownloadListener> listeners = mListeners.get(id);
        if (listeners == null) {
            listeners = new ArrayList<DownloadListener>();
            mListeners.put(id, listeners);
            // Only a registration that creates the list schedules a poll, one second later; later
            // registrations just join the running loop, and the new DownloadStatus starts with
            // zero speed.
            mHandler.postDelayed(new StatusQuery(new DownloadStatus(id)), QUERY_INTERVAL);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterListener(Context context, long id, DownloadListener listener) {
        List<DownloadListener> listeners = mListeners.get(id);
        if (listeners != null) {
            // Removing the last listener leaves an empty list; the next poll sees it, drops the
            // entry and stops.
            listeners.remove(listener);
        }
    }

    /**
     * Snapshot taken under the lock, so listeners may register or unregister during callbacks; an
     * empty or absent list removes the entry and returns null to stop the loop.
     */
    private synchronized List<DownloadListener> copyListeners(long id) {
        List<DownloadListener> listeners = mListeners.get(id);
        if (listeners == null || listeners.isEmpty()) {
            mListeners.remove(id);
            return null;
        }
        return new ArrayList<DownloadListener>(listeners);
    }

    private final class StatusQuery implements Runnable {
        private final DownloadStatus status;

        StatusQuery(DownloadStatus status) {
            this.status = status;
        }

        public void run() {
            List<DownloadListener> listeners = copyListeners(status.getId());
            if (listeners == null) {
                return;
            }
            // The query and the callbacks run outside the lock; only the snapshot and the final
            // removal are synchronized.
            queryStatus(status);
            for (DownloadListener listener : listeners) {
                listener.onStatusChanged(status);
            }
            // Success or failure is final: the entry is dropped and no poll is rescheduled, so a
            // later registerListener starts a fresh loop with a new DownloadStatus.
            if (status.getStatus() == DownloadManager.STATUS_SUCCESSFUL || status.getStatus() == DownloadManager.STATUS_FAILED) {
                synchronized (DownloadHelper.this) {
                    mListeners.remove(status.getId());
                }
            } else {
                mHandler.postDelayed(this, QUERY_INTERVAL);
            }
        }
    }
}
