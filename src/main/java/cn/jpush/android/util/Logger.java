/*
 * Static wrappers that pass a tag and message straight to android.util.Log at the debug, info,
 * verbose or warn level.
 */
package cn.jpush.android.util;

import android.util.Log;

/**
 * 推送模块的日志输出。
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
