/*
 * Holds an intent that is already built and starts it only once login succeeds, with the wallet's
 * transition animation. A failed login is ignored silently, so the intent is simply dropped.
 */
package com.baidu.wallet;

import android.content.Context;
import android.content.Intent;

import com.baidu.wallet.api.ILoginBackListener;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.core.utils.BaiduWalletUtils;

class LaunchAfterLoginListener implements ILoginBackListener {

    final WalletNavigator owner;
    final Context context;
    final Intent intent;

    LaunchAfterLoginListener(WalletNavigator owner, Context context, Intent intent) {
        this.owner = owner;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onSuccess(int code, String bduss) {
        // Unlike the other login listeners, this stores the returned value through saveBduss and
        // ignores the code argument.
        AccountManager.getInstance(context).saveBduss(bduss);
        context.startActivity(intent);
        BaiduWalletUtils.startActivityAnim(context);
    }

    @Override
    public void onFail(int errCode, String msg) {
    }

}
