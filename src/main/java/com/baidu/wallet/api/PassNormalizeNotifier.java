/*
 * Forwards PassUtil login-change notifications to the wallet's current listener through
 * onLoginChanaged, reading the listener at callback time. It is registered by
 * initWallet(IWalletListener) and onNormalize always returns false.
 */
package com.baidu.wallet.api;

import android.content.Context;

import com.baidu.wallet.core.utils.LogUtil;
import com.baidu.wallet.core.utils.PassUtil;

import java.util.Map;

class PassNormalizeNotifier implements PassUtil.IPassNormalize {

    final BaiduWallet wallet;

    PassNormalizeNotifier(BaiduWallet wallet) {
        this.wallet = wallet;
    }

    @Override
    public boolean onNormalize(Context ctx, int what, Map params) {
        LogUtil.logd("onNormalize ");
        if (this.wallet.walletListener != null) {
            this.wallet.walletListener.onLoginChanaged(ctx, params);
        }
        return false;
    }

}
