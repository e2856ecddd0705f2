/*
 * Applies the platform slide-in-left and slide-out-right animations after a page switch.
 */
package com.baidu.wallet.core.utils;

import android.app.Activity;
import android.content.Context;

/**
 * 页面工具。
 */
public final class BaiduWalletUtils {

    /** 启动页面后的切换动画，只对 Activity 有效 */
    public static void startActivityAnim(Context context) {
        // Other Contexts are ignored; overridePendingTransition takes effect only right after
        // startActivity or finish.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
        }
    }
}
