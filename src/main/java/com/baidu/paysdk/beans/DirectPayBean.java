/*
 * The first server call of doPay. It posts the cached pay request's order string as order_info and
 * parses the reply into DirectPayContentResponse. BaiduPay caches the PayRequest before execBean,
 * and generateRequestParam depends on that order.
 */
package com.baidu.paysdk.beans;

import android.content.Context;

import com.baidu.paysdk.datamodel.DirectPayContentResponse;
import com.baidu.paysdk.datamodel.PayRequest;
import com.baidu.wallet.core.DebugConfig;
import com.baidu.wallet.core.beans.BaseBean;
import com.baidu.wallet.core.beans.BeanRequestCache;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 收银台（directpay）：取订单的支付内容，成功后存入 PayDataCache。
 */
public class DirectPayBean extends BaseBean {

    public DirectPayBean(Context context) {
        super(context);
    }

    @Override
    public void execBean() {
        super.execBean(DirectPayContentResponse.class);
    }

    @Override
    public List generateRequestParam() {
        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        PayRequest payRequest = (PayRequest) BeanRequestCache.getInstance()
                .getBeanRequestFromCache("key_pay_request");
        // Without a cached pay request, no order_info is sent and the request has no parameters.
        if (payRequest != null) {
            param.add(new BasicNameValuePair("order_info", payRequest.mParams));
        }
        return param;
    }

    @Override
    public int getBeanId() {
        return 1;
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return DebugConfig.getInstance(mContext).getWalletHttpsHost() + "/api/directpay";
    }
}
