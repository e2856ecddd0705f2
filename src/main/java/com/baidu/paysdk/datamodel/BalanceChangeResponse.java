/*
 * Every reply counts as valid and storeResponse keeps nothing, so has_new_balance can only be read
 * from the returned object.
 */
package com.baidu.paysdk.datamodel;

import android.content.Context;

import com.baidu.wallet.core.beans.IBeanResponse;

/**
 * 余额有无变化的查询结果。
 */
public class BalanceChangeResponse implements IBeanResponse {

    public boolean has_new_balance;

    @Override
    public boolean checkResponseValidity() {
        return true;
    }

    @Override
    public void storeResponse(Context context) {
    }
}
