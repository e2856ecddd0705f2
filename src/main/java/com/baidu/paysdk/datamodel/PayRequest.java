/*
 * Carries the order parameters, merchant, source and discount details of one payment, and
 * classifies the payment by its mPayFrom string. Its request id is the key BindBaseActivity uses
 * to fetch it from BeanRequestCache.
 */
package com.baidu.paysdk.datamodel;

import com.baidu.wallet.core.beans.BeanRequestBase;

/**
 * 支付请求，支付流程中缓存在 "key_pay_request" 下。
 */
public class PayRequest extends BeanRequestBase {

    // 订单信息，原样传给服务器
    public String mParams;

    // 商户号
    public String mSpNO;

    // 支付来源，例如 pay_from_huafei、pay_from_zhuanzhang
    public String mPayFrom;

    // 商品名称
    public String mGoodName;

    // 渠道优惠前的金额
    public String mAmountBeforeChannel;

    // 渠道优惠
    private String mChannelDiscountIds;
    private String mChannelDiscountAmount;

    public String getmChannelDiscountIds() {
        return mChannelDiscountIds;
    }

    public void setmChannelDiscountIds(String ids) {
        mChannelDiscountIds = ids;
    }

    public void setmChannelDiscountAmount(String amount) {
        mChannelDiscountAmount = amount;
    }

    /** 转账 */
    public boolean isZhuanZhang() {
        // Example: "pay_from_zhuanzhang_cashier" also counts as a transfer here. A null mPayFrom
        // gives false, since equals is called on the literal.
        return "pay_from_zhuanzhang".equals(mPayFrom) || isZhuanZhangCashier();
    }

    /** 转账收银台 */
    public boolean isZhuanZhangCashier() {
        return "pay_from_zhuanzhang_cashier".equals(mPayFrom);
    }

    /** 余额充值 */
    public boolean isBalanceCharge() {
        return "pay_from_balance_charge".equals(mPayFrom);
    }

    @Override
    public String getRequestId() {
        return "key_pay_request";
    }
}
