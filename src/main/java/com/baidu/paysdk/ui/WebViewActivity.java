/*
 * Builds the page address from the launching intent's extras and loads it in a WebView with
 * JavaScript enabled; the back control just finishes the activity.
 */
package com.baidu.paysdk.ui;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.wallet.core.BaseActivity;
import com.baidu.wallet.core.utils.ResUtils;

/**
 * Shows the page of extra "jump_url", titled by the string resource named by "webview_title".
 * "bank_type", "channel_discount_params" and "extra_param" go to the page as query parameters.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {

    private static final String[] PAGE_PARAMS = {"bank_type", "channel_discount_params", "extra_param"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.layout(this, "ebpay_layout_webview"));
        Bundle extras = getIntent().getExtras();

        // The extra holds a resource name, not display text; an empty one keeps the layout's
        // default title.
        String title = extras.getString("webview_title");
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(ResUtils.id(this, "ebpay_title_text"))).setText(ResUtils.string(this, title));
        }
        findViewById(ResUtils.id(this, "title_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Uri.Builder builder = Uri.parse(extras.getString("jump_url")).buildUpon();
        for (String key : PAGE_PARAMS) {
            // Empty or missing values are skipped. Others are appended after any query already in
            // jump_url, so bank_type b turns x?a=1 into x?a=1&bank_type=b.
            if (!TextUtils.isEmpty(extras.getString(key))) {
                builder.appendQueryParameter(key, extras.getString(key));
            }
        }

        WebView mWebView = (WebView) findViewById(ResUtils.id(this, "cust_webview"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(builder.toString());
    }
}
