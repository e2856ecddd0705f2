package com.baidu.wallet.core.plugins.widget;

import android.app.Dialog;
import android.view.View;

/**
 * Listener of a dialog button that was given no listener of its own: it dismisses the dialog.
 */
public class DefaultClickListener implements View.OnClickListener {

    final Dialog dialog;

    public DefaultClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
