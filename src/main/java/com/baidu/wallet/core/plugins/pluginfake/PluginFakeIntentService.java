/*
 * Plugin work unit with an empty onHandleIntent hook, which the proxy service invokes after
 * attach.
 */
package com.baidu.wallet.core.plugins.pluginfake;

import android.content.Intent;

/**
 * 插件中的后台任务：由 WalletProxyIntentService 在工作线程中执行。
 */
public class PluginFakeIntentService extends PluginFakeComponent {

    public void onHandleIntent(Intent intent) {
    }
}
