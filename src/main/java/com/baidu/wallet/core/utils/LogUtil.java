/*
 * Debug-level wrappers over android.util.Log; the one-argument forms use the fixed tag WalletSdk.
 */
package com.baidu.wallet.core.utils;

import android.util.Log;

/**
 * 日志输出。
 */
public final class LogUtil {

    private static final String TAG = "WalletSdk";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void logd(String msg) {
        Log.d(TAG, msg);
    }

    /** 打印当前调用栈 */
    public static void traces() {
        // The Throwable is never thrown; it only captures the current stack for printing.
        Log.d(TAG, Log.getStackTraceString(new Throwable("traces")));
    }
}
