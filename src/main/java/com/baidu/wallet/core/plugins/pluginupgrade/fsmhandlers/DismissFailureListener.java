/*
 * On click, closes the update dialog held by the shared current context, then reports a load
 * failure for the handler's plugin, passing true and false as the flags.
 */
package com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers;

import android.view.View;

import com.baidu.wallet.core.plugins.pluginupgrade.PluginUpgradeUtils;

class DismissFailureListener implements View.OnClickListener {


    final PluginUpgradeHandler handler;

    DismissFailureListener(PluginUpgradeHandler handler) {
        this.handler = handler;
    }


    @Override
    public void onClick(View v) {
        PluginUpgradeUtils.getInstance().getCurrentContext().getUpdateDialog().dismiss();
        PluginUpgradeUtils.getInstance().getCurrentContext().onLoadFailure(handler.pluginName, true, false);
    }
}
