/*
 * Posts from, session_key and mobile_pwd from the PwdRequest cached under "key_pwd_request", so
 * that request must be in BeanRequestCache before execBean. Unlike the other beans, execBean
 * passes null instead of a response class.
 */
package com.baidu.paysdk.beans;

import android.content.Context;

import com.baidu.paysdk.datamodel.PwdRequest;
import com.baidu.wallet.core.DebugConfig;
import com.baidu.wallet.core.beans.BaseBean;
import com.baidu.wallet.core.beans.BeanRequestCache;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 设置支付密码，随 PwdRequest 发送。
 */
public class SetPwdBean extends BaseBean {

    public SetPwdBean(Context context) {
        super(context);
    }

    @Override
    public void execBean() {
        super.execBean(null);
    }

    @Override
    public List generateRequestParam() {
        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        PwdRequest pwdRequest = (PwdRequest) BeanRequestCache.getInstance()
                .getBeanRequestFromCache("key_pwd_request");
        // With no cached PwdRequest, no fields are sent.
        if (pwdRequest != null) {
            // Concatenating with "" turns mFrom into its string form.
            param.add(new BasicNameValuePair("from", "" + pwdRequest.mFrom));
            param.add(new BasicNameValuePair("session_key", pwdRequest.mSessionKey));
            param.add(new BasicNameValuePair("mobile_pwd", pwdRequest.mPayPass));
        }
        return param;
    }

    @Override
    public int getBeanId() {
        return 262;
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return DebugConfig.getInstance(mContext).getWalletHttpsHost() + "/api/pwd/set";
    }
}
