package com.baidu.android.pay;

/**
 * 初始化结果回调
 */
public interface InitCallBack {
    /**
     * @param statusCode 0 成功，其余为失败
     * @param desc 结果描述
     */
    public void onInitResult(int statusCode, String desc);
}
