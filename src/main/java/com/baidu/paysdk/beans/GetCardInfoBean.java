/*
 * Posts card_no, bind_card_no, biz_type and need_verify from values set on the bean, and parses
 * the reply into GetCardInfoResponse. Set them before execBean; string fields never set go out as
 * "".
 */
package com.baidu.paysdk.beans;

import android.content.Context;

import com.baidu.paysdk.datamodel.GetCardInfoResponse;
import com.baidu.wallet.core.DebugConfig;
import com.baidu.wallet.core.beans.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 查询卡号所属银行及卡类型（卡bin）。
 */
public class GetCardInfoBean extends BaseBean {

    // 是否需要校验卡号
    public boolean needVerify = true;

    /**
     * The card number being looked up; setCardInfo sets it together with the bound card number.
     */
    private String mCardNo = "";

    // 已绑定卡的卡号，补全卡信息或找回密码时使用
    private String mBindCardNo = "";

    /**
     * Passed through unchanged as biz_type; it stays "" unless setBizType is called.
     */
    private String mBizType = "";

    public GetCardInfoBean(Context context) {
        super(context);
    }

    public void setCardInfo(String cardNo, String bindCardNo) {
        mCardNo = cardNo;
        mBindCardNo = bindCardNo;
    }

    public void setBizType(String bizType) {
        mBizType = bizType;
    }

    @Override
    public void execBean() {
        super.execBean(GetCardInfoResponse.class);
    }

    @Override
    public List generateRequestParam() {
        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("card_no", mCardNo));
        param.add(new BasicNameValuePair("bind_card_no", mBindCardNo));
        param.add(new BasicNameValuePair("biz_type", mBizType));
        // True by default, so need_verify is "1" unless a caller clears the flag.
        param.add(new BasicNameValuePair("need_verify", needVerify ? "1" : "0"));
        return param;
    }

    @Override
    public int getBeanId() {
        return 4;
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return DebugConfig.getInstance(mContext).getWalletHttpsHost() + "/api/card/info";
    }
}
