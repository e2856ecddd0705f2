package com.baidu.paysdk.datamodel;

import com.baidu.wallet.core.beans.BeanRequestBase;

/**
 * 设置支付密码的请求，缓存在 "key_pwd_request" 下。
 */
public class PwdRequest extends BeanRequestBase {

    // 来源，3 为 PC 密码验证后设置
    public int mFrom;

    // PC 密码
    public String mPcPass;

    // PC 密码验证成功返回的 session_key
    public String mSessionKey;

    // 新的支付密码
    public String mPayPass;

    @Override
    public String getRequestId() {
        return "key_pwd_request";
    }
}
