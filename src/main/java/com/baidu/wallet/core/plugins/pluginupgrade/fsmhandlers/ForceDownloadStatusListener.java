/*
 * Handles status reports for a forced plugin download owned by ForceUpdateHandler. Success
 * unregisters the listener, clears the stored download id and sends download-complete to the
 * handler's machine. Failure clears the id, removes the download, unregisters the listener and
 * reports the failure. Any other status is forwarded as progress to the current context. Unlike
 * the non-forced listener, it shows no toasts and passes the plugin's update field when it clears
 * the id.
 */
package com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers;

import android.app.DownloadManager;

import com.baidu.wallet.core.download.DownloadHelper;
import com.baidu.wallet.core.download.DownloadStatus;
import com.baidu.wallet.core.plugins.pluginupgrade.PluginData;
import com.baidu.wallet.core.plugins.pluginupgrade.PluginUpgradeUtils;

class ForceDownloadStatusListener
        implements
        DownloadHelper.DownloadListener {

    final ForceUpdateHandler handler;

    ForceDownloadStatusListener(ForceUpdateHandler handler) {
        this.handler = handler;
    }

    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void onStatusChanged(DownloadStatus status) {
        // Stays -1 when no plugin data exists for the name.
        long downloadId = -1;
        PluginData pluginData = (PluginData) PluginUpgradeUtils.getInstance()
                .getUpdatePluginDatas().get(handler.pluginName);
        if (pluginData != null) {
            downloadId = pluginData.pluginDownloadId;
        }
        if (status.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
            // 下载完成
            // 1.移除下载监听;
            DownloadHelper.getInstance(handler.context).unregisterListener(handler.context, downloadId,
                    this);
            // 2.并清空downloadid
            PluginUpgradeUtils.getInstance().updateDownloadId(
                    handler.pluginName, -1, handler.context, pluginData.update);
            // 3.触发事件
            handler.machine.sendEvent(EventEnum.EVENT_DOWNLOADCOMPLETE
                    .getValue());

        } else if (status.getStatus() == DownloadManager.STATUS_FAILED) {
            // 下载失败
            // 1.并清空downloadid
            PluginUpgradeUtils.getInstance().updateDownloadId(
                    handler.pluginName, -1, handler.context, pluginData.update);

            // 2.删掉下载出错的文件
            DownloadHelper.getInstance(handler.context).removeDownload(downloadId);

            // 3.释放下载管理器资源
            DownloadHelper.getInstance(handler.context).unregisterListener(handler.context, downloadId,
                    this);

            // The second argument tells whether the current config marks this plugin as a forced
            // update.
            PluginUpgradeUtils.getInstance().getCurrentContext()
                    .onDownloadFailure(
                            handler.pluginName,
                            PluginUpgradeUtils.getInstance()
                                    .isConfigInfoForceUpdate(handler.pluginName));
        } else {
            // Every status other than SUCCESSFUL and FAILED (pending, running or paused) is passed
            // on together with the status object and the current force flag.
            PluginUpgradeUtils.getInstance().getCurrentContext()
                    .onDownloadOngoing(
                            handler.pluginName,
                            status,
                            PluginUpgradeUtils.getInstance()
                                    .isConfigInfoForceUpdate(handler.pluginName));
        }
    }
}
