/*
 * Key listener for the plugin dialog that, on any key event, dismisses the dialog, resets the
 * plugin's state machine to its start state and finishes the activity without animation.
 */
package com.baidu.wallet.core.plugins.pluginmanager;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DismissKeyListener implements DialogInterface.OnKeyListener {

    final WalletPluginActivity activity;

    DismissKeyListener(WalletPluginActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        dialog.dismiss();
        PluginManagerFacade.getInstance(activity.getApplicationContext()).resetPlugin(activity.pluginName);
        activity.finishWithoutAnim();
        // Returning true consumes the key event.
        return true;
    }

}
