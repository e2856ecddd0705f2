/*
 * A titled tip dialog built from a named layout, whose positive button dismisses it. mContentView
 * and mContentTextView are protected so subclasses can fill the body and reach other views. The
 * title is set through setTitleMessage.
 */
package com.baidu.wallet.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.wallet.core.utils.ResUtils;

/**
 * 带标题的提示框：标题、正文、一行备用文字（ebpay_dialog_spare1，默认隐藏）和“确定”按钮。
 */
public class PromptTipDialog extends Dialog {

    protected Context mContext;
    protected View mContentView;
    protected TextView mContentTextView;
    private final TextView mTitleView;

    public PromptTipDialog(Context context) {
        super(context, ResUtils.style(context, "EbpayPromptDialog"));
        mContext = context;
        mContentView = LayoutInflater.from(context).inflate(
                ResUtils.layout(context, "wallet_base_layout_prompt_tip_dialog"), null);
        setContentView(mContentView);
        mTitleView = (TextView) mContentView.findViewById(ResUtils.id(context, "dialog_title"));
        mContentTextView = (TextView) mContentView.findViewById(ResUtils.id(context, "content_view"));
        // The button's only action is dismiss; no result is reported to the caller.
        mContentView.findViewById(ResUtils.id(context, "positive_btn")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
    }

    public void setTitleMessage(String title) {
        mTitleView.setText(title);
    }
}
