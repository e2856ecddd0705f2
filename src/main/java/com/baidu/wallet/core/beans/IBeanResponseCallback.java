/*
 * BeanActivity implements it, relaying both outcomes together with the bean id of the request.
 */
package com.baidu.wallet.core.beans;

/**
 * 请求结果回调，在主线程调用。
 */
public interface IBeanResponseCallback {

    void onBeanExecSuccess(int beanId, Object response, String content);

    void onBeanExecFailure(int beanId, int errCode, String errMsg);
}
