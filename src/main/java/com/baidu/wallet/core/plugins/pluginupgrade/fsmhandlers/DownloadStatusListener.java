/*
 * Reacts to status reports for a non-forced plugin download started by PluginUpdateHandler,
 * reading that handler's context, plugin name and state machine. On success it stops listening,
 * clears the stored download id, moves the machine on with the download-complete event and shows a
 * completion toast. On failure it clears the id, removes the failed download, shows an error
 * toast, stops listening and reports a non-forced download failure to the current context.
 */
package com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers;

import android.app.DownloadManager;
import android.widget.Toast;

import com.baidu.wallet.core.download.DownloadHelper;
import com.baidu.wallet.core.download.DownloadStatus;
import com.baidu.wallet.core.plugins.pluginupgrade.PluginData;
import com.baidu.wallet.core.plugins.pluginupgrade.PluginUpgradeUtils;
import com.baidu.wallet.core.utils.ResUtils;

class DownloadStatusListener
        implements
        DownloadHelper.DownloadListener {

    /**
     * Owner whose package-visible fields are read directly. The handler registers this same
     * instance, so unregistering with this matches it.
     */
    final PluginUpdateHandler handler;

    DownloadStatusListener(PluginUpdateHandler pluginUpdateHandler) {
        handler = pluginUpdateHandler;
    }

    @Override
    public void onStatusChanged(DownloadStatus status) {
        // Stays -1 when no plugin data is stored under the name, and the unregister and remove
        // calls then receive -1.
        long downloadId = -1;
        PluginData pluginData = (PluginData) PluginUpgradeUtils.getInstance()
                .getUpdatePluginDatas().get(handler.pluginName);
        if (pluginData != null) {
            downloadId = pluginData.pluginDownloadId;
        }
        // Only SUCCESSFUL and FAILED are acted on. Pending, running and paused reports fall
        // through with no effect. When the id is cleared, null is passed as the last argument,
        // where the forced listener passes the plugin's update field.
        if (status.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
            // 下载完成
            // 1.移除下载监听;
            DownloadHelper.getInstance(handler.context).unregisterListener(handler.context, downloadId,
                    this);
            // 2.并清空downloadid
            PluginUpgradeUtils.getInstance().updateDownloadId(
                    handler.pluginName, -1, handler.context, null);
            // 3.触发事件
            handler.machine.sendEvent(EventEnum.EVENT_DOWNLOADCOMPLETE.getValue());
            // 4.Toast load提示
            Toast.makeText(
                    PluginUpgradeUtils.getInstance().getCurrentContext()
                            .getApplicationContext(),
                    ResUtils.getString(PluginUpgradeUtils.getInstance()
                            .getCurrentContext(), "bd_wallet_load_complete_tips"),
                    Toast.LENGTH_LONG).show();

        } else if (status.getStatus() == DownloadManager.STATUS_FAILED) {
            // 1.并清空downloadid;
            PluginUpgradeUtils.getInstance().updateDownloadId(
                    handler.pluginName, -1, handler.context, null);
            // 2.删掉下载出错的文件
            DownloadHelper.getInstance(handler.context).removeDownload(downloadId);
            // 3.Toast提示用户下载错误
            Toast.makeText(
                    PluginUpgradeUtils.getInstance().getCurrentContext()
                            .getApplicationContext(),
                    ResUtils.getString(PluginUpgradeUtils.getInstance()
                            .getCurrentContext(), "bd_wallet_load_fail_tips"),
                    Toast.LENGTH_LONG).show();
            // 4.释放下载管理器资源
            DownloadHelper.getInstance(handler.context).unregisterListener(handler.context, downloadId,
                    this);
            // 5.出回调错误下载失败
            PluginUpgradeUtils
                    .getInstance()
                    .getCurrentContext()
                    .onDownloadFailure(handler.pluginName, false);
        }
    }
}
