/*
 * Singleton entry point for the pay SDK. init and doPay both store login params through
 * AccountManager. doPay also caches a PayRequest and runs DirectPayBean; on success, startBindCard
 * caches a BindFastRequest and opens BindCardNoActivity. The one pending PayCallBack lives in
 * mPayBack. The failure branch here and other code, through getPayBack/setPayBack, clear it before
 * calling it, so it answers once.
 */
package com.baidu.paysdk.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.pay.InitCallBack;
import com.baidu.android.pay.PayCallBack;
import com.baidu.paysdk.beans.DirectPayBean;
import com.baidu.paysdk.datamodel.BindFastRequest;
import com.baidu.paysdk.datamodel.PayRequest;
import com.baidu.paysdk.ui.BindCardNoActivity;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.core.beans.IBeanResponseCallback;
import com.baidu.wallet.core.utils.BaiduWalletUtils;

import java.util.Map;

/**
 * 支付 SDK 的入口：初始化与支付。
 */
public class BaiduPay {

    private static BaiduPay sInstance;

    // 当前支付的回调
    private PayCallBack mPayBack;

    private BaiduPay() {
    }

    public static synchronized BaiduPay getInstance() {
        if (sInstance == null) {
            sInstance = new BaiduPay();
        }
        return sInstance;
    }

    public PayCallBack getPayBack() {
        return mPayBack;
    }

    /** 回调只应答一次，应答前取走 */
    public void setPayBack(PayCallBack payBack) {
        mPayBack = payBack;
    }

    /**
     * 初始化：保存参数中的登录信息（userType、tokenValue），然后应答回调。
     */
    public void init(Context context, Map params, InitCallBack callBack) {
        // The callback gets status 0 whether or not saveLogin stored anything.
        saveLogin(context, params);
        if (callBack != null) {
            callBack.onInitResult(0, "");
        }
    }

    /**
     * 支付：缓存订单的支付请求，从服务器取订单的支付内容，然后打开输入卡号的页面。
     *
     * @param orderInfo 订单信息，如 "sp_no=1&order_no=2&goods_name=x&total_amount=100"
     * @param params userType、tokenValue 为登录信息，pay_from 为支付来源
     */
    public void doPay(final Context context, String orderInfo, PayCallBack callBack, Map params) {
        // Replaces any earlier pending callback without answering it.
        mPayBack = callBack;
        saveLogin(context, params);

        final PayRequest payRequest = new PayRequest();
        // The whole order string is kept for the directpay request. sp_no and goods_name are
        // pulled out of it and are null when absent.
        payRequest.mParams = orderInfo;
        payRequest.mSpNO = getOrderParam(orderInfo, "sp_no");
        payRequest.mGoodName = getOrderParam(orderInfo, "goods_name");
        payRequest.mPayFrom = params == null ? null : (String) params.get("pay_from");
        // Must be cached before execBean, because DirectPayBean.generateRequestParam reads the pay
        // request from BeanRequestCache to build order_info.
        BeanRequestCache.getInstance().addBeanRequestToCache(payRequest.getRequestId(), payRequest);

        DirectPayBean bean = new DirectPayBean(context);
        bean.setResponseCallback(new IBeanResponseCallback() {

            @Override
            public void onBeanExecSuccess(int beanId, Object response, String content) {
                // 支付内容已由 DirectPayContentResponse.storeResponse 存入 PayDataCache
                startBindCard(context);
            }

            @Override
            public void onBeanExecFailure(int beanId, int errorCode, String errorMsg) {
                // On failure the cached pay request is dropped, and the server's error code and
                // message become the pay result.
                BeanRequestCache.getInstance().removeBeanRequestFromCache(payRequest.getRequestId());
                PayCallBack payBack = mPayBack;
                mPayBack = null;
                if (payBack != null) {
                    payBack.onPayResult(errorCode, errorMsg);
                }
            }
        });
        bean.execBean();
    }

    /**
     * 为缓存的支付请求打开输入卡号的页面（支付流程的第一页）。
     */
    public void startBindCard(Context context) {
        BindFastRequest bindRequest = new BindFastRequest();
        // Source 0 makes isRealPay true, so BindCardBean later sends the order along with the
        // card.
        bindRequest.setmBindFrom(0);
        BeanRequestCache.getInstance().addBeanRequestToCache(bindRequest.getRequestId(),
                bindRequest);
        Intent intent = new Intent(context, BindCardNoActivity.class);
        intent.putExtra("bind_is_first", true);
        context.startActivity(intent);
        BaiduWalletUtils.startActivityAnim(context);
    }

    private void saveLogin(Context context, Map params) {
        // Saves only when userType is present and tokenValue is non-empty. userType must be a
        // String of digits, or the cast or parseInt throws out of init and doPay.
        if (params != null && params.get("userType") != null
                && !TextUtils.isEmpty((String) params.get("tokenValue"))) {
            AccountManager.getInstance(context).saveBdussOrToken(
                    Integer.parseInt((String) params.get("userType")),
                    (String) params.get("tokenValue"));
        }
    }

    private static String getOrderParam(String orderInfo, String name) {
        if (orderInfo != null) {
            // Example: in "sp_no=1&order_no=2", the name "no" matches nothing, because the prefix
            // test needs "no=" at the start of a pair. "sp_no" returns "1". The first match wins,
            // the value is URI-decoded, and the result is null when nothing matches.
            for (String pair : orderInfo.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return android.net.Uri.decode(pair.substring(name.length() + 1));
                }
            }
        }
        return null;
    }
}
