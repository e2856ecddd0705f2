package com.baidu.wallet.api;

import android.content.Context;

import com.baidu.android.pay.InitCallBack;
import com.baidu.android.pay.UserInfoQueryListener;

import java.util.Map;

/**
 * Host-side implementation passed to the proxy's query methods as hostImpl. The proxy only calls
 * it once a plugin listener is set.
 */
public interface BaiduWalletPluginInterface {
    /**
     * 初始化
     * 
     * @param context
     *            应用上下文
     * @param params
     *            初始化参数
     * @param callBack
     *            回调
     */
    public void init(Context context, Map params, InitCallBack callBack);

    /**
     * 获取已绑银行卡
     * 
     * @param context
     * @param listener
     */
	public void getBindCardAmount(Context context, UserInfoQueryListener listener);
    
    /**
     * 获取收款金额
     * 
     * @param context
     * @param listener
     */
    public void getWaitingRecvCount(Context context, UserInfoQueryListener listener);
    
    /**
     * 判断钱包账户余额有无改变
     * 
     * @param context
     * @param hasCall
     */
	public void hasNewBalance(Context context, BaiduWalletPluginManagerProxy.IHasBalanceCallback hasCall);
    
    /**
     * 获取金融服务对应的id
     * 
     * @param context
     */
    public long getWalletServiceList(Context context);
}
