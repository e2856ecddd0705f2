/*
 * Login callback for the Baizhuanfen entry. On success it stores the returned credential under its
 * type and asks the owning navigator to open the Baizhuanfen screen. On failure it only shows a
 * login-failed toast and opens nothing.
 */
package com.baidu.wallet;

import android.content.Context;

import com.baidu.wallet.api.ILoginBackListener;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;

class BaizhuanfenLoginListener implements ILoginBackListener {

    final WalletNavigator owner;
    final Context context;

    BaizhuanfenLoginListener(WalletNavigator owner, Context context) {
        this.owner = owner;
        this.context = context;
    }
    
    @Override
    public void onSuccess(int type, String ret) {
        // The credential is saved before the screen opens, so the launch happens with the new
        // login already stored.
        AccountManager.getInstance(context).saveBdussOrToken(type, ret);
        owner.openBaizhuanfen(context);
    }
    @Override
    public void onFail(int errCode, String msg) {
        GlobalUtils.toast(context,ResUtils.getString(context, "wallet_base_login_fail"));
    }
    
}
