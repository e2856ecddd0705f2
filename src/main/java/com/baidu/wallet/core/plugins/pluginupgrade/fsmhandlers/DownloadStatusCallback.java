/*
 * Reacts to status changes of one plugin's download and advances the upgrade state machine. A
 * success reports the final status and sends the download-complete event to the handler's
 * controller. A failure removes the download and shows the failure dialog, with the handler's
 * retry and cancel listeners on it. Any other status is passed on as progress.
 */
package com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers;

import android.app.DownloadManager;

import com.baidu.wallet.core.download.DownloadHelper;
import com.baidu.wallet.core.download.DownloadStatus;
import com.baidu.wallet.core.plugins.pluginupgrade.PluginData;
import com.baidu.wallet.core.plugins.pluginupgrade.PluginUpgradeUtils;

class DownloadStatusCallback implements DownloadHelper.DownloadListener {

    final PluginUpgradeHandler handler;

    DownloadStatusCallback(PluginUpgradeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onStatusChanged(DownloadStatus status) {
        // The stored download id is looked up on every change so that it can be unregistered or
        // removed; with no plugin data it stays -1.
        PluginData data = (PluginData) PluginUpgradeUtils.getInstance().getUpdatePluginDatas().get(handler.pluginName);
        long id = -1;
        if (null != data) {
            id = data.pluginDownloadId;
        }
        if (status.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
            DownloadHelper.getInstance(handler.context).unregisterListener(handler.context, id, this);
            // Stores -1 as the plugin's download id once this download has ended, as the failure
            // branch also does.
            PluginUpgradeUtils.getInstance().updateDownloadId(handler.pluginName, -1, handler.context, "2");

            PluginUpgradeUtils.getInstance().getCurrentContext().onDownloadOngoing(handler.pluginName, status, true);
            handler.controller.sendEvent(EventEnum.EVENT_DOWNLOADCOMPLETE.getValue());
        } else if (status.getStatus() == DownloadManager.STATUS_FAILED) {
            PluginUpgradeUtils.getInstance().updateDownloadId(handler.pluginName, -1, handler.context, "2");
            DownloadHelper.getInstance(handler.context).removeDownload(id);
            DownloadHelper.getInstance(handler.context).unregisterListener(handler.context, id, this);

            PluginUpgradeUtils.getInstance().getCurrentContext().showFailDialogStyle(handler.retryClickListener, handler.cancelClickListener, true);
        } else {
            PluginUpgradeUtils.getInstance().getCurrentContext().onDownloadOngoing(handler.pluginName, status, true);
        }
    }
}
