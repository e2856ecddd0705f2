/*
 * Every reply counts as valid and nothing is stored, so the SMS settings exist only on the
 * returned object. BindFastRequest has setters matching these fields.
 */
package com.baidu.paysdk.datamodel;

import android.content.Context;

import com.baidu.wallet.core.beans.IBeanResponse;

/**
 * 卡信息校验接口返回的短信设置。
 */
public class CheckCardInfoResponse implements IBeanResponse {

    // 是否由钱包发送短信
    public boolean send_sms_by_bfb;

    public String channel_no;

    // 短信验证码的正则
    public String sms_pattern;

    public int sms_length;

    public int sms_type;

    // 1 表示已设置支付密码
    public int is_mobile_pwd;

    @Override
    public boolean checkResponseValidity() {
        return true;
    }

    @Override
    public void storeResponse(Context context) {
    }
}
