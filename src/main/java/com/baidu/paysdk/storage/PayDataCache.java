/*
 * Process-wide singleton that keeps the current cashier response and the latest pay result for the
 * pages of one payment flow. DirectPayContentResponse.storeResponse sets the response, and the SMS
 * bind page sets the result before it opens PayResultActivity. Every derived getter walks the
 * response with null checks and returns null or false when a section is missing, so callers can
 * ask before the response arrives.
 */
package com.baidu.paysdk.storage;

import android.text.TextUtils;

import com.baidu.paysdk.datamodel.DirectPayContentResponse;
import com.baidu.paysdk.ui.PayResultActivity;

/**
 * 支付流程的数据缓存：收银台（directpay）接口返回的数据与本次支付的结果。
 */
public class PayDataCache {

    private static PayDataCache sInstance;

    /**
     * Null until the cashier response has been stored; everything derived below depends on it.
     */
    private DirectPayContentResponse mPayResponse;

    private PayResultActivity.PayResultContent mPayStateContent;

    // 是否由 SDK 自己的登录页登录
    private boolean mIsOwnLogin;

    private PayDataCache() {
    }

    /**
     * Lazily creates the instance; synchronized so two threads asking first cannot build two
     * caches.
     */
    public static synchronized PayDataCache getInstance() {
        if (sInstance == null) {
            sInstance = new PayDataCache();
        }
        return sInstance;
    }

    public DirectPayContentResponse getPayResponse() {
        return mPayResponse;
    }

    public void setPayResponse(DirectPayContentResponse response) {
        mPayResponse = response;
    }

    public PayResultActivity.PayResultContent getPayStateContent() {
        return mPayStateContent;
    }

    public void setPayStateContent(PayResultActivity.PayResultContent content) {
        mPayStateContent = content;
    }

    public void setIsOwnLogin(boolean isOwnLogin) {
        mIsOwnLogin = isOwnLogin;
    }

    /** 是否已设置支付密码 */
    public boolean hasMobilePwd() {
        return mPayResponse != null && mPayResponse.user != null
                && "1".equals(mPayResponse.user.has_mobile_pwd);
    }

    /** 收银台类型，"0" 为未登录用户的收银台 */
    public String getCashdeskType() {
        return mPayResponse == null || mPayResponse.pay == null ? null
                : mPayResponse.pay.cashdesk_type;
    }

    /** 是否有已绑定的卡 */
    public boolean hasBondCards() {
        // An empty array counts as having no cards, the same as a null one.
        return hasEasyPay() && mPayResponse.pay.easypay.bind_card_arr != null
                && mPayResponse.pay.easypay.bind_card_arr.length > 0;
    }

    public String getUserName() {
        return mPayResponse == null || mPayResponse.user == null ? null
                : mPayResponse.user.true_name;
    }

    /** 遮盖后的用户姓名，只留最后一个字，例如 "*三" */
    public String getFormatUserName() {
        String userName = getUserName();
        if (TextUtils.isEmpty(userName)) {
            return userName;
        }
        // Keeps only the last char, so "ABC" gives "*C"; a null or empty name is returned
        // unchanged.
        return "*" + userName.charAt(userName.length() - 1);
    }

    /** 用户的身份证号 */
    public String getUserId() {
        return mPayResponse == null || mPayResponse.user == null ? null
                : mPayResponse.user.certificate_code;
    }

    public String getSpRequestType() {
        return mPayResponse == null || mPayResponse.sp == null ? null
                : mPayResponse.sp.request_type;
    }

    public String getSellerUserId() {
        return mPayResponse == null || mPayResponse.sp == null ? null
                : mPayResponse.sp.seller_user_id;
    }

    /** 实际需要支付的金额 */
    public String getInsideTransOrder() {
        // Null whenever the easypay section is missing, not an empty string.
        return hasEasyPay() ? mPayResponse.pay.easypay.trans_need_to_pay : null;
    }

    private boolean hasEasyPay() {
        return mPayResponse != null && mPayResponse.pay != null && mPayResponse.pay.easypay != null;
    }
}
