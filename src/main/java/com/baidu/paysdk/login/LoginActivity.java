/*
 * Hosts the passport login and registration pages in a WebView and turns a completed login into a
 * stored session. buildUrl produces the login (type 0) or registration (type 1) address, with a
 * redirect target passed in "u". onPageStarted inspects each navigation. When the redirect page is
 * reached, it reads the BDUSS cookie, stores it encrypted in the "cookie" preferences that
 * Login.isLogin reads, syncs the account manager, notifies the static listener and finishes. The
 * title-bar button switches between the two pages, with its tag recording the page shown. Back
 * actions report onFail(-1) once there is no history left.
 */
package com.baidu.paysdk.login;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.android.pay.SafePay;
import com.baidu.paysdk.storage.PayDataCache;
import com.baidu.wallet.api.ILoginBackListener;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.core.BaseActivity;
import com.baidu.wallet.core.DebugConfig;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.LogUtil;
import com.baidu.wallet.core.utils.ResUtils;

@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "LoginActivity";
    private final static String TITLE_TEXT = "ebpay_account_login";
    private TextView mTitle;
    private String KEY_PASSPORT_REG = "reg";
    private String KEY_PASSPORT_LOGIN = "login";
    private Button mLoginOrReg;
    // Written by every buildUrl call and saved in onSaveInstanceState, so a recreated activity
    // reopens the page last built.
    private int mType = 0; // 0-login, 1-reg
    // Set by Login.login before launch; being static, it holds the most recently supplied listener
    // even after this activity ends.
    public static ILoginBackListener litenter;
    WebView mWebView;
    private SafePay mSafePay;
    // mLoginUrl and mRegUrl are built on the first toggle to that page and reused afterwards.
    private String mLoginUrl;
    private String mRegUrl;

    private class CustWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.d("onProgressChanged");
            // The default wallet title is used only when the page has none; non-empty titles
            // arrive through onReceivedTitle.
            if (TextUtils.isEmpty(view.getTitle())) {
                mTitle.setText(ResUtils.string(LoginActivity.this,
                        "ebpay_bd_wallet"));
            }
            GlobalUtils.safeDismissDialog(LoginActivity.this, 0);
            LogUtil.d(TAG, "onPageFinished():" + url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            LogUtil.d("onReceivedSslError");
            GlobalUtils.safeDismissDialog(LoginActivity.this, 0);
            // Cancelling refuses the page that has the certificate error, so that load stops; the
            // dialog is closed first so it is not left showing.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Two builders are needed because appendPath changes the builder it is called on;
            // sharing one would yield host/login/reg for the second URL.
            Uri.Builder builder = Uri.parse(
                    DebugConfig.getInstance(LoginActivity.this).getWalletPassportHost())
                    .buildUpon();
            Uri.Builder builder1 = Uri.parse(
                    DebugConfig.getInstance(LoginActivity.this).getWalletPassportHost())
                    .buildUpon();
            String loginUrl = builder.appendPath(KEY_PASSPORT_LOGIN).toString();
            String regUrl = builder1.appendPath(KEY_PASSPORT_REG).toString();

            // The button names the other page: on host/login?... it offers registration, on
            // host/reg?... it offers login, and it is hidden on any other page.
            if (url.startsWith(loginUrl)) {
                mLoginOrReg.setVisibility(View.VISIBLE);
                mLoginOrReg.setText(ResUtils.string(LoginActivity.this, "ebpay_reg"));
            } else if (url.startsWith(regUrl)) {
                mLoginOrReg.setVisibility(View.VISIBLE);
                mLoginOrReg
                        .setText(ResUtils.string(LoginActivity.this, "ebpay_login"));
            } else {
                mLoginOrReg.setVisibility(View.GONE);
            }

            // The passport redirects to this address after login; pick up the BDUSS cookie there
            Uri pageUri = Uri.parse(url);
            // This scheme and host match the "u" redirect target set in buildUrl, which the
            // passport loads after a successful login.
            if ("http".equalsIgnoreCase(pageUri.getScheme())
                    && "www.baidu.com".equalsIgnoreCase(pageUri.getHost())) {
                CookieManager cookieManager = CookieManager.getInstance();
                String cookie = cookieManager.getCookie(url);
                if (!TextUtils.isEmpty(cookie)) {
                    // The cookie string has the form "a=1; BDUSS=abc; b=2". Each piece is trimmed
                    // only for the prefix test, and the value is taken after the first "BDUSS=",
                    // so " BDUSS=abc" gives "abc".
                    for (String combo : cookie.split(";")) {
                        if (!TextUtils.isEmpty(combo) && combo.trim().startsWith("BDUSS=")) {
                            String mBduss = combo.substring(combo.indexOf("BDUSS=") + "BDUSS=".length());

                            SharedPreferences token_cut = getSharedPreferences("cookie", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = token_cut.edit();
                            // Stored encrypted under the key that Login.isLogin reads back and
                            // decrypts.
                            editor.putString("bduss_cookie", mSafePay.localEncrypt(mBduss));
                            editor.commit();

                            PayDataCache.getInstance().setIsOwnLogin(true);

                            // Lets a caller that started this activity for a result see success.
                            LoginActivity.this.setResult(RESULT_OK);

                            // Both branches sync the account manager with a type-0 user; only the
                            // listener branch also reports the token, trimmed.
                            if (litenter != null) {
                                AccountManager.User mUser = AccountManager.getInstance(LoginActivity.this).new User(0, mBduss);
                                if (mUser != null) {
                                    AccountManager.getInstance(LoginActivity.this, mUser).sync(mUser);
                                }
                                litenter.onSuccess(0, mBduss.trim());
                            } else {

                                AccountManager.User mUser = AccountManager.getInstance(LoginActivity.this).new User(0, mBduss);
                                if (mUser != null) {
                                    AccountManager.getInstance(LoginActivity.this, mUser).sync(mUser);
                                }
                            }

                            LoginActivity.this.finish();

                        }
                    }
                }
            }
            // The base handler still runs for every page, including the redirect page.
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isOverideUrl = false;

            // An sms: link goes to the messaging app as smsto: with the same target, for example
            // "sms:123" becomes "smsto:123". Returning true keeps the WebView from loading it, and
            // a missing messaging app is only logged. Every other URL loads in the WebView.
            if (!TextUtils.isEmpty(url) && url.startsWith("sms:")) {
                String tmpUrl = url.replace("sms:", "");
                Uri sendLink = Uri.parse("smsto:" + tmpUrl);
                Intent it = new Intent(Intent.ACTION_SENDTO, sendLink);
                try {
                    startActivity(it);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                isOverideUrl = true;
            }
            return isOverideUrl;
        }

    }

    private class CustWebChromeClient extends WebChromeClient {
        private static final int MAX_PROCESS = 60;

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Empty titles leave the current title text in place.
            if (!TextUtils.isEmpty(title)) {
                mTitle.setText(title);
            }
        }

    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {

            // Downloads are handed to another app through ACTION_VIEW instead of being fetched by
            // the WebView.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            LoginActivity.this.startActivity(intent);
        }
    }

    // Also records type in mType, so switching pages through onClick changes what is saved on
    // recreation. For a host H and type 0, the result is
    // H/login?tpl=bp&adapter=3&u=...&smsLoginLink=1, with the "u" value URL-encoded by the
    // builder. Any type other than 0 or 1 adds no path segment.
    private String buildUrl(int type) {
        mType = type;
        Uri.Builder builder = Uri.parse(
                DebugConfig.getInstance(this).getWalletPassportHost()).buildUpon();

        if (type == 0) {
            builder.appendPath(KEY_PASSPORT_LOGIN);
        } else if (type == 1) {
            builder.appendPath(KEY_PASSPORT_REG);
        }
        builder.appendQueryParameter("tpl", "bp");
        builder.appendQueryParameter("adapter", "3");
        builder.appendQueryParameter("u", "http://www.baidu.com");
        builder.appendQueryParameter("smsLoginLink", "1");
        return builder.toString();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back events are consumed on both press and release, but only the press acts. It goes
        // back in the WebView history first, and only when there is no history does it report
        // failure and close.
        boolean ret = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    if (litenter != null) {
                        litenter.onFail(-1, null);
                    }
                    this.finish();
                }
            }
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        if (v == mLoginOrReg) {
            // The tag holds the page currently shown, starting from mType in onCreate; it is
            // flipped before the other page loads.
            Integer type = (Integer) v.getTag();
            if (type.intValue() == 0) { // 0, login
                v.setTag(1);
                if (TextUtils.isEmpty(mRegUrl)) {
                    mRegUrl = buildUrl(1);
                }
                mWebView.loadUrl(mRegUrl);

            } else if (type.intValue() == 1) { // 1, reg
                v.setTag(0);
                if (TextUtils.isEmpty(mLoginUrl)) {
                    mLoginUrl = buildUrl(0);
                }
                mWebView.loadUrl(mLoginUrl);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("LoginActivity onCreate()");
        if (savedInstanceState != null) {
            // Restores the page type so the same login or registration page loads again.
            mType = savedInstanceState.getInt("type");
        }

        mSafePay = SafePay.getInstance();

        setContentView(ResUtils.layout(this, "ebpay_layout_login"));
        findViewById(ResUtils.id(this, "title_back")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (litenter != null) {
                            litenter.onFail(-1, null);
                        }
                        finish();
                    }
                });

        mLoginOrReg = (Button) findViewById(ResUtils.id(this, "btn_Login_or_reg"));
        // This text is replaced by onPageStarted once a recognised page starts loading.
        mLoginOrReg.setText(ResUtils.string(this, "ebpay_reg"));

        mTitle = (TextView) this.findViewById(ResUtils.id(this, "ebpay_title_text"));
        mTitle.setText(ResUtils.string(this, TITLE_TEXT));
        mDialogMsg = getResources().getString(
                ResUtils.string(this, "wallet_base_loading"));

        mLoginOrReg.setTag(mType);
        mLoginOrReg.setOnClickListener(this);
        // Stays hidden until onPageStarted recognises a login or registration page.
        mLoginOrReg.setVisibility(View.GONE);

        findViewById(ResUtils.id(LoginActivity.this, "title_bar_right_img")).setVisibility(View.GONE);

        mWebView = (WebView) findViewById(ResUtils.id(this, "cust_webview"));
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setWebViewClient(new CustWebViewClient());
        mWebView.setWebChromeClient(new CustWebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // With false, only the in-memory cache is cleared and disk cache files are kept.
        mWebView.clearCache(false);
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());

        // Uses mType, so a restored registration session reopens the registration page.
        mWebView.loadUrl(buildUrl(mType));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes the interface that older system WebViews register under this name, so page
            // scripts cannot call it; removeJavascriptInterface exists only from API 11.
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore at the top of onCreate.
        outState.putInt("type", mType);
    }

}
