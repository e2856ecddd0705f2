/*
 * Same relay as PassNormalizeNotifier, but registered by the no-argument initWallet. It passes
 * each PassUtil login change to the wallet's listener, if one is present, and onNormalize always
 * returns false.
 */
package com.baidu.wallet.api;

import android.content.Context;

import com.baidu.wallet.core.utils.LogUtil;
import com.baidu.wallet.core.utils.PassUtil;

import java.util.Map;

class PassNormalizeRelay implements PassUtil.IPassNormalize {

    final BaiduWallet wallet;

    PassNormalizeRelay(BaiduWallet wallet) {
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
