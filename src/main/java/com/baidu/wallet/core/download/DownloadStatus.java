/*
 * Mutable snapshot of one download, filled by DownloadHelper through the package-private update;
 * the public getters only read it.
 */
package com.baidu.wallet.core.download;

import android.os.SystemClock;

/**
 * 一个下载任务的状态：状态值同 DownloadManager 的 STATUS_*，大小以字节计，速度以字节/秒计。
 */
public class DownloadStatus {

    private final long mId;
    private int mStatus = 0;
    private long mTotalSize = 0;
    private long mDownloadedSize = 0;
    private float mSpeed = 0;
    private long mTime = 0;

    public DownloadStatus(long id) {
        this.mId = id;
    }

    void update(int status, long totalSize, long downloadedSize) {
        // Uses time elapsed since boot, which is unaffected by wall-clock changes.
        long now = SystemClock.elapsedRealtime();
        // Speed needs a previous sample, so the first update leaves it at 0. E.g. 300000 more
        // bytes after 1500 ms gives 300000*1000/1500 = 200000 bytes/s.
        if (mTime > 0 && now > mTime) {
            mSpeed = (downloadedSize - mDownloadedSize) * 1000f / (now - mTime);
        }
        mTime = now;
        mStatus = status;
        mTotalSize = totalSize;
        mDownloadedSize = downloadedSize;
    }

    public long getId() {
        return mId;
    }

    public int getStatus() {
        return mStatus;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public long getDownloadedSize() {
        return mDownloadedSize;
    }

    public float getSpeed() {
        return mSpeed;
    }
}
