/*
 * On click, starts the plugin download through the handler and only then closes the update dialog
 * taken from the shared current context.
 */
package com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers;

import android.view.View;

import com.baidu.wallet.core.plugins.pluginupgrade.PluginUpgradeUtils;

class RetryClickListener implements View.OnClickListener {

    final PluginUpgradeHandler handler;

    RetryClickListener(PluginUpgradeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        this.handler.startDownload();

        PluginUpgradeUtils.getInstance().getCurrentContext().getUpdateDialog().dismiss();
    }
}
