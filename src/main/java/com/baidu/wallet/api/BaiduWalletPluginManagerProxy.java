/*
 * Singleton bridge between the host app and the wallet plugin. Page requests become Intents aimed
 * at the plugin's temporary activity in the wallet package, tagged with an interface_id, and the
 * host-registered BaiduWalletPluginListener starts them. Queries and init are forwarded to a
 * caller-supplied BaiduWalletPluginInterface. The proxy also keeps the latest pay, init and login
 * arguments plus the wallet listener, so the plugin side can read them back through the getters.
 * setBaiduWalletPluginListener must come first: without it, every Intent-based or forwarding call
 * returns without effect, and initWallet refuses the listener.
 */
package com.baidu.wallet.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.pay.InitCallBack;
import com.baidu.android.pay.PayCallBack;
import com.baidu.android.pay.UserInfoQueryListener;

import java.util.Map;

public final class BaiduWalletPluginManagerProxy {
    public static final String PLUGIN_CLASS_NAME = "com.baidu.wallet.plugin.BaiduWalletPluginInterfaceImpl";
    public static final String BAIDU_WALLET_PACKAGE_NAME = "com.baidu.wallet";

    public interface IHasBalanceCallback {
        void onResult(boolean hasNewBalance);
    }

    /**
     * interface_id is the enum ordinal, so reordering Constants.InterfaceId changes the ids the
     * receiving activity sees; for example, the first constant sends 0.
     */
    private Intent createTempIntent(int iId) {
        Intent intent = new Intent();
        intent.putExtra("interface_id", iId);
        intent.setComponent(new ComponentName(BAIDU_WALLET_PACKAGE_NAME, "com.baidu.wallet.plugin.BaiduWalletPluginTempActivity"));
        return intent;
    }

    private static BaiduWalletPluginManagerProxy instance;

    private BaiduWalletPluginListener pluginListener;

    private IWalletListener walletListener;

    /**
     * The fields from doPayParams to orderInfo hold only the most recent call's arguments; each
     * doPay, init or login overwrites them.
     */
    private Map doPayParams;

    private PayCallBack payCallBack;

    private ILoginBackListener loginListener;

    private InitCallBack initCallBack;

    private Map initCallBackParams;

    private String orderInfo;

    private BaiduWalletPluginManagerProxy() {
    }

    /**
     * Created once under the class lock. After releaseProxyInstance, the next call builds a fresh
     * proxy with no plugin listener and no stored state.
     */
    public static BaiduWalletPluginManagerProxy getInstance() {
        if (instance == null) {
            synchronized (BaiduWalletPluginManagerProxy.class) {
                if (instance == null) {
                    instance = new BaiduWalletPluginManagerProxy();
                }
            }
        }

        return instance;
    }

    public static void releaseProxyInstance() {
        instance = null;
    }

    public void accessMyBankInfo(Context context) {
        if (context == null) {
            return;
        }
        if (pluginListener != null) {
            pluginListener.startTempActivity(context, createTempIntent(Constants.InterfaceId.accessMyBankInfo.ordinal()));
        }
    }

    public void accessSecurityCenter(Context context) {
        if (context == null) {
            return;
        }
        if (pluginListener != null) {
            pluginListener.startTempActivity(context, createTempIntent(Constants.InterfaceId.accessSecurityCenter.ordinal()));
        }
    }

    public void accessTransRecords(Context context) {
        if (context == null) {
            return;
        }
        if (pluginListener != null) {
            pluginListener.startTempActivity(context, createTempIntent(Constants.InterfaceId.accessTransRecords.ordinal()));
        }
    }

    public void accessWalletBalance(Context context) {
        if (context == null) {
            return;
        }
        if (pluginListener != null) {
            pluginListener.startTempActivity(context, createTempIntent(Constants.InterfaceId.accessWalletBalance.ordinal()));
        }
    }

    /**
     * 宿主引导用户至钱包业务页面
     *
     * @param context Context 必传字段
     * @param servicesId long 必传字段，指定钱包首页展示的服务，红包控制字段为：64
     * @param ctrs String 非必传,根据宿主的个性化需求修改相关控制属性
     */
    public void accessWalletService(Context context, long servicesId, String ctrs) {
        if (context == null) {
            return;
        }
        if (pluginListener != null) {
            Intent intent = createTempIntent(Constants.InterfaceId.accessWalletService.ordinal());
            intent.putExtra("extra", ctrs);
            // Unlike BaiduWallet.accessWalletService, the id is passed on without any range check,
            // together with the optional ctrs string under "extra".
            intent.putExtra("service_id", servicesId);
            pluginListener.startTempActivity(context, intent);
        }
    }

    public void doPay(Context context, String orderInfo, PayCallBack callBack, Map doPayParam) {
        if (context == null) {
            return;
        }
        // Empty orderInfo, a null callback or null params end the call before anything is stored.
        if (TextUtils.isEmpty(orderInfo) || callBack == null || doPayParam == null) {
            return;
        }
        if (pluginListener != null) {
            // The arguments are stored before the activity starts so the plugin side can fetch
            // them through getOrderInfo, getPayCallBack and getDoPayParam. Nothing is stored when
            // no plugin listener is set.
            this.orderInfo = orderInfo;
            this.payCallBack = callBack;
            this.doPayParams = doPayParam;
            pluginListener.startTempActivity(context, createTempIntent(Constants.InterfaceId.doPay.ordinal()));
        }
    }

    public void doWalletPhoneCharge(Context context) {
        if (context == null) {
            return;
        }
        if (pluginListener != null) {
            pluginListener.startTempActivity(context, createTempIntent(Constants.InterfaceId.doWalletPhoneCharge.ordinal()));
        }
    }

    public void doWalletSuperTransfer(Context context) {
        if (context == null) {
            return;
        }
        if (pluginListener != null) {
            pluginListener.startTempActivity(context, createTempIntent(Constants.InterfaceId.doWalletSuperTransfer.ordinal()));
        }
    }

    public BaiduWalletPluginListener getBaiduWalletPluginListener() {
        return this.pluginListener;
    }

    /**
     * 获取已绑银行卡
     * 
     * @param context
     * @param listener
     * @param hostImpl
     */
	public void getBindCardAmount(Context context, UserInfoQueryListener listener, BaiduWalletPluginInterface hostImpl) {
		if (context == null) {
			return;
		}

		if (listener == null) {
			return;
		}

        // The plugin listener must be registered even though hostImpl is called directly here.
        if (pluginListener != null && hostImpl != null) {
        	hostImpl.getBindCardAmount(context, listener);
        }
    }
    
    public Map getDoPayParam() {
        return this.doPayParams;
    }

    public ILoginBackListener getILoginBackListener() {
        return this.loginListener;
    }

    public IWalletListener getIWalletListener() {
        return this.walletListener;
    }

    public InitCallBack getInitCallBack() {
        return this.initCallBack;
    }

    public Map getInitCallBackParam() {
        return this.initCallBackParams;
    }

    public String getOrderInfo() {
        return this.orderInfo;
    }

    public PayCallBack getPayCallBack() {
        return this.payCallBack;
    }

    /**
     * 获取收款金额
     * 
     * @param context
     * @param listener
     * @param hostImpl
     */
	public void getWaitingRecvCount(Context context, UserInfoQueryListener listener, BaiduWalletPluginInterface hostImpl) {
		if (context == null) {
            return;
        }

        if (listener == null) {
            return;
        }

        if (pluginListener != null && hostImpl != null) {
        	hostImpl.getWaitingRecvCount(context, listener);
        }
    }
    
    public long getWalletServiceList(Context context,BaiduWalletPluginInterface hostImpl) {
        if (context == null) {
            // 0 comes back for a null context and when the listener or hostImpl is missing, so the
            // caller cannot tell "no services" from "unavailable".
            return 0;
        }

        if (pluginListener != null && hostImpl != null) {
        	return hostImpl.getWalletServiceList(context);
        }else{
        	return 0;
        }
    }
    
    /**
     * 判断钱包账户余额有无改变
     * 
     * @param context
     * @param hasCall
     * @param hostImpl
     */
	public void hasNewBalance(Context context, IHasBalanceCallback hasCall, BaiduWalletPluginInterface hostImpl) {
		if (context == null) {
			return;
		}

		if (hasCall == null) {
			return;
		}

        if (pluginListener != null && hostImpl != null) {
        	hostImpl.hasNewBalance(context, hasCall);
        }
    }
    
    /**
     * 初始化
     * 
     * @param context
     *            应用上下文
     * @param params
     *            初始化参数
     * @param callBack
     *            回调
     * @param hostImpl
     */
	public void init(Context context, Map params, InitCallBack callBack,BaiduWalletPluginInterface hostImpl) {
		if (context == null) {
			return;
		}

		if (params == null) {
			return;
		}

		if (callBack == null) {
			return;
		}

        if (pluginListener != null && hostImpl != null) {
            // The params and callback are stored before hostImpl.init, and only when both the
            // plugin listener and hostImpl are present.
            this.initCallBackParams = params;
            this.initCallBack = callBack;
            hostImpl.init(context, params, callBack);
        }
    }

    /**
     * 注入 百度钱包 SDK 监听接口
     * @param l: 百度钱包 SDK 监听接口
     */
    public void initWallet(Context context, IWalletListener l) {
        if (context == null) {
            return;
        }

        if (l == null) {
            return;
        }

        // Accepting a listener requires the plugin listener first, so calling initWallet before
        // setBaiduWalletPluginListener has no effect.
        if (pluginListener == null) {
            return;
        }

        this.walletListener = l;
    }

    public boolean isLogin() {
        if (walletListener != null) {
            return walletListener.isLogin();
        }
        return false;
    }

    public void login(ILoginBackListener l) {
        // The listener is stored before dispatch, even on the failure path, so
        // getILoginBackListener returns it either way.
        this.loginListener = l;
        if (walletListener != null) {
            walletListener.login(l);
        } else {
            l.onFail(-1, "");
        }
    }

    public void setBaiduWalletPluginListener(BaiduWalletPluginListener l) {
        this.pluginListener = l;
    }
}
