/*
 * Receives the outcome of a plugin load request and reports it to the PluginEntry's listener,
 * passing on unchanged the launch and upgrade flags it was built with.
 */
package com.baidu.wallet.core.plugins.pluginmanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.wallet.core.utils.LogUtil;
import com.baidu.wallet.core.utils.SharedPreferencesUtils;

class PluginLoadResultReceiver extends ResultReceiver
{
  final PluginEntry entry;
  final boolean isLaunchCheckout;
  final boolean isFromUpgrade;

  PluginLoadResultReceiver(PluginEntry entry, Handler handler, boolean isLaunchCheckout, boolean isFromUpgrade) {
    // ResultReceiver delivers onReceiveResult on this handler's thread.
    super(handler);
    this.entry = entry;
    this.isLaunchCheckout = isLaunchCheckout;
    this.isFromUpgrade = isFromUpgrade;
  }

  @Override
  protected void onReceiveResult(int resultCode, Bundle resultData)
  {
    // Success needs both the service's success code and a true result from entry.loadPlugin(); any
    // other code, or a false load, reports failure. On success the plugin name is stored as true
    // in preferences before the listener hears of it.
    if (resultCode == WalletPluginService.REQUEST_LOAD_PLUGIN_SUCCESS && this.entry.loadPlugin()) {
      SharedPreferencesUtils.setParam(this.entry.context, "com.baidu.wallet.preferences_name", this.entry.pluginName, true);
      LogUtil.d(PluginEntry.TAG, "+++ preference is set to true");
      if (this.entry.listener != null)
        this.entry.listener.onLoadSuccess(this.entry.pluginName, isLaunchCheckout, isFromUpgrade);
    }
    else
    {
      if (this.entry.listener != null)
        this.entry.listener.onLoadFailure(this.entry.pluginName, isLaunchCheckout, isFromUpgrade);
    }
  }
}
