/*
 * Counts open readers and writers so the database is closed only when both counts are back at
 * zero. Each successful acquireDatabase should be matched by one releaseDatabase with the same
 * writable flag. A failed acquire adds no count and needs no release.
 */
package cn.jpush.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jpush.android.util.Logger;

/**
 * 数据库帮助类：记录读写的使用者，最后一个使用者释放时关闭数据库。
 */
public abstract class SqliteHelperBase extends SQLiteOpenHelper {

    /**
     * Number of read-only acquires not yet released; releaseDatabase clamps it so it never drops
     * below zero.
     */
    private int mReaders = 0;
    private int mWriters = 0;

    public SqliteHelperBase(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }

    /**
     * 打开数据库（可写或只读），成功时记录一个使用者。
     */
    public synchronized boolean acquireDatabase(boolean writable) {
        try {
            // The count goes up only after the open call returns, so an SQLiteException leaves
            // both counts unchanged and returns false.
            if (writable) {
                getWritableDatabase();
                mWriters++;
            } else {
                getReadableDatabase();
                mReaders++;
            }
            return true;
        } catch (SQLiteException e) {
            Logger.warn("SqliteHelperBase", "open database failed: " + e.getMessage());
            return false;
        }
    }

    public synchronized void releaseDatabase(boolean writable) {
        if (writable) {
            // Example: writers 1, readers 0, releaseDatabase(true) gives 0 and 0, so close() runs.
            // An extra release leaves the count at 0.
            mWriters = Math.max(0, mWriters - 1);
        } else {
            mReaders = Math.max(0, mReaders - 1);
        }
        if (mReaders == 0 && mWriters == 0) {
            close();
        }
    }
}
