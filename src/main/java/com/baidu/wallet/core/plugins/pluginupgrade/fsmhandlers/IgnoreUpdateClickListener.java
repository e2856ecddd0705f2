/*
 * Handles the update dialog's ignore button: it closes the dialog, stores that updates for this
 * plugin are ignored, and loads the installed plugin. With that flag stored, PluginUpdateHandler
 * skips the dialog on later checks made off Wi-Fi.
 */
package com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers;

import android.view.View;

import com.baidu.wallet.core.plugins.pluginmanager.PluginEntryRegistry;
import com.baidu.wallet.core.plugins.pluginupgrade.PluginUpgradeUtils;

class IgnoreUpdateClickListener
        implements android.view.View.OnClickListener {

    final PluginUpdateHandler handler;

    IgnoreUpdateClickListener(PluginUpdateHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        PluginUpgradeUtils.getInstance().getCurrentContext().getUpdateDialog()
                .dismiss();
        PluginUpgradeUtils.getInstance().setIgnorePluginUpdate(handler.context,
                handler.pluginName, true);
        PluginEntryRegistry.getInstance().loadPlugin(false, handler.context,
                handler.pluginName, false, true,
                PluginUpgradeUtils.getInstance().getCurrentContext());
    }
}
