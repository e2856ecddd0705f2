/*
 * Carries the transfer type and payee type of a transfer request; every instance returns the same
 * request id.
 */
package com.baidu.wallet.base.datamodel;

import com.baidu.wallet.core.beans.BeanRequestBase;

/**
 * 转账请求，缓存在 "request_id_transfer" 下。
 */
public class TransferRequest extends BeanRequestBase {

    // 转账类型，1 与 2
    public int mTransferType;

    // 收款方类型，"3" 为无账号的收款方
    public String mPayee_type;

    @Override
    public String getRequestId() {
        return "request_id_transfer";
    }
}
