/*
 * Adapts the wallet SDK's IWalletListener callbacks to a login kept in local preferences. The
 * session is an encrypted BDUSS value in the "cookie" preferences file, written by LoginActivity.
 * isLogin() decrypts it into mUser, and getLoginToken, getLoginType and onLoginChanaged read mUser
 * afterwards, so they report no user until isLogin has found a cookie. login() wipes the stored
 * session and launches LoginActivity, passing the caller's listener through a static field; error
 * code 5003 wipes the session as well.
 */
package com.baidu.paysdk.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.WebView;

import com.baidu.android.pay.SafePay;
import com.baidu.paysdk.storage.PayDataCache;
import com.baidu.paysdk.ui.WebViewActivity;
import com.baidu.wallet.api.ILoginBackListener;
import com.baidu.wallet.api.IWalletListener;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.LogUtil;

import java.util.Map;

public class Login implements IWalletListener {

    Context mContext;

    private WebView weiView;

    private AccountManager.User mUser = null;

    private SafePay mSafePay;

    public Login(Context context) {
        this.mContext = context;
        mSafePay = SafePay.getInstance();
    }

    @Override
    public Map getLoginData() {
        // Returns whatever onLoginChanaged last committed to the "login" file, including its empty
        // uid and user name values.
        SharedPreferences tokenShared = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        return tokenShared.getAll();
    }

    @Override
    public String getLoginToken() {
        // Empty string rather than null when isLogin has not built a user.
        return mUser != null ? mUser.tokenValue : "";
    }

    @Override
    public int getLoginType() {
        // -1 means no user; a user built by isLogin always has type 0.
        return mUser != null ? mUser.userType : -1;
    }

    public WebView getWeiView() {
        return weiView;
    }

    @Override
    public void handlerWalletError(int code) {
        LogUtil.logd("handlerWalletError=" + code);
        LogUtil.traces();

        // Only code 5003 ends the session: the account manager logs out and the cookie file is
        // emptied, so the next isLogin returns false.
        if (code == 5003) {
            AccountManager.getInstance(mContext).logout();
            mContext.getSharedPreferences("cookie", Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    @Override
    public boolean isLogin() {

        SharedPreferences tokenShared = mContext.getSharedPreferences("cookie", Context.MODE_PRIVATE);
        String cookie = tokenShared.getString("bduss_cookie", "");
        // Every call rebuilds mUser from storage, so once the cookie file has been cleared mUser
        // goes back to null here instead of keeping the old user.
        if (!TextUtils.isEmpty(cookie)) {
            String bduss = this.mSafePay.localDecrypt(cookie);
            mUser = AccountManager.getInstance(mContext).new User(0, bduss);
            PayDataCache.getInstance().setIsOwnLogin(true);
        } else {
            mUser = null;
        }

        return mUser != null;
    }

    @Override
    public void login(ILoginBackListener litenter) {

        // The previous session is cleared before the page opens, so an abandoned login leaves the
        // user logged out.
        AccountManager.getInstance(mContext).logout();
        mContext.getSharedPreferences("cookie", Context.MODE_PRIVATE).edit().clear().commit();

        // A static field is used because the listener cannot travel in the Intent; LoginActivity
        // reports onSuccess or onFail to it.
        LoginActivity.litenter = litenter;

        Intent intent = new Intent(mContext, LoginActivity.class);
        // NEW_TASK is required when mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void onLoginChanaged(Context context, Map data) {
        // Nothing is written unless isLogin has already built a user.
        if (mUser == null) {
            return;
        }

        SharedPreferences tokenShared = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tokenShared.edit();
        editor.putString("pass_uid", "");
        editor.putString("pass_user_name", "");
        editor.putString("pass_bduss", mUser.tokenValue);
        editor.putString("loginType", String.valueOf(mUser.userType));
        editor.commit();
    }

    public void setWeiView(WebView weiView) {
        this.weiView = weiView;
    }

    @Override
    public void startPage(String url) {
        LogUtil.d("Demo. startPage. url = " + url);
        GlobalUtils.toast(mContext, url);
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("jump_url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
