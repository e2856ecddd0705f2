/*
 * Last bind step: shows the masked phone, waits for an SMS code of the expected length, then
 * submits the bind through BindCardBean (bizType 6). The resend link reruns CheckCardInfoBean
 * (bizType 5). Both replies come back to handleResponse or handleFailure, which dismiss the
 * waiting dialog and branch on bizType. finishBind then either hands the result to
 * PayResultActivity through PayDataCache for a payment bind, or leaves the SDK through
 * BaseActivity.exitEbpay for a plain bind. All requests carry BEAN_TAG, so cancel and destroy can
 * remove them together.
 */
package com.baidu.paysdk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.baidu.paysdk.beans.BindCardBean;
import com.baidu.paysdk.beans.CheckCardInfoBean;
import com.baidu.paysdk.beans.PayBeanFactory;
import com.baidu.paysdk.storage.PayDataCache;
import com.baidu.paysdk.ui.widget.IdentifyCodeGetFailDialog;
import com.baidu.wallet.base.controllers.PayController;
import com.baidu.wallet.core.BaseActivity;
import com.baidu.wallet.core.beans.BeanManager;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;

/**
 * 绑卡最后一步：输入短信验证码，提交绑卡（支付中的绑卡连同支付），结果交给支付结果页。
 */
public class BindSmsActivity extends BindBaseActivity {

    private static final String BEAN_TAG = "BindSmsActivity";

    private EditText mSmsCode;

    private View mResend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A false result has already finished the page, so no views are built.
        if (checkBindVadility()) {
            addContentView(ResUtils.layout(getActivity(), "ebpay_layout_bind_sms"));
            initViewFields();
            String phone = mBindReq.getmPhone();
            // Numbers of any other length, or null, are passed to the tip unmasked.
            if (phone != null && phone.length() == 11) {
                // 例如 138****8000
                phone = phone.substring(0, 3) + "****" + phone.substring(7);
            }
            setTipTopLeft(String.format(ResUtils.getString(getActivity(), "ebpay_sms_sent_tip"), phone));
            mSmsCode = (EditText) findViewById(ResUtils.id(getActivity(), "ebpay_sms_code"));
            mSmsCode.addTextChangedListener(this);
            mResend = findViewById(ResUtils.id(getActivity(), "ebpay_sms_resend"));
            mResend.setOnClickListener(this);
            checkFields();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mResend) {
            // 重新获取验证码：再次校验卡信息，由服务器重发短信
            GlobalUtils.safeShowDialog(this, -2, ResUtils.getString(getActivity(), "ebpay_safe_handle"));
            CheckCardInfoBean bean = (CheckCardInfoBean) PayBeanFactory.getInstance().getBean(getActivity(),
                    5, BEAN_TAG);
            bean.setResponseCallback(this);
            bean.execBean();
        } else {
            super.onClick(v);
        }
    }

    /** 验证码位数够了才能下一步，服务器未给出位数时不为空即可 */
    @Override
    protected void checkFields() {
        int length = mSmsCode.getText().toString().trim().length();
        // Example: with getSms_length() 6, five digits keep Next disabled and six enable it; with
        // 0, one digit is enough.
        mNext.setEnabled(mBindReq.getSms_length() > 0 ? length == mBindReq.getSms_length() : length > 0);
    }

    @Override
    protected boolean isFormValid() {
        // checkFields already gates Next on the code length, so no further check is needed.
        return true;
    }

    @Override
    protected void doNext() {
        GlobalUtils.safeShowDialog(this, -2, ResUtils.getString(getActivity(), "ebpay_safe_handle"));
        BindCardBean bean = (BindCardBean) PayBeanFactory.getInstance().getBean(getActivity(), 6, BEAN_TAG);
        bean.setSmsCode(mSmsCode.getText().toString().trim());
        bean.setResponseCallback(this);
        bean.execBean();
    }

    @Override
    public void handleResponse(int bizType, Object result, String strUrl) {
        super.handleResponse(bizType, result, strUrl);
        GlobalUtils.safeDismissDialog(this, -2);
        if (bizType == 5) {
            GlobalUtils.toast(getActivity(), ResUtils.getString(getActivity(), "ebpay_sms_resent"));
        } else if (bizType == 6) {
            PayResultActivity.PayResultContent content = (PayResultActivity.PayResultContent) result;
            // Any reply reaching here is marked as a success before finishBind.
            content.isPaySuccess = true;
            finishBind(content);
        }
    }

    @Override
    public void handleFailure(int bizType, int errCode, String errMsg) {
        super.handleFailure(bizType, errCode, errMsg);
        GlobalUtils.safeDismissDialog(this, -2);
        // errCode -8 takes precedence over bizType and opens dialog 11 instead of the normal
        // failure handling.
        if (-8 == errCode) {
            GlobalUtils.safeShowDialog(this, 11, "");
        } else if (bizType == 5) {
            new IdentifyCodeGetFailDialog(getActivity()).show();
        } else if (bizType == 6) {
            // A fresh result object carries only the server's error message into finishBind.
            PayResultActivity.PayResultContent content = new PayResultActivity.PayResultContent();
            content.mErrorMsg = errMsg;
            finishBind(content);
        }
    }

    /** 支付中的绑卡打开支付结果页；单独绑卡结束绑卡流程，失败时报告失败原因 */
    private void finishBind(PayResultActivity.PayResultContent content) {
        if (mBindReq.isRealPay()) {
            // The result is stored before PayResultActivity starts, so getPayStateContent returns
            // it there.
            PayDataCache.getInstance().setPayStateContent(content);
            startActivityForBind(PayResultActivity.class);
        } else {
            if (content.isPaySuccess) {
                GlobalUtils.toast(getActivity(), ResUtils.getString(getActivity(), "ebpay_bind_success"));
            } else {
                PayController.getInstance().bindFail(content.mErrorMsg);
            }
            // Both branches leave the SDK here, after the success toast or after the failure
            // message is passed to PayController.bindFail.
            BaseActivity.exitEbpay();
        }
    }

    @Override
    protected void cancleRequest() {
        BeanManager.getInstance().removeAllBeans(BEAN_TAG);
    }

    @Override
    public void onDestroy() {
        // Drops any request still pending under BEAN_TAG before the page goes away.
        BeanManager.getInstance().removeAllBeans(BEAN_TAG);
        super.onDestroy();
    }
}
