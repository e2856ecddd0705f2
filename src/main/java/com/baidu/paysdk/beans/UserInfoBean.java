/*
 * Sends no parameters and parses the reply into DirectPayContentResponse, the same type the
 * directpay call uses. It uses method code 1, like the other parameterless queries, and id 13.
 */
package com.baidu.paysdk.beans;

import android.content.Context;

import com.baidu.paysdk.datamodel.DirectPayContentResponse;
import com.baidu.wallet.core.DebugConfig;
import com.baidu.wallet.core.beans.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询登录用户的信息及已绑定的卡，用户由登录 cookie 确定。
 */
public class UserInfoBean extends BaseBean {

    public UserInfoBean(Context context) {
        super(context);
    }

    @Override
    public void execBean() {
        super.execBean(DirectPayContentResponse.class);
    }

    @Override
    public List generateRequestParam() {
        return new ArrayList();
    }

    @Override
    public int getBeanId() {
        return 13;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    public String getUrl() {
        return DebugConfig.getInstance(mContext).getWalletHttpsHost() + "/api/user/info";
    }
}
