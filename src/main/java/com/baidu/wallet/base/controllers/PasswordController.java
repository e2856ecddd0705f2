/*
 * Shows a dialog for a new numeric payment password and submits it to the server. When OK is
 * pressed, the entered text goes into the PwdRequest cached under "key_pwd_request", and a
 * SetPwdBean sends it. The result goes to the IPwdListener: success passes back the entered
 * password, while failure shows the server message as a toast and then passes the code and message
 * on. A PwdRequest must already be in BeanRequestCache before the user confirms.
 */
package com.baidu.wallet.base.controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.baidu.paysdk.beans.SetPwdBean;
import com.baidu.paysdk.datamodel.PwdRequest;
import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.core.beans.IBeanResponseCallback;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;

/**
 * 支付密码的控制。
 */
public class PasswordController {

    /**
     * 设置支付密码的结果
     */
    public interface IPwdListener {
        void onSucceed(String pwd);

        void onFail(int errorCode, String errorMsg);
    }

    /**
     * Created lazily by the synchronized getPassWordInstance, so concurrent first calls share one
     * instance.
     */
    private static PasswordController sInstance;

    private PasswordController() {
    }

    public static synchronized PasswordController getPassWordInstance() {
        if (sInstance == null) {
            sInstance = new PasswordController();
        }
        return sInstance;
    }

    /**
     * 设置支付密码：对话框中输入 6 位数字的新密码，随缓存的 PwdRequest 发给服务器。
     *
     * @param cancelable 对话框可否取消
     */
    public void setPwd(final Context context, boolean cancelable, final IPwdListener listener) {
        final EditText pwdView = new EditText(context);
        pwdView.setId(android.R.id.edit);
        // Number class with the password variation: digits only, shown masked.
        pwdView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Caps input at six characters; shorter input is not rejected here and is sent as entered.
        pwdView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
        new AlertDialog.Builder(context).setTitle(ResUtils.string(context, "ebpay_set_pay_pwd"))
                .setView(pwdView).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Read when OK is pressed, not when the dialog opens.
                        final String pwd = pwdView.getText().toString();
                        PwdRequest pwdRequest = (PwdRequest) BeanRequestCache.getInstance()
                                .getBeanRequestFromCache("key_pwd_request");
                        pwdRequest.mPayPass = pwd;
                        SetPwdBean bean = new SetPwdBean(context);
                        bean.setResponseCallback(new IBeanResponseCallback() {

                            @Override
                            public void onBeanExecSuccess(int beanId, Object response, String content) {
                                listener.onSucceed(pwd);
                            }

                            @Override
                            public void onBeanExecFailure(int beanId, int errorCode, String errorMsg) {
                                // The toast comes before the listener runs, so the user sees the
                                // server message whatever the listener does.
                                GlobalUtils.toast(context, errorMsg);
                                listener.onFail(errorCode, errorMsg);
                            }
                        });
                        bean.execBean();
                    }
                }).show();
    }
}
