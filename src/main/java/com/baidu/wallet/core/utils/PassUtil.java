package com.baidu.wallet.core.utils;

import android.content.Context;

import java.util.Map;

/**
 * Keeps the normalize listener that BaiduWallet.initWallet registers; the passport hands its
 * account change event to it through passNormalize.
 */
public final class PassUtil {

    public interface IPassNormalize {
        boolean onNormalize(Context context, int what, Map params);
    }

    private static IPassNormalize sPassNormalize;

    public static void registerPassNormalize(IPassNormalize normalize) {
        sPassNormalize = normalize;
    }

    public static boolean passNormalize(Context context, int what, Map params) {
        IPassNormalize normalize = sPassNormalize;
        return normalize != null && normalize.onNormalize(context, what, params);
    }
}
