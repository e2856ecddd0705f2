package com.baidu.wallet.base.stastics;

import android.content.Context;

import com.baidu.wallet.core.utils.LogUtil;

/**
 * Stand-in for the statistics service, which is not part of this project: it only records what
 * it is given through LogUtil.
 */
public final class PayStatisticsUtil {
    private static final String TAG = "PayStatistics";

    public static void initMTJForOnce(Context context) {
        LogUtil.d(TAG, "init");
    }

    public static void onEvent(Context context, String eventId, String label) {
        LogUtil.d(TAG, "event " + eventId + " " + label);
    }

    public static void onEventStart(Context context, String eventId) {
        LogUtil.d(TAG, "eventStart " + eventId);
    }

    public static void onPause(Context context, String page) {
        LogUtil.d(TAG, "pause " + page);
    }

    public static void onResume(Context context, String page) {
        LogUtil.d(TAG, "resume " + page);
    }
}
