/*
 * Runs the non-forced update state. On Wi-Fi it starts a silent download and loads the installed
 * plugin at once. Otherwise it shows an update dialog, unless the user chose to ignore updates or
 * no config data exists, in which case it just loads. The dialog's buttons go to
 * UpdateConfirmClickListener and IgnoreUpdateClickListener, and download status goes to
 * DownloadStatusListener; all three read this handler's package-visible context, name and machine.
 * Confirming cancels any pending download and starts a visible one.
 */
package com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers;

import android.content.Context;
import android.view.View;

import com.baidu.wallet.core.download.DownloadHelper;
import com.baidu.wallet.core.plugins.pluginmanager.PluginEntryRegistry;
import com.baidu.wallet.core.plugins.pluginupgrade.PluginData;
import com.baidu.wallet.core.plugins.pluginupgrade.PluginUpgradeUtils;
import com.baidu.wallet.core.statemachine.StateMachine;
import com.baidu.wallet.core.utils.NetworkUtils;

public class PluginUpdateHandler implements StateMachine.StateHandler {

    private static final String TAG = PluginUpdateHandler.class.getSimpleName();
    Context context;
    StateMachine machine;
    String pluginName;
    /**
     * A single instance is used for every register and unregister call, so unregistering finds it.
     */
    private DownloadHelper.DownloadListener downloadListener = new DownloadStatusListener(
            this);
    private View.OnClickListener confirmClickListener = new UpdateConfirmClickListener(
            this);
    private View.OnClickListener ignoreClickListener = new IgnoreUpdateClickListener(
            this);

    public PluginUpdateHandler(Context context, String name,
            StateMachine sm) {
        this.machine = sm;
        this.pluginName = name;
        this.context = context;
    }

    /**
     * Cancels only when a positive download id is stored.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void cancelPendingDownload(String pluginName) {
        long downloadId = -1;
        PluginData pluginData = (PluginData) PluginUpgradeUtils.getInstance()
                .getUpdatePluginDatas().get(pluginName);
        if (pluginData != null) {
            downloadId = pluginData.pluginDownloadId;
        }
        if (downloadId > 0) {
            cancelDownloadTask(pluginName, downloadId);
        }

    }

    /**
     * Clears the stored id first, then removes the download and detaches the listener.
     */
    private void cancelDownloadTask(String pluginName, long downloadId) {
        PluginUpgradeUtils.getInstance().updateDownloadId(pluginName, -1,
                context, null);
        DownloadHelper.getInstance(context).removeDownload(downloadId);
        DownloadHelper.getInstance(context).unregisterListener(context, downloadId,
                downloadListener);
    }

    /**
     * A started download is recorded in the config data and watched by the listener. Missing
     * config data is reported as a load failure.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void startDownload(boolean isSlient) {
        PluginData pluginData = (PluginData) PluginUpgradeUtils.getInstance()
                .getUpdatePluginDatas().get(pluginName);
        if (pluginData != null) {
            long downloadId = DownloadHelper.getInstance(context).startDownload(pluginName,
                    pluginData.url, false, true, isSlient);
            // -1 means the download could not be enqueued. Only a non-silent start reports this as
            // a failure.
            if (downloadId != -1) {
                PluginUpgradeUtils.getInstance().getCurrentContext()
                        .onDownLoadStart(pluginName, false);
                PluginUpgradeUtils.getInstance().updateDownloadId(pluginName,
                        downloadId, context, null);
                DownloadHelper.getInstance(context).registerListener(context, downloadId,
                        downloadListener);
            } else if (!isSlient) {
                PluginUpgradeUtils.getInstance().getCurrentContext()
                        .onDownloadFailure(pluginName, false);
            }
        } else {
            PluginUpgradeUtils.getInstance().getCurrentContext()
                    .onLoadFailure(pluginName, false, false);
        }

    }

    /**
     * 利用插件更新Config文件中插件URL 弹窗提示更新
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void promptOrUpdate() {
        PluginData pluginData = (PluginData) PluginUpgradeUtils.getInstance()
                .getUpdatePluginDatas().get(pluginName);
        // The installed plugin is loaded right after the silent download starts, without waiting
        // for it to finish.
        if (NetworkUtils.isWifiNetworkAvailable(context)) {
            // 如果当前是wifi网络下帮助升级
            startDownload(true);
            PluginEntryRegistry.getInstance().loadPlugin(false, context,
                    pluginName, false, true,
                    PluginUpgradeUtils.getInstance().getCurrentContext());
        } else {
            // The dialog is skipped when there is no config data for the plugin or the ignore flag
            // is set.
            if ((pluginData != null)
                    && !PluginUpgradeUtils.getInstance()
                            .isIgnorePluginUpdate(context, pluginName)) {
                // 如果当前不是wifi网络，弹出提示更新的对话框
                PluginUpgradeUtils.getInstance().getCurrentContext()
                        .createDialog();
                PluginUpgradeUtils
                        .getInstance()
                        .getCurrentContext()
                        .showDialog(confirmClickListener, ignoreClickListener,
                                false);
            } else {
                // 如果当前选择后不再提醒，直接Load插件
                PluginEntryRegistry.getInstance().loadPlugin(false, context,
                        pluginName, false, true,
                        PluginUpgradeUtils.getInstance().getCurrentContext());

            }
        }

    }

    @Override
    public void handle() {
        promptOrUpdate();
    }

    /**
     * handle user update confirm event
     */
    final void onConfirmUpdate() {
        // Any earlier download is cancelled first, so only the new id is stored and listened to.
        cancelPendingDownload(pluginName);
        startDownload(false);
    }

}
