/*
 * Contract for a parsed server reply: a validity test, plus persistence through a Context.
 */
package com.baidu.wallet.core.beans;

import android.content.Context;

/**
 * 服务器返回的数据：先检查有效性，有效时保存。
 */
public interface IBeanResponse {

    boolean checkResponseValidity();

    void storeResponse(Context context);
}
