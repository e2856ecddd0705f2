/*
 * Host callback that starts the plugin's temporary activity from an Intent built by the proxy.
 */
package com.baidu.wallet.api;

import android.content.Context;
import android.content.Intent;

public interface BaiduWalletPluginListener {
    public void startTempActivity(Context context, Intent intent);
}
