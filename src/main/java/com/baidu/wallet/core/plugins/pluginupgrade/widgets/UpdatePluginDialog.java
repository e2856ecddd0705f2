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

/**
 * Upgrade prompt that cannot be cancelled. It holds two titles, a network tip, content text and
 * two buttons.
 */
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
    private View.OnClickListener clickListener;

    /**
     * Only this constructor inflates the layout. With the themed constructor every view stays
     * null, so setters return without effect and setContentText throws.
     */
    public UpdatePluginDialog(Context context) {
        super(context, ResUtils.style(context, "EbpayPromptDialog"));
        // Has to be assigned before initViews, which attaches it to both buttons. Otherwise the
        // buttons would get a null listener.
        this.clickListener = new DefaultClickListener(this);
        this.mContext = context;
        initViews();
    }

    public UpdatePluginDialog(Context context, int i) {
        super(context, i);
        this.clickListener = new DefaultClickListener(this);
        this.mContext = context;
    }

    private void initViews() {
        // Must come before setContentView, because the platform rejects window features requested
        // after content is set.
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
        // Neither the back key nor an outside touch closes the dialog, so only a button handler
        // can dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        LogUtil.d(TAG, (new StringBuilder()).append("dialog. onCreate. savedInstanceState = ").append(bundle).toString());
        super.onCreate(bundle);
    }

    /**
     * No null check here, so this requires the one-argument constructor.
     */
    public void setContentText(String str) {
        contentView.setText(str);
    }

    public void setLeftTitleText(String str) {
        if (leftTitleView != null) {
            leftTitleView.setText(str);
        }
    }

    /**
     * A null listener restores the default listener instead of removing the click handler.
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
     * Null or empty text keeps the current label. The listener is replaced either way.
     */
    public void setNegativeBtn(String str, View.OnClickListener clickListener) {
        if (negativeButton != null) {
            clickListener = clickListener != null ? clickListener : this.clickListener;
            if (!TextUtils.isEmpty(str)) {
                negativeButton.setText(str);
            }
            negativeButton.setOnClickListener(clickListener);
        }
    }

    /**
     * Unlike setNegativeBtn(String, ...), empty text is applied and blanks the label.
     */
    public void setNegativeBtnText(String str) {
        if (negativeButton != null) {
            negativeButton.setText(str);
        }
    }

    public void setNetworkTypeText(String str) {
        if (networkTypeTipsView != null) {
            networkTypeTipsView.setText(str);
        }
    }

    public void setNetworkTyptViewVisibility(int i) {
        if (networkTypeTipsView != null) {
            networkTypeTipsView.setVisibility(i);
        }
    }

    public void setOnclickListener(DialogInterface.OnClickListener onclicklistener) {
    }

    public void setPositiveBtn(int i, android.view.View.OnClickListener onclicklistener) {
        if (positiveButton != null) {
            positiveButton.setText(i);
            positiveButton.setOnClickListener(onclicklistener != null ? onclicklistener : clickListener);
        }
    }

    public void setPositiveBtn(android.view.View.OnClickListener onclicklistener) {
        if (positiveButton != null) {
            positiveButton.setOnClickListener(onclicklistener != null ? onclicklistener : clickListener);
        }
    }

    /**
     * Same rules as the negative button: empty text keeps the label, and a null listener falls
     * back to the default.
     */
    public void setPositiveBtn(String s1, android.view.View.OnClickListener onclicklistener) {
        if (positiveButton != null) {
            onclicklistener = onclicklistener != null ? onclicklistener : clickListener;
            if (!TextUtils.isEmpty(s1)) {
                positiveButton.setText(s1);
            }
            positiveButton.setOnClickListener(onclicklistener);
        }
    }

    public void setPositiveBtnText(String str) {
        if (positiveButton != null) {
            positiveButton.setText(str);
        }
    }

    public void setRightTitleText(String str) {
        if (rightTitleView != null) {
            rightTitleView.setText(str);
        }
    }

}
