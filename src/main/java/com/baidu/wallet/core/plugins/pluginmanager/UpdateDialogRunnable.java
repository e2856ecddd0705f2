/*
 * Runnable that builds a new update dialog for the activity's plugin, fills its texts from that
 * plugin's upgrade data or blanks them when there is none, then installs the activity's dialog key
 * listener.
 */
package com.baidu.wallet.core.plugins.pluginmanager;

import android.text.TextUtils;

import com.baidu.wallet.core.plugins.pluginupgrade.PluginData;
import com.baidu.wallet.core.plugins.pluginupgrade.widgets.UpdatePluginDialog;
import com.baidu.wallet.core.utils.ResUtils;

class UpdateDialogRunnable implements Runnable {

    final WalletPluginActivity activity;

    UpdateDialogRunnable(WalletPluginActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Replaces any earlier dialog; the show runnables act only once this field is set.
        activity.updateDialog = new UpdatePluginDialog(activity);
        PluginData data = (PluginData) PluginManagerFacade.getInstance(activity.getApplicationContext()).getUpdatePluginDatas().get(activity.pluginName);
        if (data != null) {
            if (!TextUtils.isEmpty(data.info)) {
                // Each '&' becomes a line break, so "fix&speed" shows on two lines.
                activity.updateDialog.setContentText(data.info.replaceAll("&", "\n"));
            }
            // Version 2.1 and size 3 give "2.1/3M", which is inserted into the format string.
            activity.updateDialog.setRightTitleText(String.format(ResUtils.getString(activity, "ebpay_update_version_tips"), data.version + "/" + data.size + "M"));
        } else {
            activity.updateDialog.setContentText("");
            activity.updateDialog.setRightTitleText("");
        }
        activity.setDialogKeyListener();
    }

}
