/*
 * Builds on CheckCardInfoBean, so the bind call carries the same card fields, then adds the SMS
 * code, CVV, expiry and, for binds during payment, the order. The reply is parsed into
 * PayResultActivity.PayResultContent. Call setSmsCode before execBean.
 */
package com.baidu.paysdk.beans;

import android.content.Context;

import com.baidu.paysdk.datamodel.BindFastRequest;
import com.baidu.paysdk.datamodel.PayRequest;
import com.baidu.paysdk.ui.PayResultActivity;
import com.baidu.wallet.core.DebugConfig;
import com.baidu.wallet.core.beans.BeanRequestCache;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 绑卡：带短信验证码提交绑卡请求里的卡信息（与校验绑卡信息相同的字段），支付中的绑卡连同订单一起支付，返回支付结果。
 */
public class BindCardBean extends CheckCardInfoBean {

    /**
     * Sent as sms_code; it stays "" if setSmsCode is never called.
     */
    private String mSmsCode = "";

    public BindCardBean(Context context) {
        super(context);
    }

    public void setSmsCode(String smsCode) {
        mSmsCode = smsCode;
    }

    @Override
    public void execBean() {
        super.execBean(PayResultActivity.PayResultContent.class);
    }

    @Override
    public List generateRequestParam() {
        // Starts from the parent's list, which is empty when no bind request is cached; sms_code
        // is still added in that case.
        List<BasicNameValuePair> param = super.generateRequestParam();
        BindFastRequest bindRequest = (BindFastRequest) BeanRequestCache.getInstance()
                .getBeanRequestFromCache("key_bind_card_request");
        param.add(new BasicNameValuePair("sms_code", mSmsCode));
        if (bindRequest != null) {
            param.add(new BasicNameValuePair("valid_code", bindRequest.getmCvv()));
            param.add(new BasicNameValuePair("valid_date", bindRequest.getmValidDate()));
            PayRequest payRequest = (PayRequest) BeanRequestCache.getInstance()
                    .getBeanRequestFromCache("key_pay_request");
            // Order fields are added only for bind sources 0 or 2, and only when a pay request is
            // cached. For example, mBindFrom 1 sends just card fields, SMS code, CVV and expiry.
            if (bindRequest.isRealPay() && payRequest != null) {
                param.add(new BasicNameValuePair("order_info", payRequest.mParams));
                param.add(new BasicNameValuePair("channel_discount_ids",
                        payRequest.getmChannelDiscountIds()));
            }
        }
        return param;
    }

    @Override
    public int getBeanId() {
        return 6;
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return DebugConfig.getInstance(mContext).getWalletHttpsHost() + "/api/card/bind";
    }
}
