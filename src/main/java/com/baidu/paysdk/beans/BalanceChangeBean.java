/*
 * Sends an empty parameter list and parses the reply into BalanceChangeResponse. Like the other
 * parameterless queries here, it returns HTTP method code 1, while the beans that send fields
 * return 0.
 */
package com.baidu.paysdk.beans;

import android.content.Context;

import com.baidu.paysdk.datamodel.BalanceChangeResponse;
import com.baidu.wallet.core.DebugConfig;
import com.baidu.wallet.core.beans.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询钱包余额自上次查看后有无变化，用户由登录 cookie 确定。
 */
public class BalanceChangeBean extends BaseBean {

    public BalanceChangeBean(Context context) {
        super(context);
    }

    @Override
    public void execBean() {
        super.execBean(BalanceChangeResponse.class);
    }

    @Override
    public List generateRequestParam() {
        return new ArrayList();
    }

    @Override
    public int getBeanId() {
        return 16;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    public String getUrl() {
        // The host comes from DebugConfig, so every bean's URL follows whichever wallet host it is
        // set to.
        return DebugConfig.getInstance(mContext).getWalletHttpsHost() + "/api/balance/changed";
    }
}
