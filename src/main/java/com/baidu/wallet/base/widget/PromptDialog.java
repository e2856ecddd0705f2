/*
 * A message dialog with up to two buttons, using a layout and style looked up by name through
 * ResUtils. The views are found once in the constructor. Setting a button gives it text and a
 * click listener and makes it visible.
 */
package com.baidu.wallet.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.wallet.core.utils.ResUtils;

/**
 * 提示框：一段消息，左右两个按钮（设置了才显示）。
 */
public class PromptDialog extends Dialog {

    private final TextView mMessage;
    private final Button mNegativeBtn;
    private final Button mPositiveBtn;

    public PromptDialog(Context context) {
        super(context, ResUtils.style(context, "EbpayPromptDialog"));
        setContentView(ResUtils.layout(context, "wallet_base_layout_prompt_dialog"));
        mMessage = (TextView) findViewById(ResUtils.id(context, "content_view"));
        mNegativeBtn = (Button) findViewById(ResUtils.id(context, "negative_btn"));
        mPositiveBtn = (Button) findViewById(ResUtils.id(context, "positive_btn"));
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }

    public void setNegativeBtn(int textId, View.OnClickListener listener) {
        setButton(mNegativeBtn, textId, listener);
    }

    public void setPositiveBtn(int textId, View.OnClickListener listener) {
        setButton(mPositiveBtn, textId, listener);
    }

    /**
     * Visibility is set only here, so a button never set keeps the visibility its layout gives it.
     * Clicks don't dismiss the dialog unless the listener does so.
     */
    private static void setButton(Button button, int textId, View.OnClickListener listener) {
        button.setText(textId);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
