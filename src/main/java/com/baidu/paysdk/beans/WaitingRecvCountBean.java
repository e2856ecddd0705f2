/*
 * Sends no parameters and parses the reply into WaitingRecvCountResponse, with method code 1 like
 * the other parameterless queries and id 17.
 */
package com.baidu.paysdk.beans;

import android.content.Context;

import com.baidu.paysdk.datamodel.WaitingRecvCountResponse;
import com.baidu.wallet.core.DebugConfig;
import com.baidu.wallet.core.beans.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询登录用户待收款的笔数，用户由登录 cookie 确定。
 */
public class WaitingRecvCountBean extends BaseBean {

    public WaitingRecvCountBean(Context context) {
        super(context);
    }

    @Override
    public void execBean() {
        super.execBean(WaitingRecvCountResponse.class);
    }

    @Override
    public List generateRequestParam() {
        return new ArrayList();
    }

    @Override
    public int getBeanId() {
        return 17;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    public String getUrl() {
        return DebugConfig.getInstance(mContext).getWalletHttpsHost() + "/api/transfer/waiting_recv";
    }
}
