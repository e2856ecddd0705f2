/*
 * Holds the score tip text; every response is accepted as valid and nothing is stored afterwards.
 */
package com.baidu.paysdk.datamodel;

import android.content.Context;

import com.baidu.wallet.core.beans.IBeanResponse;

/**
 * 积分提示接口返回的数据。
 */
public class ScoreTipResponse implements IBeanResponse {

    public String score_tip;

    @Override
    public boolean checkResponseValidity() {
        return true;
    }

    @Override
    public void storeResponse(Context context) {
    }
}
