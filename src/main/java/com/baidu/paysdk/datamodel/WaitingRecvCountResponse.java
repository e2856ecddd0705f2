/*
 * Holds the count of pending receipts; any response passes validity and storeResponse keeps
 * nothing, leaving the caller to read it.
 */
package com.baidu.paysdk.datamodel;

import android.content.Context;

import com.baidu.wallet.core.beans.IBeanResponse;

/**
 * 待收款笔数的查询结果。
 */
public class WaitingRecvCountResponse implements IBeanResponse {

    public int waiting_recv_count;

    @Override
    public boolean checkResponseValidity() {
        return true;
    }

    @Override
    public void storeResponse(Context context) {
    }
}
