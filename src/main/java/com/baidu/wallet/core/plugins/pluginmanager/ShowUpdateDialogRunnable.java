/*
 * Runnable that fills the already-built update dialog for the first update prompt and then shows
 * it, with an update button, an update-info title and a negative button that either returns home
 * or defers the update. It has the same structure as ShowRetryDialogRunnable and differs only in
 * button and title texts.
 */
package com.baidu.wallet.core.plugins.pluginmanager;

import android.view.View;

import com.baidu.wallet.core.utils.NetworkUtils;
import com.baidu.wallet.core.utils.ResUtils;

class ShowUpdateDialogRunnable implements Runnable {

    final WalletPluginActivity activity;
    final View.OnClickListener positiveListener;
    final boolean showHomeButton;
    final View.OnClickListener negativeListener;

    ShowUpdateDialogRunnable(WalletPluginActivity activity, View.OnClickListener positiveListener, boolean showHomeButton, View.OnClickListener negativeListener) {
        this.activity = activity;
        this.positiveListener = positiveListener;
        this.showHomeButton = showHomeButton;
        this.negativeListener = negativeListener;
    }

    public void run() {
        // Skipped entirely when UpdateDialogRunnable has not yet created the dialog, so that
        // runnable must run first.
        if (activity.updateDialog != null) {
            activity.layout.setVisibility(View.VISIBLE);
            // On networks other than Wi-Fi, a notice is shown before the update is offered.
            if (!NetworkUtils.isWifiNetworkAvailable(activity)) {
                activity.updateDialog.setNetworkTyptViewVisibility(View.VISIBLE);
                activity.updateDialog.setNetworkTypeText(ResUtils.getString(activity, "bd_wallet_non_wifi_info"));
            } else {
                activity.updateDialog.setNetworkTyptViewVisibility(View.GONE);
            }
            activity.updateDialog.setPositiveBtn(ResUtils.getString(activity, "bd_wallet_update_btn"), positiveListener);
            activity.updateDialog.setLeftTitleText(ResUtils.getString(activity, "ebpay_update_info_tips"));
            // The home-button case keeps the progress layout visible; the defer case hides it.
            if (showHomeButton) {
                activity.updateDialog.setNegativeBtn(ResUtils.string(activity, "bd_wallet_update_ret_home_index_btn"), negativeListener);
                activity.progressLayout.setVisibility(View.VISIBLE);
            } else {
                activity.updateDialog.setNegativeBtn(ResUtils.string(activity, "bd_wallet_next_update_tips"), negativeListener);
                activity.progressLayout.setVisibility(View.GONE);
            }
            // Called only after every text and listener is set.
            activity.updateDialog.show();
        }
    }

}
