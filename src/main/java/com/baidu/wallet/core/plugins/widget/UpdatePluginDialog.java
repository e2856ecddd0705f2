/*
 * A non-cancelable upgrade prompt holding two titles, a network type tip line, body text and a
 * positive and a negative button. The one-argument constructor applies the named prompt theme and
 * builds the views. Until a setter replaces it, each button carries a default listener built from
 * this dialog. The listener-taking setters share one rule: a null listener means the default one.
 * Those that also take a String apply the label only when it is not empty.
 */
package com.baidu.wallet.core.plugins.widget;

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
     * Field initializers run right after the Dialog super constructor and before the constructor
     * body, so this listener already exists when initViews attaches it to both buttons.
     */
    private View.OnClickListener clickListener = new DefaultClickListener(this);

    public UpdatePluginDialog(Context context) {
        super(context, ResUtils.style(context, "EbpayPromptDialog"));

        this.mContext = context;
        initViews();
    }

    /**
     * This constructor does not inflate the layout, so all view fields stay null and the setters
     * guarded by null checks have no effect.
     */
    public UpdatePluginDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    private void initViews() {
        // It must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtils.layout(this.mContext,
                "wallet_base_update_layout_dialog_base"));
        // Each view is found by its resource name in the layout just inflated; the title, tip and
        // button setters below check these fields for null before using them.
        this.rightTitleView = ((TextView) findViewById(ResUtils.id(this.mContext, "dialog_right_title")));
        this.leftTitleView = ((TextView) findViewById(ResUtils.id(this.mContext, "dialog_title")));
        this.networkTypeTipsView = ((TextView) findViewById(ResUtils.id(this.mContext, "network_type_tips")));
        this.contentView = ((TextView) findViewById(ResUtils.id(this.mContext, "content_view")));
        this.positiveButton = ((Button) findViewById(ResUtils.id(this.mContext, "positive_btn")));
        this.negativeButton = ((Button) findViewById(ResUtils.id(this.mContext, "negative_btn")));
        this.buttonLayout = ((LinearLayout) findViewById(ResUtils.id(this.mContext, "dialog_button_layout")));
        this.positiveButton.setOnClickListener(this.clickListener);
        this.negativeButton.setOnClickListener(this.clickListener);
        // Only button listeners or a dismiss call from code can close the dialog; outside taps and
        // the back key are ignored.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logs the saved state bundle, which is null on a first creation.
        LogUtil.d(TAG, "dialog. onCreate. savedInstanceState = " + savedInstanceState);

        super.onCreate(savedInstanceState);
    }

    public void setContentText(String text) {
        this.contentView.setText(text);
    }

    public void setLeftTitleText(String text) {
        if (null != this.leftTitleView) {
            this.leftTitleView.setText(text);
        }
    }

    /**
     * The label comes from a string resource id; the caller's listener is used if given, otherwise
     * the default listener is set.
     */
    public void setNegativeBtn(int textResId, View.OnClickListener listener) {
        if (null != this.negativeButton) {
            this.negativeButton.setText(textResId);

            View.OnClickListener buttonListener = this.clickListener;
            if (listener != null) {
                buttonListener = listener;
            }
            this.negativeButton.setOnClickListener(buttonListener);
        }
    }

    /**
     * Replaces only the listener and leaves the label as it is; passing null restores the default
     * listener.
     */
    public void setNegativeBtn(View.OnClickListener listener) {
        if (null != this.negativeButton) {
            View.OnClickListener buttonListener = this.clickListener;
            if (listener != null) {
                buttonListener = listener;
            }
            this.negativeButton.setOnClickListener(buttonListener);
        }
    }

    /**
     * The label changes only for non-empty text, while the listener is replaced in every case; for
     * example, ("", null) keeps the label and restores the default listener.
     */
    public void setNegativeBtn(String text, View.OnClickListener listener) {
        if (null != this.negativeButton) {
            View.OnClickListener buttonListener = this.clickListener;
            if (listener != null) {
                buttonListener = listener;
            }

            if ((!TextUtils.isEmpty(text))) {
                this.negativeButton.setText(text);
            }

            this.negativeButton.setOnClickListener(buttonListener);
        }
    }

    /**
     * Unlike the String setter above, this writes the text unconditionally, so an empty string
     * blanks the label.
     */
    public void setNegativeBtnText(String text) {
        if (null != this.negativeButton) {
            this.negativeButton.setText(text);
        }
    }

    public void setNetworkTypeText(String text) {
        if (null != this.networkTypeTipsView) {
            this.networkTypeTipsView.setText(text);
        }
    }

    /**
     * Expects a View visibility constant, such as View.GONE to hide the tip line.
     */
    public void setNetworkTyptViewVisibility(int visibility) {
        if (null != this.networkTypeTipsView) {
            this.networkTypeTipsView.setVisibility(visibility);
        }
    }

    public void setOnclickListener(DialogInterface.OnClickListener listener) {
    }

    public void setPositiveBtn(int textResId, View.OnClickListener listener) {
        if (null != this.positiveButton) {
            this.positiveButton.setText(textResId);

            View.OnClickListener buttonListener = this.clickListener;
            if (listener != null) {
                buttonListener = listener;
            }
            this.positiveButton.setOnClickListener(buttonListener);
        }
    }

    public void setPositiveBtn(View.OnClickListener listener) {
        if (null != this.positiveButton) {
            View.OnClickListener buttonListener = this.clickListener;
            if (listener != null) {
                buttonListener = listener;
            }
            this.positiveButton.setOnClickListener(buttonListener);
        }
    }

    /**
     * Example: ("Update", null) relabels the button and gives it the default listener, while
     * (null, l) keeps the label and installs l.
     */
    public void setPositiveBtn(String text, View.OnClickListener listener) {
        if (null != this.positiveButton) {
            View.OnClickListener buttonListener = this.clickListener;
            if (listener != null) {
                buttonListener = listener;
            }

            if ((!TextUtils.isEmpty(text))) {
                this.positiveButton.setText(text);
            }

            this.positiveButton.setOnClickListener(buttonListener);
        }
    }

    public void setPositiveBtnText(String text) {
        if (null != this.positiveButton) {
            this.positiveButton.setText(text);
        }
    }

    public void setRightTitleText(String text) {
        if (null != this.rightTitleView) {
            this.rightTitleView.setText(text);
        }
    }

}
