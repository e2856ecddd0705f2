/*
 * Sends the card_no set through setCardNo and parses the reply into SignChannelListResponse. Id 7
 * is the case PayBeanFactory creates it under.
 */
package com.baidu.paysdk.beans;

import android.content.Context;

import com.baidu.paysdk.datamodel.SignChannelListResponse;
import com.baidu.wallet.core.DebugConfig;
import com.baidu.wallet.core.beans.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 查询可签约该卡的银行渠道，卡号未能识别所属银行时由用户选择。
 */
public class SignChannelListBean extends BaseBean {

    /**
     * Stays "" until setCardNo is called, so a bean run without it asks about an empty card
     * number.
     */
    private String mCardNo = "";

    public SignChannelListBean(Context context) {
        super(context);
    }

    public void setCardNo(String cardNo) {
        mCardNo = cardNo;
    }

    @Override
    public void execBean() {
        super.execBean(SignChannelListResponse.class);
    }

    @Override
    public List generateRequestParam() {
        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("card_no", mCardNo));
        return param;
    }

    @Override
    public int getBeanId() {
        return 7;
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return DebugConfig.getInstance(mContext).getWalletHttpsHost() + "/api/card/channels";
    }
}
