package com.baidu.wallet.core.beans;

import java.io.Serializable;

/**
 * 在页面间传递的请求数据，按 getRequestId() 存在 BeanRequestCache 中。
 */
public abstract class BeanRequestBase implements Serializable {

    public abstract String getRequestId();
}
