/*
 * Handles the dialog's confirm button: starts a visible download through the owning handler,
 * closes the dialog, and loads the currently installed plugin without waiting for the download.
 */
package com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers;

import android.view.View;

import com.baidu.wallet.core.plugins.pluginmanager.PluginEntryRegistry;
import com.baidu.wallet.core.plugins.pluginupgrade.PluginUpgradeUtils;

class UpdateConfirmClickListener
        implements android.view.View.OnClickListener {

    final PluginUpdateHandler handler;

    UpdateConfirmClickListener(PluginUpdateHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        handler.onConfirmUpdate();
        PluginUpgradeUtils.getInstance().getCurrentContext().getUpdateDialog()
                .dismiss();
        // Loads the installed version; the result of the new download arrives through
        // DownloadStatusListener.
        PluginEntryRegistry.getInstance().loadPlugin(false, handler.context,
                handler.pluginName, false, true,
                PluginUpgradeUtils.getInstance().getCurrentContext());
    }
}
