/*
 * Runnable that turns the already-built update dialog into a retry prompt after a failed update.
 * It shows the activity's layout, a non-Wi-Fi notice when Wi-Fi is unavailable, a try-again button
 * and a failure title. The negative button and the progress area depend on showHomeButton.
 */
package com.baidu.wallet.core.plugins.pluginmanager;

import android.view.View;

import com.baidu.wallet.core.utils.NetworkUtils;
import com.baidu.wallet.core.utils.ResUtils;

class ShowRetryDialogRunnable implements Runnable {

    final WalletPluginActivity activity;
    final View.OnClickListener positiveListener;
    final boolean showHomeButton;
    final View.OnClickListener negativeListener;

    ShowRetryDialogRunnable(WalletPluginActivity activity, View.OnClickListener positiveListener, boolean showHomeButton, View.OnClickListener negativeListener) {
        this.activity = activity;
        this.positiveListener = positiveListener;
        this.showHomeButton = showHomeButton;
        this.negativeListener = negativeListener;
    }

    public void run() {
        // Does nothing until UpdateDialogRunnable has created the dialog.
        if (activity.updateDialog != null) {
            activity.layout.setVisibility(View.VISIBLE);
            if (!NetworkUtils.isWifiNetworkAvailable(activity.getActivity())) {
                activity.updateDialog.setNetworkTyptViewVisibility(View.VISIBLE);
                activity.updateDialog.setNetworkTypeText(ResUtils.getString(activity.getActivity(), "bd_wallet_non_wifi_info"));
            } else {
                activity.updateDialog.setNetworkTyptViewVisibility(View.GONE);
            }
            activity.updateDialog.setPositiveBtn(ResUtils.getString(activity.getActivity(), "bd_wallet_update_again_btn"), positiveListener);
            // With the home button, the negative button returns home and the progress layout stays
            // visible; otherwise it offers updating next time and hides the progress layout.
            if (showHomeButton) {
                activity.updateDialog.setNegativeBtn(ResUtils.string(activity.getActivity(), "bd_wallet_update_ret_home_index_btn"), negativeListener);
                activity.progressLayout.setVisibility(View.VISIBLE);
            } else {
                activity.updateDialog.setNegativeBtn(ResUtils.string(activity, "bd_wallet_next_update_tips"), negativeListener);
                activity.progressLayout.setVisibility(View.GONE);
            }
            activity.updateDialog.setLeftTitleText(ResUtils.getString(activity.getActivity(), "bd_wallet_fail_tips"));
            // Shown last, after all texts and buttons are set.
            activity.updateDialog.show();
        }

    }

}
