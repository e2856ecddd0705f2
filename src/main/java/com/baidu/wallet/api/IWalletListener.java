/*
 * Host-side callbacks the wallet uses to read the login state, start a login, report login changes
 * and errors, and open a page by URL.
 */
package com.baidu.wallet.api;

import android.content.Context;

import java.util.Map;

/**
 * 宿主实现的钱包监听接口，提供登录状态与页面跳转
 */
public interface IWalletListener {
    public Map getLoginData();

    public String getLoginToken();

    public int getLoginType();

    public void handlerWalletError(int errorCode);

    public boolean isLogin();

    public void login(ILoginBackListener listener);

    public void onLoginChanaged(Context context, Map data);

    public void startPage(String url);
}
