/*
 * Click handler that closes the plugin screen by hiding the soft keyboard and then finishing the
 * Android activity wrapped by the given WalletPluginActivity.
 */
package com.baidu.wallet.core.plugins.pluginmanager;

import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;

class CloseClickListener implements View.OnClickListener {

    final WalletPluginActivity activity;

    CloseClickListener(WalletPluginActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        GlobalUtils.hideKeyboard(activity.getActivity());
        activity.getActivity().finish();
    }

}
