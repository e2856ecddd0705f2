/*
 * Sends one pc_pwd field and parses the reply into CheckPcPwdResponse, whose validity check
 * requires a non-empty session_key. Id 261 is the same case PayBeanFactory creates it under.
 */
package com.baidu.paysdk.beans;

import android.content.Context;

import com.baidu.paysdk.datamodel.CheckPcPwdResponse;
import com.baidu.wallet.core.DebugConfig;
import com.baidu.wallet.core.beans.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 验证 PC 密码，成功后返回 session_key。
 */
public class CheckPcPwdBean extends BaseBean {

    /**
     * Stays "" until setPcPwd is called, so running the bean without it sends an empty password
     * field.
     */
    private String mPcPwd = "";

    public CheckPcPwdBean(Context context) {
        super(context);
    }

    public void setPcPwd(String pcPwd) {
        mPcPwd = pcPwd;
    }

    @Override
    public void execBean() {
        super.execBean(CheckPcPwdResponse.class);
    }

    @Override
    public List generateRequestParam() {
        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("pc_pwd", mPcPwd));
        return param;
    }

    @Override
    public int getBeanId() {
        return 261;
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return DebugConfig.getInstance(mContext).getWalletHttpsHost() + "/api/pcpwd/check";
    }
}
