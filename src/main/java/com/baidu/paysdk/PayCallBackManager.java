/*
 * The three public entries each pick a status code and all go through finishPay. It closes the
 * pages and the pay request cache before it answers the callback.
 */
package com.baidu.paysdk;

import com.baidu.android.pay.PayCallBack;
import com.baidu.paysdk.api.BaiduPay;
import com.baidu.wallet.core.BaseActivity;
import com.baidu.wallet.core.beans.BeanRequestCache;

/**
 * 结束支付流程：关闭支付页面，清除支付请求，应答一次支付回调。
 * 结果码：0 支付成功，2 取消，3 参数缺失。
 */
public final class PayCallBackManager {

    private PayCallBackManager() {
    }

    /** 支付成功，notify 为支付结果通知 */
    public static void paySuccess(String notify) {
        finishPay(0, notify);
    }

    /** 参数缺失 */
    public static void payParamsMissing() {
        finishPay(3, "");
    }

    /** 取消支付 */
    public static void payCancel() {
        finishPay(2, "");
    }

    private static void finishPay(int statusCode, String desc) {
        BaseActivity.exitEbpay();
        BeanRequestCache.getInstance().clearPaySdkRequestCache();
        // The callback is taken and cleared before it is called, so a second finish in the same
        // flow finds null and answers nothing.
        PayCallBack payBack = BaiduPay.getInstance().getPayBack();
        BaiduPay.getInstance().setPayBack(null);
        if (payBack != null) {
            payBack.onPayResult(statusCode, desc);
        }
    }
}
