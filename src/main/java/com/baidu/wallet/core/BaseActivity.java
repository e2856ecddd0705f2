/*
 * Base activity that tracks every live wallet page in a static list, in creation order, and builds
 * shared dialogs by id. Pages enter the list in onCreate and leave it in onDestroy. This lets
 * exitEbpay close the pages flagged as part of payment, and clearTasksTopOf close everything
 * opened after a given page. onCreateDialog builds each dialog once. onPrepareDialog refills the
 * loading and prompt dialogs from mDialogMsg on every show, after the Bundle variant updates that
 * field from the message passed by GlobalUtils.safeShowDialog.
 */
package com.baidu.wallet.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.paysdk.PayCallBackManager;
import com.baidu.wallet.api.BaiduWallet;
import com.baidu.wallet.api.ILoginBackListener;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.base.widget.PromptDialog;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 钱包页面的基类：记录打开的页面，按 id 提供常用对话框。
 * 对话框 -2、0：加载中（消息为 mDialogMsg）；3、33：提示框，由页面在 onPrepareDialog 中填写；
 * 4：确认退出支付；11：登录失效，重新登录；12：显示 mDialogMsg 的错误提示。
 */
public class BaseActivity extends Activity {

    /** 打开着的页面，按打开顺序 */
    private static final List<BaseActivity> sPages = new ArrayList<BaseActivity>();

    /** 对话框的消息 */
    protected String mDialogMsg = "";

    /**
     * Set by setFlagPaySdk; only pages with this true are closed by exitEbpay.
     */
    private boolean mFlagPaySdk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sPages.add(this);
    }

    @Override
    protected void onDestroy() {
        sPages.remove(this);
        super.onDestroy();
    }

    public Activity getActivity() {
        return this;
    }

    /** 关闭页面，不要切换动画 */
    public void finishWithoutAnim() {
        finish();
        // Called right after finish so that closing this page plays no transition animation.
        overridePendingTransition(0, 0);
    }

    /** 标记为支付流程的页面，exitEbpay 时一起关闭 */
    protected void setFlagPaySdk() {
        mFlagPaySdk = true;
    }

    /** 关闭支付流程打开的所有页面 */
    public static void exitEbpay() {
        // Loops over a copy, so sPages can change while pages close without breaking the
        // iteration.
        for (BaseActivity page : new ArrayList<BaseActivity>(sPages)) {
            if (page.mFlagPaySdk) {
                page.finishWithoutAnim();
            }
        }
    }

    /** 关闭 activity 之后打开的页面 */
    public static void clearTasksTopOf(Activity activity) {
        // A page not in the list gives -1 and nothing is closed. Example: with pages A, B, C open,
        // clearTasksTopOf(A) finishes B and C.
        int index = sPages.indexOf(activity);
        if (index < 0) {
            return;
        }
        for (BaseActivity page : new ArrayList<BaseActivity>(sPages.subList(index + 1, sPages.size()))) {
            page.finishWithoutAnim();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The Activity keeps each created dialog per id, so only fixed text is set here. Content
        // that changes per show is set in onPrepareDialog.
        switch (id) {
        case -2:
        case 0:
            return new ProgressDialog(this);
        case 3:
        case 33:
        case 12:
            return new PromptDialog(this);
        case 4:
            // Cancel only dismisses; confirm dismisses and then cancels the payment through
            // PayCallBackManager.
            PromptDialog exitDialog = new PromptDialog(this);
            exitDialog.setMessage(ResUtils.getString(this, "wallet_base_exit_pay_tip"));
            exitDialog.setNegativeBtn(ResUtils.string(this, "wallet_base_cancel"),
                    new DismissListener(4));
            exitDialog.setPositiveBtn(ResUtils.string(this, "wallet_base_confirm"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GlobalUtils.safeDismissDialog(BaseActivity.this, 4);
                            PayCallBackManager.payCancel();
                        }
                    });
            return exitDialog;
        case 11:
            PromptDialog loginDialog = new PromptDialog(this);
            loginDialog.setMessage(ResUtils.getString(this, "wallet_base_relogin_tip"));
            loginDialog.setNegativeBtn(ResUtils.string(this, "wallet_base_cancel"),
                    new DismissListener(11));
            loginDialog.setPositiveBtn(ResUtils.string(this, "wallet_base_relogin"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GlobalUtils.safeDismissDialog(BaseActivity.this, 11);
                            // 登录成功后把新的登录态存入 AccountManager，用户在本页重试即可
                            BaiduWallet.getInstance().login(new ILoginBackListener() {
                                @Override
                                public void onFail(int loginType, String exceptionMsg) {
                                }

                                // Only a successful login stores the new type and token; a failure
                                // leaves the old login state and shows nothing.
                                @Override
                                public void onSuccess(int loginType, String loginToken) {
                                    AccountManager.getInstance(BaseActivity.this)
                                            .saveBdussOrToken(loginType, loginToken);
                                }
                            });
                        }
                    });
            return loginDialog;
        default:
            return super.onCreateDialog(id);
        }
    }

    /** 取出 GlobalUtils.safeShowDialog 带来的消息，再交给 onPrepareDialog(int, Dialog) */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // A missing or empty message keeps the previous mDialogMsg, so a dialog shown without one
        // reuses the last text.
        String msg = args == null ? null : args.getString(GlobalUtils.DIALOG_MSG);
        if (!TextUtils.isEmpty(msg)) {
            mDialogMsg = msg;
        }
        // Activity's default implementation forwards to onPrepareDialog(int, Dialog), which
        // applies the message.
        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        // An empty mDialogMsg falls back to the loading string.
        case -2:
        case 0:
            ((ProgressDialog) dialog).setMessage(TextUtils.isEmpty(mDialogMsg)
                    ? ResUtils.getString(this, "wallet_base_loading") : mDialogMsg);
            break;
        case 3:
        case 33:
        case 12:
            PromptDialog prompt = (PromptDialog) dialog;
            prompt.setMessage(mDialogMsg);
            // A fresh listener is set on each show; the button only closes the dialog.
            prompt.setPositiveBtn(ResUtils.string(this, "wallet_base_confirm"),
                    new DismissListener(id));
            break;
        default:
            super.onPrepareDialog(id, dialog);
        }
    }

    /**
     * Dismisses the dialog with the given id through GlobalUtils.safeDismissDialog. It serves the
     * buttons whose only job is closing.
     */
    private final class DismissListener implements View.OnClickListener {
        private final int mId;

        DismissListener(int id) {
            mId = id;
        }

        @Override
        public void onClick(View v) {
            GlobalUtils.safeDismissDialog(BaseActivity.this, mId);
        }
    }
}
