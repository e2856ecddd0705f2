/*
 * Sends the amount of the current easypay order, read from the DirectPayContentResponse held by
 * PayDataCache, and parses ScoreTipResponse. It only has an amount to send after that directpay
 * reply has been cached.
 */
package com.baidu.paysdk.beans;

import android.content.Context;

import com.baidu.paysdk.datamodel.DirectPayContentResponse;
import com.baidu.paysdk.datamodel.ScoreTipResponse;
import com.baidu.paysdk.storage.PayDataCache;
import com.baidu.wallet.core.DebugConfig;
import com.baidu.wallet.core.beans.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 查询本次支付可得积分的提示。
 */
public class ScoreTipBean extends BaseBean {

    public ScoreTipBean(Context context) {
        super(context);
    }

    @Override
    public void execBean() {
        super.execBean(ScoreTipResponse.class);
    }

    @Override
    public List generateRequestParam() {
        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        DirectPayContentResponse response = PayDataCache.getInstance().getPayResponse();
        // Every link of response.pay.easypay is checked; if any is missing, total_amount is left
        // out and the request has no parameters.
        if (response != null && response.pay != null && response.pay.easypay != null) {
            param.add(new BasicNameValuePair("total_amount", response.pay.easypay.getAmount()));
        }
        return param;
    }

    @Override
    public int getBeanId() {
        return 15;
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return DebugConfig.getInstance(mContext).getWalletHttpsHost() + "/api/score/tip";
    }
}
