/*
 * Holds what the bind pages collect, from card and holder to SMS settings, under one fixed id, so
 * CheckCardInfoBean and BindFastRequest's readers find the cached instance by the literal
 * "key_bind_card_request". mBindFrom decides isRealPay and getCardRequestType, and through them
 * whether BindCardBean sends the order.
 */
package com.baidu.paysdk.datamodel;

import com.baidu.wallet.base.datamodel.CardData;
import com.baidu.wallet.core.beans.BeanRequestBase;

/**
 * 绑卡请求，绑卡流程中缓存在 "key_bind_card_request" 下。
 * mBindFrom: 0 支付时绑卡，1 单独绑卡，2 支付时补全卡信息，3 找回密码，5 补全卡信息，6 激活。
 */
public class BindFastRequest extends BeanRequestBase {

    /**
     * Defaults to 0 when never set, which counts as a bind during payment.
     */
    private int mBindFrom;

    // 已绑定的卡（补全、找回密码时）
    public CardData.BondCard mBondCard;

    // 绑卡后需要设置支付密码
    public boolean needSetPwd;

    // 卡号查询返回的银行编号
    public String mBankNo;

    private GetCardInfoResponse mBankInfo;
    private String mBankCard;
    private String mCvv;
    private String mValidDate;
    private String mName;
    private String mIdCard;
    private String mPhone;
    private String mChannelNo;
    private String mSubBankCode;
    private boolean mNeedSms;
    private String mRegEx;
    private int mSmsLength;
    private int mSmsType;
    private int mIsMobilePwd;

    public int getmBindFrom() {
        return mBindFrom;
    }

    public void setmBindFrom(int bindFrom) {
        mBindFrom = bindFrom;
    }

    /** 支付中的绑卡 */
    public boolean isRealPay() {
        // For example, 0 and 2 give true; 1, 3, 5 and 6 give false.
        return mBindFrom == 0 || mBindFrom == 2;
    }

    /** 支持银行列表的 request_type：1 支付，2 绑卡，3 找回密码 */
    public int getCardRequestType() {
        // Traced: 0 and 2 give 1, 3 gives 3, and any other value (1, 5, 6 or unknown) gives 2.
        if (isRealPay()) {
            return 1;
        }
        return mBindFrom == 3 ? 3 : 2;
    }

    /** 短信由钱包发送时需校验短信验证码 */
    public boolean isNeedCheckSms() {
        // False unless setmNeedSms sets it.
        return mNeedSms;
    }

    public CardData.BondCard getmBondCard() {
        return mBondCard;
    }

    public GetCardInfoResponse getmBankInfo() {
        return mBankInfo;
    }

    public void setmBankInfo(GetCardInfoResponse bankInfo) {
        mBankInfo = bankInfo;
    }

    public String getmBankCard() {
        return mBankCard;
    }

    public void setmBankCard(String bankCard) {
        mBankCard = bankCard;
    }

    public String getmCvv() {
        return mCvv;
    }

    public void setmCvv(String cvv) {
        mCvv = cvv;
    }

    public String getmValidDate() {
        return mValidDate;
    }

    public void setmValidDate(String validDate) {
        mValidDate = validDate;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String name) {
        mName = name;
    }

    public String getmIdCard() {
        return mIdCard;
    }

    public void setmIdCard(String idCard) {
        mIdCard = idCard;
    }

    public String getmPhone() {
        return mPhone;
    }

    public void setmPhone(String phone) {
        mPhone = phone;
    }

    public String getChannelNo() {
        return mChannelNo;
    }

    public void setChannelNo(String channelNo) {
        mChannelNo = channelNo;
    }

    public void setSubBankCode(String subBankCode) {
        mSubBankCode = subBankCode;
    }

    public void setmNeedSms(boolean needSms) {
        mNeedSms = needSms;
    }

    public void setRegEx(String regEx) {
        mRegEx = regEx;
    }

    /**
     * SMS code length from the card check reply; 0 until set.
     */
    public int getSms_length() {
        return mSmsLength;
    }

    public void setSms_length(int smsLength) {
        mSmsLength = smsLength;
    }

    public void setSms_type(int smsType) {
        mSmsType = smsType;
    }

    public void setIs_mobile_pwd(int isMobilePwd) {
        mIsMobilePwd = isMobilePwd;
    }

    @Override
    public String getRequestId() {
        return "key_bind_card_request";
    }
}
