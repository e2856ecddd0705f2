/*
 * Routes wallet entry points to screens and runs account queries. Plugin screens open through an
 * intent to WalletPluginActivity that names a package and a component, and adds a load flag of 2
 * when the matching BeanConstants switch is off. Several entry points check the network first,
 * then either open right away when logged in or log in first; a listener finishes the open after
 * login succeeds. The queries run a request bean and answer through a listener, giving -1 or false
 * when context, network or login is missing or the request fails.
 */
package com.baidu.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.UserInfoQueryListener;
import com.baidu.paysdk.PayUtils;
import com.baidu.paysdk.beans.BalanceChangeBean;
import com.baidu.paysdk.beans.UserInfoBean;
import com.baidu.paysdk.beans.WaitingRecvCountBean;
import com.baidu.paysdk.datamodel.BalanceChangeResponse;
import com.baidu.paysdk.datamodel.WaitingRecvCountResponse;
import com.baidu.paysdk.ui.WebViewActivity;
import com.baidu.wallet.api.BaiduWallet;
import com.baidu.wallet.api.BaiduWalletPluginManagerProxy;
import com.baidu.wallet.core.DebugConfig;
import com.baidu.wallet.core.beans.BeanConstants;
import com.baidu.wallet.core.beans.IBeanResponseCallback;
import com.baidu.wallet.core.plugins.pluginmanager.WalletPluginActivity;
import com.baidu.wallet.core.utils.BaiduWalletUtils;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.NetworkUtils;
import com.baidu.wallet.core.utils.ResUtils;

import java.net.URLEncoder;

public class WalletNavigator {

    private static WalletNavigator instance = null;

    private static Object lock = new Object();

    /**
     * The null check and creation happen inside lock, so concurrent first calls build only one
     * instance.
     */
    public static WalletNavigator getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new WalletNavigator();
            }
        }
        return instance;
    }

    /**
     * 已登录则直接启动页面，否则先登录，登录成功后再启动
     * 
     * @param context
     * @param intent
     *            已组装好的intent
     */
    private void startWithLogin(Context context, Intent intent) {
        // The flag is added before the branch, so the intent started later by the login listener
        // carries it too. It is also required when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!BaiduWallet.getInstance().isLogin()) {
            // The listener keeps the intent and starts it only after login succeeds; if login
            // fails, nothing opens.
            BaiduWallet.getInstance().login(new LaunchAfterLoginListener(this, context, intent));
        } else {
            context.startActivity(intent);
            // 为跳转动画
            BaiduWalletUtils.startActivityAnim(context);
        }
    }

    private void queryBalanceChange(final Context mContext, final BaiduWalletPluginManagerProxy.IHasBalanceCallback callback) {
        // A failed query answers false, as if nothing changed.
        BalanceChangeBean bean = new BalanceChangeBean(mContext);
        bean.setResponseCallback(new IBeanResponseCallback() {
            @Override
            public void onBeanExecSuccess(int taskId, Object response, String msg) {
                // The server's has_new_balance value is passed straight to the caller.
                callback.onResult(((BalanceChangeResponse) response).has_new_balance);
            }

            @Override
            public void onBeanExecFailure(int taskId, int errorNo, String errorMsg) {
                callback.onResult(false);
            }
        });
        bean.execBean();
    }

    private void fetchUserInfo(Context context, final UserInfoQueryListener listener) {

        // A null listener returns without any callback, since there is no one to answer.
        if (null == listener) {
            return;
        }

        // Context, network and login are all checked before any request, and each failure answers
        // -1 at once.
        if (context == null || !NetworkUtils.isNetworkAvailable(context) || !BaiduWallet.getInstance().isLogin()) {
            listener.onQueryComplete(-1);
            return;
        }

        UserInfoBean mUserInfoBean = new UserInfoBean(context);
        // UserInfoBeanCallback turns the response into a count of bound cards.
        mUserInfoBean.setResponseCallback(new UserInfoBeanCallback(this, listener));
        mUserInfoBean.execBean();
    }

    /**
     * Does no network or login check of its own. It is reached from openCouponManagerChecked or
     * from CouponLoginListener after login.
     */
    final void openCouponManager(Context context) {
        // The cookie is encrypted and then URL-encoded. Both it and the key value travel as query
        // parameters of the page URL.
        String cookie = URLEncoder.encode(SafePay.getInstance().encrypt(PayUtils.getCookie(context)));
        String walletHost = DebugConfig.getInstance(context).getWalletHttpsHost();
        String pw = URLEncoder.encode(SafePay.getInstance().getpw());
        String jumpUrl = walletHost + "/content/mywallet/h5/sdk_page/sdk_quan_manager.html?atbc=" + cookie + "&key=" + pw;
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle b = new Bundle();
        b.putString("webview_title", "ebpay_coupon");
        b.putString("jump_url", jumpUrl);
        intent.putExtras(b);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        BaiduWalletUtils.startActivityAnim(context);
    }

    /**
     * 启动百赚粉
     * 
     * @param context
     */
    final void openBaizhuanfen(Context context) {
        // Unlike most openers here, this starts no transition animation.
        Intent intent = new Intent();
        intent.setClass(context, WalletPluginActivity.class);
        intent.putExtra("com.baidu.paysdk.core.plugins.PACKAGE_NAME", "com.baidu.balance");
        intent.putExtra("com.baidu.paysdk.core.plugins.COMPONENT_NAME", "BaizhuanfenActivity");
        // The load flag is always set: 0 when isBalancePlugin is true, otherwise 2.
        intent.putExtra("com.baidu.paysdk.core.plugins.PLUGIN_LOAD_FLAG", BeanConstants.isBalancePlugin ? 0 : 2);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void openWalletHome(Context activity) {
        Intent intent = new Intent();
        intent.setClass(activity, WalletPluginActivity.class);
        intent.putExtra("com.baidu.paysdk.core.plugins.PACKAGE_NAME", "com.baidu.home");
        intent.putExtra("com.baidu.paysdk.core.plugins.COMPONENT_NAME", "WalletHomeActivity");
        // The load flag is only added when the switch is false; otherwise the extra is left out
        // entirely.
        if (!BeanConstants.isWalletHomePlugin)
            intent.putExtra("com.baidu.paysdk.core.plugins.PLUGIN_LOAD_FLAG", 2);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        BaiduWalletUtils.startActivityAnim(activity);
    }

    /**
     * flags is matched by exact value, not tested bit by bit, so combinations such as 3 do
     * nothing. A null context or negative flags returns at once. Records and balance only set
     * mHasHomePage and open nothing. Unmatched values are ignored.
     */
    public void openByFlags(Context context, long flags, String extraParams) {
        if (context == null || flags < 0) {
            return;
        }

        // Phone charge opens fast pay with no network or login check. Transfer, bank, coupon and
        // score all check the network first.
        if (flags == BaiduWallet.SERVICE_ID_PHONE_CHARGE) {
            openFastPay(context);
        } else if (flags == BaiduWallet.SERVICE_ID_SUPER_TRANSFER) {
            openTransfer(context);
        } else if (flags == BaiduWallet.SERVICE_ID_MY_BANK) {
            openPersonal(context);
        } else if (flags == BaiduWallet.SERVICE_ID_RECORD) {
            BeanConstants.mHasHomePage = true;
        } else if (flags == BaiduWallet.SERVICE_ID_BALANCE) {
            BeanConstants.mHasHomePage = true;
        } else if (flags == BaiduWallet.SERVICE_ID_COUPON) {
            openCouponManagerChecked(context);
        } else if (flags == BaiduWallet.SERVICE_ID_WALLET_SCORE) {
            openBaizhuanfenChecked(context);
        }
    }

    public void queryWaitingRecvCount(Context context, final UserInfoQueryListener listener) {
        // Same checks and -1 as fetchUserInfo; the answer is the waiting-receive count.
        if (null == listener) {
            return;
        }
        if (context == null || !NetworkUtils.isNetworkAvailable(context) || !BaiduWallet.getInstance().isLogin()) {
            listener.onQueryComplete(-1);
            return;
        }

        WaitingRecvCountBean bean = new WaitingRecvCountBean(context);
        bean.setResponseCallback(new IBeanResponseCallback() {
            @Override
            public void onBeanExecSuccess(int taskId, Object response, String msg) {
                // The server's waiting_recv_count is reported unchanged.
                listener.onQueryComplete(((WaitingRecvCountResponse) response).waiting_recv_count);
            }

            @Override
            public void onBeanExecFailure(int taskId, int errorNo, String errorMsg) {
                listener.onQueryComplete(-1);
            }
        });
        bean.execBean();
    }

    public void checkHasBalance(final Context context, final BaiduWalletPluginManagerProxy.IHasBalanceCallback callback) {
        // Answers false without any request when context, login or network is missing.
        if (context == null || !BaiduWallet.getInstance().isLogin() || !NetworkUtils.isNetworkAvailable(context)) {
            callback.onResult(false);
        } else {
            queryBalanceChange(context, callback);
        }
    }

    public void openTransfer(Context context) {
        // When offline, this shows a toast and opens nothing.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            GlobalUtils.toast(context, ResUtils.getString(context, "ebpay_no_network"));
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, WalletPluginActivity.class);
        intent.putExtra("com.baidu.paysdk.core.plugins.PACKAGE_NAME", "com.baidu.transfer");
        intent.putExtra("com.baidu.paysdk.core.plugins.COMPONENT_NAME", "TransferHomePageActivity");
        // This line is reached only when isTransferPlugin is false, so the conditional always puts
        // 2.
        if (!BeanConstants.isTransferPlugin)
            intent.putExtra("com.baidu.paysdk.core.plugins.PLUGIN_LOAD_FLAG", BeanConstants.isTransferPlugin ? 0 : 2);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startWithLogin(context, intent);
    }

    /**
     * Public entry to fetchUserInfo. The answer is the bound-card count, or -1.
     */
    public void queryUserInfo(Context context, final UserInfoQueryListener listener) {
        fetchUserInfo(context, listener);
    }

    /**
     * Starts right away, with no network or login check.
     */
    public void openFastPay(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WalletPluginActivity.class);
        intent.putExtra("com.baidu.paysdk.core.plugins.PACKAGE_NAME", "com.baidu.fastpay");
        intent.putExtra("com.baidu.paysdk.core.plugins.COMPONENT_NAME", "WalletPlugin");
        if (!BeanConstants.isFastPayPlugin)
            intent.putExtra("com.baidu.paysdk.core.plugins.PLUGIN_LOAD_FLAG", 2);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        BaiduWalletUtils.startActivityAnim(context);
    }

    public void openPersonal(Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            GlobalUtils.toast(context, ResUtils.getString(context, "ebpay_no_network"));
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, WalletPluginActivity.class);
        intent.putExtra("com.baidu.paysdk.core.plugins.PACKAGE_NAME", "com.baidu.personal");
        intent.putExtra("com.baidu.paysdk.core.plugins.COMPONENT_NAME", "WalletPlugin");
        if (!BeanConstants.isPersonalPlugin)
            intent.putExtra("com.baidu.paysdk.core.plugins.PLUGIN_LOAD_FLAG", 2);

        // Names the function the plugin should run. No NEW_TASK is added here because
        // startWithLogin adds it.
        intent.putExtra("com.baidu.paysdk.core.plugins.PLUGIN_FUNCTION", "accessMyBankInfo");

        startWithLogin(context, intent);
    }

    /**
     * 启动优惠券
     * 
     * @param context
     */
    public void openCouponManagerChecked(Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            GlobalUtils.toast(context, ResUtils.getString(context, "ebpay_no_network"));
            return;
        }
        // When logged in, the page opens at once. Otherwise CouponLoginListener opens it after a
        // successful login, and a failed login only toasts.
        if (BaiduWallet.getInstance().isLogin()) {
            openCouponManager(context);
        } else {
            BaiduWallet.getInstance().login(new CouponLoginListener(this, context));
        }
    }

    /**
     * Like openFastPay, this opens with no network or login check.
     */
    public void openBankDetection(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WalletPluginActivity.class);
        intent.putExtra("com.baidu.paysdk.core.plugins.PACKAGE_NAME", "com.baidu.bankdetection");
        intent.putExtra("com.baidu.paysdk.core.plugins.COMPONENT_NAME", "WalletPlugin");
        if (!BeanConstants.isBankDetectionPlugin)
            intent.putExtra("com.baidu.paysdk.core.plugins.PLUGIN_LOAD_FLAG", 2);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        BaiduWalletUtils.startActivityAnim(context);
    }

    /**
     * 启动百赚粉
     * 
     * @param context
     */
    public void openBaizhuanfenChecked(Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            GlobalUtils.toast(context, ResUtils.getString(context, "ebpay_no_network"));
            return;
        }
        // Same gate as openCouponManagerChecked. A failed login only shows a toast.
        if (BaiduWallet.getInstance().isLogin()) {
            openBaizhuanfen(context);
        } else {
            BaiduWallet.getInstance().login(new BaizhuanfenLoginListener(this, context));
        }
    }

}
