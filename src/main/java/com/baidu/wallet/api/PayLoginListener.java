/*
 * Resumes a payment that BaiduWallet.doPay deferred because the user was not logged in. On
 * failure, the pay callback, if present, receives result -5 with an empty message. On success,
 * payment runs through the wallet's shared BaiduPay, which is created here if still null.
 */
package com.baidu.wallet.api;

import android.app.Activity;

import com.baidu.android.pay.PayCallBack;
import com.baidu.paysdk.api.BaiduPay;
import com.baidu.wallet.core.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

class PayLoginListener implements ILoginBackListener {

    final BaiduWallet wallet;

    final Activity activity;
    final String orderInfo;
    final PayCallBack payCallBack;

    PayLoginListener(BaiduWallet wallet, Activity act, String info, PayCallBack cb) {
        this.wallet = wallet;

        activity = act;
        orderInfo = info;
        payCallBack = cb;
    }

    @Override
    public void onFail(int errorCode,String msg) {
        if (payCallBack != null) {
            payCallBack.onPayResult(-5, "");
        }
    }

    @Override
    public void onSuccess(int loginType,String token) {
        Map m = new HashMap();
        LogUtil.d(BaiduWallet.class.getSimpleName(), "loginType=" + loginType);
        // The login result replaces the host's original doPayParam; for example, type 1 with token
        // "t" gives {userType="1", tokenValue="t"}.
        m.put("userType", "" + loginType);
        m.put("tokenValue", token);
        LogUtil.d("xl", "login SUCCES~ goto MyBankCardActivity");
        if (null == wallet.baiduPay) {
            wallet.baiduPay = BaiduPay.getInstance();
        }
        wallet.baiduPay.doPay(activity, orderInfo,payCallBack, m);
    }
}
