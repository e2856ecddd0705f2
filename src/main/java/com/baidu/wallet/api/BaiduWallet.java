/*
 * Host-facing singleton facade for the wallet SDK. It forwards page requests to WalletNavigator
 * and initialization and payment to BaiduPay. Login state comes from an IWalletListener that
 * initWallet installs, either passed in directly or taken from BaiduWalletPluginManagerProxy. Most
 * entry points follow the same order: lazily create the navigator, copy the listener's login type
 * and token into AccountManager, open the target, then initialize statistics. When the user is not
 * logged in, doPay first logs in through a PayLoginListener, which resumes the payment on success.
 * Until initWallet runs, every login query returns its default and syncLoginState logs the account
 * out.
 */
package com.baidu.wallet.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.pay.InitCallBack;
import com.baidu.android.pay.PayCallBack;
import com.baidu.android.pay.UserInfoQueryListener;
import com.baidu.paysdk.api.BaiduPay;
import com.baidu.wallet.WalletNavigator;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.base.stastics.PayStatisticsUtil;
import com.baidu.wallet.core.beans.BeanConstants;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.LogUtil;
import com.baidu.wallet.core.utils.PassUtil;
import com.baidu.wallet.core.utils.ResUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Map;

public final class BaiduWallet {
    /**
     * 金融服务自己控制,充值模块
     */
    public static final long SERVICE_ID_PHONE_CHARGE = 0x0001;

    /**
     * 金融服务自己控制,转账模块
     */
    public static final long SERVICE_ID_SUPER_TRANSFER = 0x0002;

    /**
     * 金融服务自己控制,我的银行卡模块
     */
    public static final long SERVICE_ID_MY_BANK = 0x0004;

    /**
     * 金融服务自己控制,安全中心模块
     */
    public static final long SERVICE_ID_SECURITY_CENETR = 0x0008;

    /**
     * 金融服务自己控制,钱包记录
     */
    public static final long SERVICE_ID_RECORD = 0x0010;

    /**
     * 金融服务自己控制,钱包余额
     */
    public static final long SERVICE_ID_BALANCE = 0x0020;

    /**
     * 金融服务自己控制,钱包红包模块
     */
    public static final long SERVICE_ID_COUPON = 0x0040;

    /**
     * 金融服务自己控制,钱包会员积分
     */
    public static final long SERVICE_ID_WALLET_SCORE = 0x0080;

    /**
     * Created lazily on the first getInstance call and then returned for every later call.
     */
    private static BaiduWallet instance;
    /**
     * Set lazily by most entry points before use; startBankDetection and getWaitingRecvCount call
     * WalletNavigator.getInstance() directly and leave this field untouched.
     */
    private WalletNavigator walletDelegate;

    /**
     * Package-private so PassNormalizeNotifier, PassNormalizeRelay and getLoginData can read it.
     * It is null until initWallet, and while null, isLogin is false, the token is "" and the type
     * is 0.
     */
    IWalletListener walletListener;

    /**
     * Package-private so PayLoginListener can create and reuse the same BaiduPay instance after a
     * deferred login.
     */
    BaiduPay baiduPay;

    /**
     * Captured once in the constructor, so a later releaseProxyInstance does not change which
     * proxy initWallet() reads from.
     */
    private BaiduWalletPluginManagerProxy pluginManagerProxy = null;

    private BaiduWallet() {
        pluginManagerProxy = BaiduWalletPluginManagerProxy.getInstance();
    }

    public static BaiduWallet getInstance() {
        if (instance == null) {
            instance = new BaiduWallet();
        }
        return instance;
    }

    /**
     * 从插件代理获取钱包监听器
     * 
     * @return 钱包监听器，代理为空时返回null
     */
    private IWalletListener getWalletListener() {
        if (pluginManagerProxy == null) {
            return null;
        }
        return pluginManagerProxy.getIWalletListener();
    }

    private void initStatistics(Context context) {
        PayStatisticsUtil.initMTJForOnce(context);
    }

    /** 主要同步钱包sdk中loginToken和loginType **/
    private void syncLoginState(Context context) {
        // Runs before each page is opened so the wallet side sees the host's current session. When
        // logged out, AccountManager is cleared rather than left holding an earlier token.
        if (isLogin()) {
            AccountManager.getInstance(context).saveBdussOrToken(getLoginType(),
                    getLoginToken());
        } else {
            AccountManager.getInstance(context).logout();
        }
    }

    /**
     * 访问钱包优惠券模块
     * 
     * @param context
     */
    public void accessWalletCoupon(Context context) {
        if (null == walletDelegate) {
            walletDelegate = WalletNavigator.getInstance();
        }
        syncLoginState(context);
        walletDelegate.openCouponManagerChecked(context);
        initStatistics(context);
    }

    /**
     * 宿主引导用户至钱包业务页面
     *
     * @param context Context 必传字段
     * @param servicesId long 必传字段，指定钱包首页展示的服务，红包控制字段为：64
     * @param ctrs String 非必传,根据宿主的个性化需求修改相关控制属性
     */
    public void accessWalletService(Context context, long servicesId,String ctrs) {
        // A null context or a negative id makes the call do nothing, with no feedback to the
        // caller.
        if(context != null && servicesId >= 0){
            if (null == walletDelegate) {
                walletDelegate = WalletNavigator.getInstance();
            }
            syncLoginState(context);
            walletDelegate.openByFlags(context,servicesId,ctrs);
        }
    }

    /**
     * 宿主引导用户至钱包业务页面
     *
     * @param context Context 必传字段
     * @param servicesId String 必传字段，数字形式的服务id，红包控制字段为：64
     * @param ctrs String 非必传,根据宿主的个性化需求修改相关控制属性
     */
    public void accessWalletService(Context context, String servicesId,String ctrs) {
        if(!TextUtils.isEmpty(servicesId)){
            try {
                // The id must be a decimal long: "64" opens with 64L, while "abc" throws
                // NumberFormatException, which is printed and swallowed, so nothing opens.
                accessWalletService(context, Long.parseLong(servicesId),ctrs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 访问我的银行卡列表
     * 
     * @param context
     */
    public void checkMyBankInfo(Context context) {
        if (null == walletDelegate) {
            walletDelegate = WalletNavigator.getInstance();
        }
        syncLoginState(context);
        walletDelegate.openPersonal(context);
        initStatistics(context);
    }

    /**
     * 访问OCR
     * 
     * @param context
     */
    public void doBankcardDetection(Context context) {
        if (null == walletDelegate) {
            walletDelegate = WalletNavigator.getInstance();
        }
        syncLoginState(context);
        walletDelegate.openBankDetection(context);
        initStatistics(context);
    }

    /**
     * 启动支付流程，未登录时先登录
     * 
     * @param act
     * @param orderInfo
     *            支付订单信息
     * @param payCallBack
     *            支付回调接口
     * @param doPayParam
     *            支付参数
     */
    public void doPay(final Activity act, final String orderInfo,
            final PayCallBack payCallBack, final Map doPayParam) {
        // When logged in, the host's doPayParam goes straight to BaiduPay. Otherwise
        // PayLoginListener pays after login with its own userType/tokenValue map instead of
        // doPayParam. Statistics start in both branches, before any login completes.
        if (getInstance().isLogin()) {
            LogUtil.d("xl", "already Logined!");
            if (null == baiduPay) {
                baiduPay = BaiduPay.getInstance();
            }
            baiduPay.doPay(act, orderInfo, payCallBack, doPayParam);

        } else {
            getInstance().login(
                    new PayLoginListener(this, act, orderInfo, payCallBack));
        }
        initStatistics(act);
    }

    /**
     * 访问钱包充值
     * 
     * @param context
     */
    public void doWalletPhoneCharge(Context context) {
        if (null == walletDelegate) {
            walletDelegate = WalletNavigator.getInstance();
        }
        syncLoginState(context);
        walletDelegate.openFastPay(context);
        initStatistics(context);
    }

    /**
     * 访问钱包转账
     * 
     * @param context
     */
    public void doWalletSuperTransfer(Context context) {
        if (null == walletDelegate) {
            walletDelegate = WalletNavigator.getInstance();
        }
        syncLoginState(context);
        walletDelegate.openTransfer(context);
        initStatistics(context);
    }

    /**
     * 获取已绑银行卡
     * 
     * @param context
     * @param listener
     */
    public void getBindCardAmount(final Context context,
            final UserInfoQueryListener listener) {
        if (null == walletDelegate) {
            walletDelegate = WalletNavigator.getInstance();
        }
        syncLoginState(context);
        walletDelegate.queryUserInfo(context, listener);
    }

    /**
     * 根据百度钱包监听器获取getLoginData的数值（通过反射调用）
     * 
     * @return 登录数据，无法获取时返回null
     */
    public Map getLoginData() {
        Map retMap = null;
        Object retData = null;
        IWalletListener walletListener = this.walletListener;
        if (walletListener != null) {
            Class mClassType = walletListener.getClass();
            Method method = null;
            try {
                // getDeclaredMethod only sees methods declared on the listener's concrete class,
                // not inherited ones. If none is found, NoSuchMethodException is caught below,
                // retData stays null and the result is null.
                method = mClassType.getDeclaredMethod("getLoginData");
                if (null == method) {
                    return null;
                } else {
                    try {
                        // Any failure inside invoke is swallowed, leaving retData null so the
                        // method returns null.
                        retData = method.invoke(walletListener);
                    } catch (IllegalArgumentException e) {
                    } catch (IllegalAccessException e) {
                    } catch (InvocationTargetException e) {
                    }
                }
                if (retData == null) {
                    return null;
                }
            } catch (NoSuchMethodException e1) {
            }
            // A getLoginData that returns something other than a Map is treated the same as no
            // login data.
            if (retData instanceof Map) {
                retMap = (Map) retData;
            } else {
                retMap = null;
            }
        } else {
            retMap = null;
        }

        return retMap;
    }

    /**
     * 获取登录后的token
     * 
     * @return
     */
    public String getLoginToken() {
        
        String retTokenString = "";
        IWalletListener walletListener = this.walletListener;
        if (walletListener != null) {
            // The "pass_bduss" entry of the reflected login data takes priority. Only when it is
            // missing or empty does the listener's own getLoginToken supply the token.
            Map loginDataMap = getInstance().getLoginData();
            if (loginDataMap != null) {
                retTokenString = (String) loginDataMap.get("pass_bduss");
                if (!TextUtils.isEmpty(retTokenString)) {
                    return retTokenString;
                }
            }

            retTokenString = walletListener.getLoginToken();

        } else {
            retTokenString = "";
        }
        return retTokenString;
    }

    /**
     * 获取登录类型
     * 
     * @return 登录类型
     */
    public int getLoginType() {
        int retTypeInt = 0;
        IWalletListener walletListener = this.walletListener;
        if (walletListener != null) {
            Map loginDataMap = getInstance().getLoginData();
            String mLoginType = null;
            if (loginDataMap != null) {
                // The type is read as a decimal string: "1" returns 1, while "x" fails to parse,
                // the error is swallowed, and the value falls back to
                // walletListener.getLoginType().
                mLoginType = (String) loginDataMap.get("loginType");
                if (!TextUtils.isEmpty(mLoginType)) {
                    try {
                        retTypeInt = Integer.parseInt(mLoginType);
                        return retTypeInt;
                    } catch (Exception e) {
                    }
                }
            }

            retTypeInt = walletListener.getLoginType();
        } else {
            retTypeInt = 0;
        }
        return retTypeInt;
    }

    /**
     * 获取收款金额
     * 
     * @param context
     * @param listener
     */
    public void getWaitingRecvCount(Context context,
            final UserInfoQueryListener listener) {
        // A null context is ignored. Unlike most entry points, no walletDelegate is cached here.
        if (null != context) {
            syncLoginState(context);
            WalletNavigator.getInstance().queryWaitingRecvCount(context,
                    listener);
            initStatistics(context);
        }
    }

    /**
     * 注入 百度钱包 SDK 监听接口
     * @param l: 百度钱包 SDK 监听接口
     */
    public void initWallet(IWalletListener l) {
        // PassNormalizeNotifier reads walletListener each time it fires, so login changes reported
        // through PassUtil always reach whichever listener is current.
        walletListener = l;
        PassUtil.registerPassNormalize(new PassNormalizeNotifier(this));
    }

    /**
     * 注入 百度钱包 SDK 监听接口
     * 
     * 监听接口从BaiduWalletPluginManagerProxy中获取
     */
    public void initWallet() {
        // Null when the proxy has not yet accepted a listener through its own initWallet, leaving
        // this wallet in the logged-out default state.
        walletListener = getWalletListener();// 从BaiduWalletPluginManagerProxy中获取
        PassUtil.registerPassNormalize(new PassNormalizeRelay(this));
    }

    /**
     * 钱包SDK的错误统一处理
     * 
     * @param errorCode
     */
    public void handlerWalletError(int errorCode) {
        IWalletListener walletListener = this.walletListener;
        if (walletListener != null) {
            walletListener.handlerWalletError(errorCode);
        }
    }

    /**
     * 判断钱包账户余额有无改变
     * 
     * @param context
     * @param callback
     */
    public void hasNewBalance(final Context context,
            final BaiduWalletPluginManagerProxy.IHasBalanceCallback callback) {
        if (null == walletDelegate) {
            walletDelegate = WalletNavigator.getInstance();
        }
        syncLoginState(context);
        walletDelegate.checkHasBalance(context, callback);
        initStatistics(context);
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
     */
    public void init(Context context, Map params, InitCallBack callBack) {
        if (null == baiduPay) {
            baiduPay = BaiduPay.getInstance();
        }

        baiduPay.init(context, params, callBack);
        initStatistics(context);
    }

    /**
     * 获取 百度钱包 SDK 是否已登录
     * @return 布尔类型，true：已登陆；false：未登陆
     */
    public boolean isLogin() {
        // False without a listener, which sends syncLoginState into logout and doPay into the
        // login path.
        if (walletListener != null) {
            return walletListener.isLogin();
        }
        return false;
    }

    /**
     * 调用百度钱包 SDK 登录接口
     * @param l 登录监听器，主要用在登录成功之后的回调中
     */
    public void login(ILoginBackListener l) {
        if (walletListener != null) {
            walletListener.login(l);
        } else {
            // Without a listener, failure is reported synchronously with code -1 and an empty
            // message, before login returns.
            l.onFail(-1, "");
        }
    }

    /*
     * 拆分条码
     * @param:context 上下文
     * @param:o2oCode 条形码
     * @return:无返回
     * @throws:无抛出异常
     */
    public void parseO2OBarcode(Context context, String o2oCode) {
        if (!TextUtils.isEmpty(o2oCode)) {
            try {
                // The barcode is percent-encoded as UTF-8 so it survives as a query value; for
                // example, "a b" becomes "a+b".
                o2oCode = URLEncoder.encode(o2oCode, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            syncLoginState(context);
            startPage(context, "http://m.baidu.com/lightapp/3345414?page=" + o2oCode);
        } else {
            // An empty code shows the error toast instead, and statistics are still initialized
            // below.
            GlobalUtils.toast(context,ResUtils.getString(context, "bd_wallet_o2o_error"));
        }
        initStatistics(context);
    }

    /**
     * 检测银行卡
     * 
     * @param context
     */
    public void startBankDetection(Context context) {
        // Unlike doBankcardDetection, this neither syncs login state nor initializes statistics.
        WalletNavigator.getInstance().openBankDetection(context);
    }

    /**
     * 通过百度钱包监听器打开指定URL的页面
     * 
     * @param context
     * @param url
     */
    public void startPage(Context context, String url) {
        if (this.walletListener != null) {
            // Page loading is delegated entirely to the host listener; without one, only a
            // load-failure toast is shown.
            walletListener.startPage(url);
        } else {
            GlobalUtils.toast(context,ResUtils.getString(context, "bd_wallet_load_fail"));
        }
    }

    /**
     * 启动 百度钱包
     * @param context 上下文
     * @return 已设置钱包监听器并启动时返回true，否则返回false
     */
    public boolean startWallet(Context context) {
        boolean startSucc = false;
        if (walletListener != null) {
            if (null == walletDelegate) {
                walletDelegate = WalletNavigator.getInstance();
            }
            syncLoginState(context);
            // The shared home-page flag is cleared before the home page is opened.
            BeanConstants.mHasHomePage = false;
            walletDelegate.openWalletHome(context);
            initStatistics(context);
            // True only when a listener was installed. Without one, nothing is opened and false is
            // returned.
            startSucc = true;
        }
        return startSucc;
    }

}
