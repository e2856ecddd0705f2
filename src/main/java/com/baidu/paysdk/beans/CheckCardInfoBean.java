/*
 * Reads the BindFastRequest that the bind pages fill, cached under "key_bind_card_request", and
 * posts its card, name, identity, mobile and channel fields. The reply is parsed into
 * CheckCardInfoResponse. BindCardBean reuses this list, so a field added here also goes to the
 * bind call.
 */
package com.baidu.paysdk.beans;

import android.content.Context;

import com.baidu.paysdk.datamodel.BindFastRequest;
import com.baidu.paysdk.datamodel.CheckCardInfoResponse;
import com.baidu.wallet.core.DebugConfig;
import com.baidu.wallet.core.beans.BaseBean;
import com.baidu.wallet.core.beans.BeanRequestCache;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 校验绑卡信息（姓名、证件号、手机号与卡号），返回短信设置。
 */
public class CheckCardInfoBean extends BaseBean {

    public CheckCardInfoBean(Context context) {
        super(context);
    }

    @Override
    public void execBean() {
        super.execBean(CheckCardInfoResponse.class);
    }

    @Override
    public List generateRequestParam() {
        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        // 绑卡页面填写的信息都在绑卡请求里
        BindFastRequest bindRequest = (BindFastRequest) BeanRequestCache.getInstance()
                .getBeanRequestFromCache("key_bind_card_request");
        // With no cached bind request the list is empty. A null getter result still adds a pair
        // whose value is null.
        if (bindRequest != null) {
            param.add(new BasicNameValuePair("card_no", bindRequest.getmBankCard()));
            param.add(new BasicNameValuePair("true_name", bindRequest.getmName()));
            param.add(new BasicNameValuePair("identity_code", bindRequest.getmIdCard()));
            param.add(new BasicNameValuePair("mobile", bindRequest.getmPhone()));
            param.add(new BasicNameValuePair("channel_no", bindRequest.getChannelNo()));
        }
        return param;
    }

    @Override
    public int getBeanId() {
        return 5;
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return DebugConfig.getInstance(mContext).getWalletHttpsHost() + "/api/card/check";
    }
}
