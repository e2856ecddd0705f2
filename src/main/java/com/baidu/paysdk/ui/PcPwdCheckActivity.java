/*
 * Checks a PC password through CheckPcPwdBean and, when the check passes, moves on to setting a
 * payment password. onCreate needs a bind-card request from BeanRequestCache or the saved Bundle,
 * plus a pay request when the bind request is a real pay; without them it finishes at once. A
 * click on the next button runs the bean, which calls back handleResponse or handleFailure. On
 * success a PwdRequest carrying the returned session key is cached and PasswordController.setPwd
 * takes over; only its onSucceed ends this activity with RESULT_OK.
 */
package com.baidu.paysdk.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.paysdk.beans.CheckPcPwdBean;
import com.baidu.paysdk.beans.PayBeanFactory;
import com.baidu.paysdk.datamodel.BindFastRequest;
import com.baidu.paysdk.datamodel.CheckPcPwdResponse;
import com.baidu.paysdk.datamodel.DirectPayContentResponse;
import com.baidu.paysdk.datamodel.PayRequest;
import com.baidu.paysdk.datamodel.PwdRequest;
import com.baidu.paysdk.storage.PayDataCache;
import com.baidu.wallet.base.controllers.PasswordController;
import com.baidu.wallet.core.beans.BeanActivity;
import com.baidu.wallet.core.beans.BeanManager;
import com.baidu.wallet.core.beans.BeanRequestBase;
import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.LogUtil;
import com.baidu.wallet.core.utils.ResUtils;

import java.io.Serializable;

/**
 * 验证 PC 密码界面
 */
public class PcPwdCheckActivity extends BeanActivity implements View.OnClickListener {
    /**
     * Tag the bean is created under in onClick; onDestroy removes all beans with this tag.
     */
    private static final String BEAN_TAG = "PcPwdCheckActivity";

    // 绑卡请求
    private BindFastRequest mBindRequest = null;

    // 支付请求
    private PayRequest mPayRequest = null;

    // PC 密码
    EditText mPcPass;

    // 验证错误提示
    private TextView mErrorTip;

    // 验证按钮
    Button mNext;

    //清除按钮
    ImageView mClear;

    @Override
    public void handleFailure(int taskId, int statusCode, String msg) {
        // Closes the progress dialog opened in onClick, which uses the same id -2. Status code -8
        // shows dialog 11 instead of the inline error; any other failure shows msg under the
        // input.
        GlobalUtils.safeDismissDialog(this, -2);
        if (statusCode == -8) {
            GlobalUtils.safeShowDialog(this, 11, "");
        } else {
            mErrorTip.setText(msg);
            mErrorTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleResponse(int taskId, Object response, String resString) {
        GlobalUtils.safeDismissDialog(this, -2);
        // Builds the request from the input's trimmed text at response time and the session_key in
        // the response. It caches the request under its own request id, then hands control to
        // PasswordController.setPwd.
        PwdRequest pwdRequest = new PwdRequest();
        pwdRequest.mFrom = 3;
        pwdRequest.mPcPass = mPcPass.getText().toString().trim();
        CheckPcPwdResponse res = (CheckPcPwdResponse) response;
        pwdRequest.mSessionKey = res.session_key; // PC 密码验证成功返回的 session_key
        BeanRequestCache.getInstance().addBeanRequestToCache(pwdRequest.getRequestId(),
                pwdRequest);

        PasswordController.getPassWordInstance().setPwd(PcPwdCheckActivity.this, true,
                new PasswordController.IPwdListener() {

                    @Override
                    public void onSucceed(String pwd) {
                        // 清空缓存
                        BeanRequestCache.getInstance().removeBeanRequestFromCache(
                                "key_pwd_request");
                        // Runs after the cached "key_pwd_request" entry is dropped; clears
                        // activities above this one and returns RESULT_OK to the caller without
                        // animation.
                        clearTasksTopOf(PcPwdCheckActivity.this);
                        setResult(RESULT_OK);
                        finishWithoutAnim();
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        LogUtil.d("setPwd onFail");
                        // Only error codes 100048 and 100045 reset the page: the cached request is
                        // dropped, the input is emptied and the keyboard is shown for a new try.
                        // Other codes are only logged.
                        if (errorCode == 100048
                                || errorCode == 100045) {
                            // 清空缓存
                            BeanRequestCache.getInstance().removeBeanRequestFromCache(
                                    "key_pwd_request");
                            clearTasksTopOf(PcPwdCheckActivity.this);
                            mPcPass.setText("");
                            GlobalUtils.showInputMethod(PcPwdCheckActivity.this,
                                    PcPwdCheckActivity.this.getCurrentFocus());
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        if (v == mNext) { // 验证
            // The progress dialog shown here is closed by whichever of handleResponse or
            // handleFailure the bean calls back.
            GlobalUtils.safeShowDialog(this, -2, "");
            CheckPcPwdBean bean = (CheckPcPwdBean) PayBeanFactory.getInstance().getBean(
                    this, 261, BEAN_TAG);
            bean.setPcPwd(mPcPass.getText().toString().trim());
            bean.setResponseCallback(this);
            bean.execBean();

        } else if (v == mClear) { // 清除按钮
            mPcPass.setText("");
            mErrorTip.setText("");
            // Clearing also hides the error tip but keeps its space, since it is INVISIBLE rather
            // than GONE.
            mErrorTip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mBindRequest = (BindFastRequest) BeanRequestCache.getInstance()
                    .getBeanRequestFromCache("key_bind_card_request");
            BeanRequestBase payBeanRequest = BeanRequestCache.getInstance()
                    .getBeanRequestFromCache("key_pay_request");
            // A cached entry under "key_pay_request" that is not a PayRequest is ignored, leaving
            // mPayRequest null.
            if (payBeanRequest != null && payBeanRequest instanceof PayRequest) {
                mPayRequest = (PayRequest) payBeanRequest;
            }
        } else {
            // Recreation restores both requests from the Bundle. The saved
            // DirectPayContentResponse is put back through storeResponse, using the values written
            // by onSaveInstanceState.
            Serializable serializable =
                    savedInstanceState.getSerializable("mBindRequest");
            if (serializable != null && serializable instanceof BindFastRequest) {
                mBindRequest = (BindFastRequest) serializable;
            }

            serializable = savedInstanceState.getSerializable("mPayRequest");
            if (serializable != null && serializable instanceof PayRequest) {
                mPayRequest = (PayRequest) serializable;
            }

            // 恢复 directpay 接口返回的数据
            serializable = savedInstanceState.getSerializable(
                    "DirectPayContentResponse");
            if (serializable != null && serializable instanceof DirectPayContentResponse) {
                ((DirectPayContentResponse) serializable).storeResponse(this);
            }

        }

        // A missing bind request, or a real pay without a pay request, ends the activity before
        // any layout is set.
        if (mBindRequest == null || (mBindRequest.isRealPay() && mPayRequest == null)) {
            finish();
        } else {
            // Both requests are written back into the cache under their own request ids, for fresh
            // starts and recreation alike.
            BeanRequestCache.getInstance().addBeanRequestToCache(mBindRequest.getRequestId(),
                    mBindRequest);
            if (mPayRequest != null) {
                BeanRequestCache.getInstance().addBeanRequestToCache(mPayRequest.getRequestId(),
                        mPayRequest);
            }

            setContentView(ResUtils.layout(this, "ebpay_layout_pc_pass"));
            initActionBar("ebpay_check_pc_pass");

            // PC 密码
            mPcPass = (EditText) findViewById(ResUtils.id(this, "ebpay_pc_pass"));
            mErrorTip = (TextView) findViewById(ResUtils.id(this, "ebpay_error_tip"));

            // 验证按钮
            mNext = (Button) findViewById(ResUtils.id(this, "ebpay_next"));
            mNext.setOnClickListener(this);

            // 清除按钮
            mClear = (ImageView) findViewById(ResUtils.id(this, "ebpay_clear"));
            mClear.setOnClickListener(this);

            // 初始化相关
            mNext.setEnabled(false);
            mClear.setVisibility(View.GONE);
            mPcPass.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Five characters leave next disabled and a sixth enables it. The clear button
                    // shows only while the field is focused and not empty.
                    mNext.setEnabled(s != null && s.length() >= 6);
                    mClear.setVisibility(mPcPass.isFocused() && !TextUtils.isEmpty(s) ? View.VISIBLE
                            : View.GONE);
                }

            });

            mPcPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Applies the same focus-and-non-empty rule when focus moves; text changes
                    // alone would not hide the button when the field loses focus.
                    mClear.setVisibility(hasFocus && !TextUtils.isEmpty(mPcPass.getText()) ?
                            View.VISIBLE
                            : View.GONE);
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        BeanManager.getInstance().removeAllBeans(BEAN_TAG);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("mBindRequest", mBindRequest);
        // A null pay request is not written, so on restore the instanceof check leaves the field
        // null.
        if (mPayRequest != null) {
            outState.putSerializable("mPayRequest", mPayRequest);
        }

        // The response held in PayDataCache is saved together with the requests, so onCreate can
        // restore it through storeResponse.
        outState.putSerializable("DirectPayContentResponse",
                PayDataCache.getInstance().getPayResponse());
        super.onSaveInstanceState(outState);
    }

}
