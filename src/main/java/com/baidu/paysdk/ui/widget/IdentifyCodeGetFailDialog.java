/*
 * Shows a prompt dialog after an SMS code request fails. onCreate sets the title and tip text,
 * then reveals a spare text view and fills it with a service-number string. In that string, the
 * tail from index 16 onward is colored and can be tapped, and a tap opens the dialer with that
 * tail as a tel: number. The content view, content text view and context all come from the
 * PromptTipDialog base, so its onCreate must run first.
 */
package com.baidu.paysdk.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.baidu.wallet.base.widget.PromptTipDialog;
import com.baidu.wallet.core.utils.ResUtils;

public class IdentifyCodeGetFailDialog extends PromptTipDialog {

    private TextView baiduServicePhoneNumView;

    public IdentifyCodeGetFailDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This lookup relies on mContentView, which is read only after super.onCreate has run.
        baiduServicePhoneNumView = (TextView) mContentView.findViewById(ResUtils.id(mContext, "ebpay_dialog_spare1"));
        baiduServicePhoneNumView.setVisibility(View.VISIBLE);

        setTitleMessage(ResUtils.getString(mContext, "ebpay_get_sms_error"));
        String tips = ResUtils.getString(mContext, "ebpay_operation_tip");
        mContentTextView.setText(tips);
        tips = ResUtils.getString(mContext, "ebpay_operation_tip_baidu_service_phonenum");
        setBaiduPhoneNumText(tips);
    }

    public void setBaiduPhoneNumText(final String tips) {
        SpannableStringBuilder builder = new SpannableStringBuilder(tips);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
        // Index 16 is fixed: characters 0 to 15 stay plain and the rest is styled. For example, a
        // 27-character string styles indices 16 to 26. A string shorter than 16 characters makes
        // setSpan throw, because the start would pass the end.
        builder.setSpan(blueSpan, 16, tips.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ClickableSpan clickSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                if (tips != null && tips.length() > 0) {
                    // The same substring(16) as the spans is used here, so the dialed number is
                    // exactly the styled text. ACTION_DIAL only opens the dialer; it does not
                    // place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tips.substring(16, tips.length())));
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overrides the default link look: the color comes from a resource and there is no
                // underline.
                ds.setColor(ResUtils.getColor(mContext, "ebpay_text_link_nomal"));
                ds.setUnderlineText(false);
            }

        };
        builder.setSpan(clickSpan, 16, tips.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        baiduServicePhoneNumView.setText(builder);
        // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpan, so
        // onClick would never run.
        baiduServicePhoneNumView.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
