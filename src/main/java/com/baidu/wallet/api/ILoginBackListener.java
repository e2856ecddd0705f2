package com.baidu.wallet.api;

/**
 * onFail gets -1 when no wallet listener is set. PayLoginListener turns any failure into pay
 * result -5.
 */
public interface ILoginBackListener {
    /**
     * 登录失败时回调
     * 
     * @param loginType
     *            登录类型或错误码
     * @param exceptionMsg
     *            失败时的描述信息
     */
    public void onFail(int loginType, String exceptionMsg);

    /**
     * 登录成功时回调
     * 
     * @param loginType
     *            登录类型
     * @param loginToken
     *            用户登录成功后获得的token
     */
    public void onSuccess(int loginType, String loginToken);
}
