/*
 * Reads wallet server addresses from the app's private preferences file and returns an empty
 * string for any key not set.
 */
package com.baidu.wallet.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 钱包服务器地址，取自应用的设置文件 wallet_debug_config，没有设置时为空。
 */
public final class DebugConfig {

    private static final String PREFS_NAME = "wallet_debug_config";

    private final SharedPreferences mPrefs;

    private DebugConfig(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Nothing is cached; each call builds a new wrapper and reopens the preferences through the
     * given context.
     */
    public static DebugConfig getInstance(Context context) {
        return new DebugConfig(context);
    }

    /** 钱包服务器的基地址，例如 http://127.0.0.1:8080 */
    public String getWalletHttpsHost() {
        return mPrefs.getString("wallet_https_host", "");
    }

    /** 插件配置接口的完整地址 */
    public String getWalletPluginHost() {
        return mPrefs.getString("wallet_plugin_host", "");
    }

    /** 登录服务的地址 */
    public String getWalletPassportHost() {
        return mPrefs.getString("wallet_passport_host", "");
    }
}
