package com.baidu.android.pay;

/**
 * 支付结果回调
 */
public interface PayCallBack {
    /**
     * @param statusCode 支付结果码
     * @param payDesc 结果描述
     */
    public void onPayResult(int statusCode, String payDesc);
}
