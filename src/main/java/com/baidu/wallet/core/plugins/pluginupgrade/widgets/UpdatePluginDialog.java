/*
 * A non-cancelable upgrade prompt with left and right titles, a network type tip, body text and a
 * positive and a negative button, all found by resource name through ResUtils. Only the
 * one-argument constructor inflates the layout and looks up the views. With the theme constructor
 * every view field stays null, so the null-checked setters do nothing. Each button setter installs
 * the caller's listener, or the dialog's default listener when given null. The setters that take a
 * String together with a listener keep the current label when the text is empty.
 */
package com.baidu.wallet.core.plugins.pluginupgrade.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.wallet.core.plugins.widget.DefaultClickListener;
import com.baidu.wallet.core.utils.LogUtil;
import com.baidu.wallet.core.utils.ResUtils;

public class UpdatePluginDialog extends Dialog {

    private static final String TAG = UpdatePluginDialog.class.getSimpleName();
    private LinearLayout buttonLayout;
    protected Context mContext;
    private Button negativeButton;
    private TextView networkTypeTipsView;
    private TextView contentView;
    private Button positiveButton;
    private TextView rightTitleView;
    private TextView leftTitleView;
    /**
     * Default listener for both buttons, built around this dialog; it is used whenever a setter
     * receives a null listener.
     */
    private View.OnClickListener clickListener;

    public UpdatePluginDialog(Context context) {
        super(context, ResUtils.style(context, "EbpayPromptDialog"));
        // Must be assigned before initViews runs, because initViews hands it to both buttons; set
        // any later, the buttons would receive null listeners.
        this.clickListener = new DefaultClickListener(this);
        this.mContext = context;
        initViews();
    }

    public UpdatePluginDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.clickListener = new DefaultClickListener(this);
        this.mContext = context;
    }

    private void initViews() {
        // The no-title feature has to be requested before setContentView, or Android throws a
        // runtime exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtils.layout(mContext,
                "wallet_base_update_layout_dialog_base"));
        rightTitleView = (TextView) findViewById(ResUtils.id(mContext, "dialog_right_title"));
        leftTitleView = (TextView) findViewById(ResUtils.id(mContext, "dialog_title"));
        networkTypeTipsView = (TextView) findViewById(ResUtils.id(mContext, "network_type_tips"));
        contentView = (TextView) findViewById(ResUtils.id(mContext, "content_view"));
        positiveButton = (Button) findViewById(ResUtils.id(mContext, "positive_btn"));
        negativeButton = (Button) findViewById(ResUtils.id(mContext, "negative_btn"));
        buttonLayout = (LinearLayout) findViewById(ResUtils.id(mContext, "dialog_button_layout"));
        positiveButton.setOnClickListener(clickListener);
        negativeButton.setOnClickListener(clickListener);
        // Neither a tap outside nor the back key closes the dialog, so it goes away only through a
        // button listener or a dismiss call from code.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        LogUtil.d(TAG, "dialog. onCreate. savedInstanceState = " + bundle);
        super.onCreate(bundle);
    }

    public void setContentText(String text) {
        contentView.setText(text);
    }

    public void setLeftTitleText(String text) {
        if (leftTitleView != null) {
            leftTitleView.setText(text);
        }
    }

    /**
     * Takes the label as a string resource id; a null listener falls back to the default one.
     */
    public void setNegativeBtn(int textId, View.OnClickListener clickListener) {
        if (negativeButton != null) {
            negativeButton.setText(textId);
            negativeButton.setOnClickListener(clickListener != null ? clickListener : this.clickListener);
        }
    }

    public void setNegativeBtn(View.OnClickListener clickListener) {
        if (negativeButton != null) {
            negativeButton.setOnClickListener(clickListener != null ? clickListener : this.clickListener);
        }
    }

    /**
     * An empty or null text leaves the button's current label in place, while the listener is
     * still replaced.
     */
    public void setNegativeBtn(String text, View.OnClickListener clickListener) {
        if (negativeButton != null) {
            clickListener = clickListener != null ? clickListener : this.clickListener;
            if (!TextUtils.isEmpty(text)) {
                negativeButton.setText(text);
            }
            negativeButton.setOnClickListener(clickListener);
        }
    }

    /**
     * Sets the label without touching the listener; unlike the two-argument String setter, an
     * empty text clears the label.
     */
    public void setNegativeBtnText(String text) {
        if (negativeButton != null) {
            negativeButton.setText(text);
        }
    }

    public void setNetworkTypeText(String text) {
        if (networkTypeTipsView != null) {
            networkTypeTipsView.setText(text);
        }
    }

    /**
     * Takes one of View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setNetworkTyptViewVisibility(int visibility) {
        if (networkTypeTipsView != null) {
            networkTypeTipsView.setVisibility(visibility);
        }
    }

    public void setOnclickListener(DialogInterface.OnClickListener listener) {
    }

    /**
     * Label comes from the resource id; the caller's listener is used, or the default one when it
     * is null.
     */
    public void setPositiveBtn(int textId, View.OnClickListener listener) {
        if (positiveButton != null) {
            positiveButton.setText(textId);
            positiveButton.setOnClickListener(listener != null ? listener : clickListener);
        }
    }

    public void setPositiveBtn(View.OnClickListener listener) {
        if (positiveButton != null) {
            positiveButton.setOnClickListener(listener != null ? listener : clickListener);
        }
    }

    /**
     * Example: ("", null) keeps the old label and puts the default listener back on the positive
     * button.
     */
    public void setPositiveBtn(String text, View.OnClickListener listener) {
        if (positiveButton != null) {
            listener = listener != null ? listener : clickListener;
            if (!TextUtils.isEmpty(text)) {
                positiveButton.setText(text);
            }
            positiveButton.setOnClickListener(listener);
        }
    }

    public void setPositiveBtnText(String text) {
        if (positiveButton != null) {
            positiveButton.setText(text);
        }
    }

    public void setRightTitleText(String text) {
        if (rightTitleView != null) {
            rightTitleView.setText(text);
        }
    }

}
