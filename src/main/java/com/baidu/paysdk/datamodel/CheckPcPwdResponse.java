/*
 * A reply is valid only when session_key is non-null and non-empty. Nothing is stored, so the key
 * is read from the returned object.
 */
package com.baidu.paysdk.datamodel;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.wallet.core.beans.IBeanResponse;

/**
 * PC 密码验证接口返回的数据。
 */
public class CheckPcPwdResponse implements IBeanResponse {

    public String session_key;

    @Override
    public boolean checkResponseValidity() {
        return !TextUtils.isEmpty(session_key);
    }

    @Override
    public void storeResponse(Context context) {
    }
}
