package com.baidu.wallet.core.plugins.pluginmanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.wallet.core.utils.LogUtil;
import com.baidu.wallet.core.utils.SharedPreferencesUtils;

class PluginEntry$1 extends ResultReceiver
{
  final PluginEntry entry;
  final boolean loadFlag;
  final boolean forceFlag;

  PluginEntry$1(PluginEntry paramEntry, Handler paramHandler, boolean paramBoolean1, boolean paramBoolean2 ) {
    super(paramHandler);
    this.entry = paramEntry;
    this.loadFlag = paramBoolean1;
    this.forceFlag = paramBoolean2;
  }

  @Override
  protected void onReceiveResult(int paramInt, Bundle paramBundle)
  {
    if (paramInt == 0 && this.entry.loadPlugin()) {
      SharedPreferencesUtils.setParam(this.entry.context, "com.baidu.wallet.preferences_name", this.entry.pluginName, Boolean.valueOf(true));
      LogUtil.d(PluginEntry.TAG, "+++ preference is set to true");
      if (this.entry.listener != null)
        this.entry.listener.onLoadSuccess(this.entry.pluginName, loadFlag, forceFlag);
    }
    else
    {
      if (this.entry.listener != null)
        this.entry.listener.onLoadFailure(this.entry.pluginName, loadFlag, forceFlag);
    }
  }
}
