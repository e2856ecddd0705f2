/*
 * Turns the login saved in AccountManager into one cookie pair; for example, userType 0 with
 * tokenValue abc gives "BDUSS=abc".
 */
package com.baidu.paysdk;

import android.content.Context;

import com.baidu.wallet.base.datamodel.AccountManager;

/**
 * 支付相关的工具。
 */
public final class PayUtils {

    /** 当前登录态作为 Cookie：类型 0 为 "BDUSS=值"，其它为 "token=值"，未登录为空 */
    public static String getCookie(Context context) {
        AccountManager.User user = AccountManager.getInstance(context).getUser();
        if (user == null) {
            return "";
        }
        return (user.userType == 0 ? "BDUSS=" : "token=") + user.tokenValue;
    }
}
