/*
 * Runs the plugin upgrade step of a state machine for one named plugin. When the machine calls
 * handle, it shows the update dialog. If no data is cached for the plugin name in the shared
 * PluginUpgradeUtils instance, it first fetches the plugin configuration from the server. The
 * dialog listeners and the download callback are created here and keep a reference to this
 * handler. Retry starts the download, and its status callback later sends the download-complete
 * event back to the controller. Dialogs and status reports all go through the shared current
 * context.
 */
package com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers;

import android.content.Context;
import android.view.View;

import com.baidu.wallet.core.download.DownloadHelper;
import com.baidu.wallet.core.statemachine.StateMachine;
import com.baidu.wallet.core.plugins.pluginupgrade.PluginData;
import com.baidu.wallet.core.plugins.pluginupgrade.PluginUpgradeUtils;
import com.baidu.wallet.core.utils.GlobalUtils;

public class PluginUpgradeHandler implements StateMachine.StateHandler {

    private static final String TAG = PluginUpgradeHandler.class.getSimpleName();

    Context context;
    String pluginName;
    StateMachine controller;


    public PluginUpgradeHandler(Context context, String pluginName, StateMachine controller) {
        this.context = context;
        this.pluginName = pluginName;
        this.controller = controller;
    }

    @Override
    public void handle() {
        showUpdateDialog();
    }


    /**
     * Field initializers run before the constructor body, so context, pluginName and controller
     * are still null at this point; the listeners read them only later, inside their callbacks.
     */
    private DownloadHelper.DownloadListener mDownloadCallback = new DownloadStatusCallback(this);


    View.OnClickListener retryClickListener = new RetryClickListener(this);

    View.OnClickListener cancelClickListener = new DismissFailureListener(this);


    final void startDownload() {
        PluginData data = (PluginData) PluginUpgradeUtils.getInstance().getUpdatePluginDatas().get(pluginName);
        if (data != null) {
            long downloadId = DownloadHelper.getInstance(context).startDownload(
                    pluginName, data.url, false, false, false);
            DownloadHelper
                    .getInstance(context).registerListener(
                    context, downloadId, mDownloadCallback);
            // The callback is registered whatever id comes back, but only an id other than -1 is
            // announced as started and stored for the plugin.
            if (downloadId != -1) {
                PluginUpgradeUtils.getInstance().getCurrentContext().onDownLoadStart(pluginName, true);
                PluginUpgradeUtils.getInstance().updateDownloadId(pluginName, downloadId, context, "2");
            }
        } else {
            PluginUpgradeUtils.getInstance().getCurrentContext().onLoadFailure(pluginName, true, false);
        }
    }

    private void showUpdateDialog() {
        PluginData data = (PluginData) PluginUpgradeUtils.getInstance().getUpdatePluginDatas().get(pluginName);
        if (null == data) {
            // plugin data not loaded yet: fetch the config first, then show the dialog
            GlobalUtils.safeShowDialog(PluginUpgradeUtils
                    .getInstance().getCurrentContext(), 0, "");
            PluginUpgradeUtils.getInstance().getPluginConfigFromServer(context, new PluginConfigCallback(this));
        } else {
            PluginUpgradeUtils.getInstance().getCurrentContext().createDialog();
            PluginUpgradeUtils.getInstance().getCurrentContext().showDialog(
                    retryClickListener, cancelClickListener, true);

        }
    }


}
