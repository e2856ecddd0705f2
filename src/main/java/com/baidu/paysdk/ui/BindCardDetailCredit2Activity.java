/*
 * Credit-card form for the cardholder's details: it gathers name, ID and phone, sends a card-check
 * request and, on success, opens BindSmsActivity with the SMS settings from the reply. Here
 * initView both builds the view and decides whether name and ID must be typed, using the bind
 * source, cached user data and the bank's channel rules, and hides the rows that need not be.
 * checkFields ties the Next button to the visible required inputs and the agreement box, while
 * isFormValid checks their formats. Beans are registered under BEAN_TAG and released together in
 * onDestroy.
 */
package com.baidu.paysdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.baidu.paysdk.beans.PayBeanFactory;
import com.baidu.paysdk.beans.CheckCardInfoBean;
import com.baidu.paysdk.datamodel.CheckCardInfoResponse;
import com.baidu.paysdk.storage.PayDataCache;
import com.baidu.wallet.base.datamodel.CardData;
import com.baidu.wallet.base.stastics.PayStatisticsUtil;
import com.baidu.wallet.core.beans.BeanManager;
import com.baidu.wallet.core.utils.CheckUtils;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;

public class BindCardDetailCredit2Activity extends BindBaseActivity {

    private static final String BEAN_TAG = "BindCardDetailCredit2Activity";

    /**
     * Key that onSaveInstanceState always writes as false.
     */
    private static final String IS_BIND_FROM_FIRST = "is_bind_from_first";
    /**
     * Created on the first doNext and reused afterwards; cancleRequest does nothing while it is
     * null.
     */
    CheckCardInfoBean checkCardInfoBean;
    private boolean mHasName = false; // 姓名已知或无需填写
    private boolean mHasId = false; // 身份证号已知或无需填写

    private String mName = ""; // 已知的用户姓名
    private String mId = "";   // 已知的用户身份证号

    private void initView() {
        // The layout is added before initViewFields so that the fields it looks up exist.
        addContentView(ResUtils.layout(this,
                "ebpay_layout_bind_creditcard_detail"));
        initViewFields();

        setSubTitle(ResUtils.getString(this, "ebpay_choose_credit_type"));
        setTipTopLeft(ResUtils.getString(this, "ebpay_safe_encrypt"));

        // The card list section is hidden on this screen.
        hideCardsArea();

        // Only bind sources 0, 1, 2, 3 and 5 set the flags; any other source leaves both false and
        // all rows visible.
        switch (mBindReq.getmBindFrom()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
                // For sources 0 and 1 with a mobile password, the cached name and ID are used. An
                // empty cached value counts as known only when the channel marks that item
                // NOT_NEED_FILL.
                if ((mBindReq.getmBindFrom() == 0 || mBindReq.getmBindFrom() == 1)
                        && PayDataCache.getInstance().hasMobilePwd()) {
                    mName = PayDataCache.getInstance().getUserName();
                    mId = PayDataCache.getInstance().getUserId();
                    mHasName = TextUtils.isEmpty(mName) ? NOT_NEED_FILL
                            .equals(mBindReq.getmBankInfo().channel_info.card_item_required.true_name)
                            : true;
                    mHasId = TextUtils.isEmpty(mId) ? NOT_NEED_FILL
                            .equals(mBindReq.getmBankInfo().channel_info.card_item_required.certificate_code)
                            : true;
                } else {
                    // Otherwise bound-card values fill mName and mId, while the flags come from
                    // the channel rules alone. For example, true_name equal to NOT_NEED_FILL with
                    // any other certificate_code gives mHasName true and mHasId false, so only the
                    // name row is hidden.
                    CardData.BondCard bondCard = mBindReq.getmBondCard();
                    if (bondCard != null) {
                        mName = bondCard.true_name;
                        mId = bondCard.certificate_code;
                    }
                    mHasName = NOT_NEED_FILL
                            .equals(mBindReq.getmBankInfo().channel_info.card_item_required.true_name);
                    mHasId = NOT_NEED_FILL
                            .equals(mBindReq.getmBankInfo().channel_info.card_item_required.certificate_code);
                }
                // The separator is hidden when either row is hidden; the user area is hidden only
                // when both are.
                if (mHasName) {
                    hideNameArea();
                    hideLineIdArea();
                }
                if (mHasId) {
                    hideIdArea();
                    hideLineIdArea();
                }
                if (mHasName && mHasId) {
                    hideUserArea();
                }
                if (mBindReq.getmBindFrom() == 3) {
                    initActionBar("ebpay_title_find_pwd");
                }

                // This check comes after the source-3 title, so when a pay password must be set,
                // this title is the last one applied.
                if (mBindReq.needSetPwd) {
                    initActionBar("ebpay_set_phone_paycode");
                }
                break;

            default:
                break;
        }


    }

    @Override
    protected void cancleRequest() {
        if (checkCardInfoBean != null) {
            BeanManager.getInstance().removeBean(checkCardInfoBean);
        }
    }

    @Override
    protected void checkFields() {
        // Next is disabled first and enabled only when every check below passes.
        mNext.setEnabled(false);
        mNameClear.setVisibility(View.GONE);
        mIdCardClear.setVisibility(View.GONE);
        Window window = getWindow();
        // -1 means no focused view, so no clear button is shown.
        int focusedId = -1;
        if (window.getCurrentFocus() != null) {
            focusedId = window.getCurrentFocus().getId();
        }
        String trueName = mTrueName.getText().toString();
        String idCard = mIdCard.getText().toString();
        String mobilePhone = mMobilePhone.getRealText().toString();
        // A clear button appears only for the focused, enabled name or ID field, and only when it
        // holds text.
        if (focusedId == mTrueName.getId() && mTrueName.isEnabled()) {
            if (!TextUtils.isEmpty(trueName)) {
                mNameClear.setVisibility(View.VISIBLE);
            }
        } else if (focusedId == mIdCard.getId() && mIdCard.isEnabled()) {
            if (!TextUtils.isEmpty(idCard)) {
                mIdCardClear.setVisibility(View.VISIBLE);
            }
        } else if (focusedId == mMobilePhone.getId() && mMobilePhone.isEnabled()) {
        }

        boolean isEnable = true;
        // Rows hidden because their values are known are skipped, so their empty fields do not
        // block Next.
        if (mUserArea.getVisibility() == View.VISIBLE) {//true name
            if (mNameArea.getVisibility() == View.VISIBLE && mTrueName.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(trueName)) {
                    isEnable = false;
                }
            }
            if (mIdArea.getVisibility() == View.VISIBLE && mIdCard.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(idCard)) {
                    isEnable = false;
                }
            }
        }
        if (mContactArea.getVisibility() == View.VISIBLE) {
            if (mPhoneArea.getVisibility() == View.VISIBLE && mMobilePhone.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(mobilePhone)) {
                    isEnable = false;
                }
            }
        }

        // A visible agreement box must be ticked before Next is enabled.
        if (mProtocolArea.getVisibility() == View.VISIBLE && mProtocol.getVisibility() == View.VISIBLE) {
            if (mProtocol.isChecked() == false) {
                isEnable = false;
            }
        }

        if (isEnable) {
            setErrorTip("");
            mNext.setEnabled(true);
        }

    }

    @Override
    protected void doNext() {
        // Dialog -2 stays up until one of the callbacks dismisses it.
        GlobalUtils.safeShowDialog(this, -2,
                ResUtils.getString(getActivity(), "ebpay_safe_handle"));

        // A known name or ID replaces the hidden field's content on the request; the phone always
        // comes from the field.
        String trueName = mHasName ? mName : mTrueName.getText().toString();
        String idCard = mHasId ? mId : mIdCard.getText().toString();
        mBindReq.setmName(trueName);
        mBindReq.setmIdCard(idCard);
        mBindReq.setmPhone(mMobilePhone.getRealText().toString());

        if (checkCardInfoBean == null) {
            checkCardInfoBean = (CheckCardInfoBean) PayBeanFactory
                    .getInstance().getBean(getActivity(),
                            5, BEAN_TAG);
        }
        // The callback is reset on each call because the bean is reused.
        checkCardInfoBean.setResponseCallback(this);

        // The outcome is delivered to handleResponse or handleFailure through the callback set
        // above.
        checkCardInfoBean.execBean();
        PayStatisticsUtil.onEventStart(this, "timeSms");
        PayStatisticsUtil.onEvent(this, "getSmsCode", "");
    }

    @Override
    public void handleFailure(int requestTag, int retCode, String msg) {
        super.handleFailure(requestTag, retCode, msg);
        // The base failure handling runs before the dialog is dismissed.
        GlobalUtils.safeDismissDialog(this, -2);
        // -8: 需要重新登录
        if (retCode == -8) {
            GlobalUtils.safeShowDialog(this, 11, "");
        } else {
            // Any code other than -8 shows the server message as a toast.
            GlobalUtils.toast(this, msg);
        }
        PayStatisticsUtil.onEvent(this, "verifySmsFail", "");
    }

    @Override
    public void handleResponse(int requestTag, Object response, String msg) {
        GlobalUtils.safeDismissDialog(this, -2);
        super.handleResponse(requestTag, response, msg);
        // The response is cast without checking requestTag. Its SMS settings are copied to
        // mBindReq, but the channel number is not.
        CheckCardInfoResponse ccr = (CheckCardInfoResponse) response;
        mBindReq.setmNeedSms(ccr.send_sms_by_bfb);
        mBindReq.setRegEx(ccr.sms_pattern);
        mBindReq.setSms_length(ccr.sms_length);
        mBindReq.setSms_type(ccr.sms_type);
        mBindReq.setIs_mobile_pwd(ccr.is_mobile_pwd);
        // Opens BindSmsActivity through startActivityForBind, without forwarding this activity's
        // extras.
        startActivityForBind(BindSmsActivity.class);
        PayStatisticsUtil.onEvent(this, "verifySmsSuccess", "");

    }

    @Override
    protected boolean isFormValid() {

        // Checks run in the order name, ID, phone; the first failure focuses its field, shows a
        // toast and returns false. Nothing is written to mBindReq here, since doNext does that.
        if (mUserArea.getVisibility() == View.VISIBLE) {//true name
            if (mNameArea.getVisibility() == View.VISIBLE && mTrueName.getVisibility() == View.VISIBLE) {
                if (!CheckUtils
                        .isUserNameAvailable(mTrueName.getText().toString().trim())) {
                    mTrueName.requestFocus();
                    GlobalUtils.toast(this, ResUtils.getString(this, "ebpay_error_name"));
                    return false;
                }
            }
            if (mIdArea.getVisibility() == View.VISIBLE && mIdCard.getVisibility() == View.VISIBLE) {
                if (!CheckUtils.isIDcardAvailable(mIdCard.getText()
                        .toString().trim())) {
                    mIdCard.requestFocus();
                    GlobalUtils.toast(this, ResUtils.getString(this, "ebpay_error_id"));
                    return false;
                }
            }
        }
        // The phone is checked even when its row is hidden.
        if (!CheckUtils.isMobileAvailable(mMobilePhone.getRealText()
                .toString())) {
            GlobalUtils.toast(this, ResUtils.getString(this, "ebpay_error_phone"));
            mMobilePhone.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stastics("secondCreditNext2");
        // The view is built only when the bind request passes checkBindVadility.
        if (checkBindVadility()) {
            initView();
        }
    }

    @Override
    public void onDestroy() {
        // Releases all beans registered under BEAN_TAG before the base teardown.
        BeanManager.getInstance().removeAllBeans(BEAN_TAG);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after super, so the saved state carries this flag as false.
        outState.putBoolean(IS_BIND_FROM_FIRST, false);
    }
}
