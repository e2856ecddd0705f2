/*
 * Collects the cardholder's name, ID number and phone for binding a debit card, then asks the
 * server to check the card before moving on to SMS verification. onCreate first validates the
 * inherited bind request (mBindReq) and builds the view. It then uses cached user data, the bound
 * card or the bank's channel rules to decide whether name and ID must be typed, and hides those
 * rows when they need not be. checkFields keeps the Next button enabled only while every visible
 * required input is filled. doNext copies the inputs into mBindReq and runs a CheckCardInfoBean;
 * its callbacks either store the SMS settings and open BindSmsActivity, or report the error.
 */
package com.baidu.paysdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.paysdk.beans.PayBeanFactory;
import com.baidu.paysdk.beans.CheckCardInfoBean;
import com.baidu.paysdk.datamodel.CheckCardInfoResponse;
import com.baidu.paysdk.datamodel.GetCardInfoResponse;
import com.baidu.paysdk.storage.PayDataCache;
import com.baidu.wallet.base.datamodel.CardData;
import com.baidu.wallet.base.stastics.PayStatisticsUtil;
import com.baidu.wallet.core.beans.BeanManager;
import com.baidu.wallet.core.utils.CheckUtils;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.LogUtil;
import com.baidu.wallet.core.utils.ResUtils;

public class BindCardDetailActivity extends BindBaseActivity {

    /**
     * Tag under which beans created here are registered, so onDestroy can remove every one of them
     * in a single call.
     */
    private static final String BEAN_TAG = "BindCardDetailActivity";

    /**
     * Created on the first doNext and reused on later taps; it stays null until then, which
     * cancleRequest checks.
     */
    private CheckCardInfoBean checkCardInfoBean;

    private boolean mHasName = false; // 姓名已知或无需填写
    private boolean mHasId = false; // 身份证号已知或无需填写

    private String mName = ""; // 已知的用户姓名
    private String mId = "";   // 已知的用户身份证号

    private void initView() {

        // The layout must be added before initViewFields so that the views it looks up already
        // exist.
        addContentView(ResUtils.layout(getActivity(),
                "ebpay_layout_bind_card_detail"));

        initViewFields();

        setSubTitle(ResUtils.getString(getActivity(), "ebpay_choose_debit_type"));
        setTipTopLeft(ResUtils.getString(getActivity(), "ebpay_safe_encrypt"));

        String mBankNameStr = "";
        // The bank name comes from fresh card info when that is present, and otherwise from an
        // already bound card.
        GetCardInfoResponse gInfo = mBindReq.getmBankInfo();
        if (gInfo != null) {
            mBankNameStr = gInfo.card_info != null ? gInfo.card_info.bank_name : "";
        } else {
            CardData.BondCard bondCard = mBindReq.getmBondCard();
            if (bondCard != null) {
                mBankNameStr = bondCard.bank_name;
            }
        }

        // The label, the bank name followed by a space and the debit-mode string, is written only
        // when card info exists.
        if (gInfo != null) {
            mBankName.setText(mBankNameStr + " "
                    + ResUtils.getString(getActivity(), "wallet_base_mode_debit"));
        }

        if (gInfo != null && gInfo.card_info != null) {
            // The coupon row appears only when the channel gives both a description and an easypay
            // amount. Only the description text is shown; otherwise the row keeps its layout
            // visibility.
            if (!TextUtils.isEmpty(gInfo.card_info.desc) && !TextUtils.isEmpty(gInfo.card_info.easypay_amount)) {
                findViewById(ResUtils.id(getActivity(), "channel_coupon_layout")).setVisibility(View.VISIBLE);
                TextView tv = (TextView)findViewById(ResUtils.id(getActivity(), "channel_coupon_desc"));
                tv.setText(gInfo.card_info.desc);
            }
        }

    }

    @Override
    protected void cancleRequest() {
        // There is nothing to remove before the first doNext has created the bean.
        if (checkCardInfoBean != null) {
            BeanManager.getInstance().removeBean(checkCardInfoBean);
        }
    }

    @Override
    protected void checkFields() {
        // The button is disabled up front and re-enabled only at the end when every check passes,
        // so any failed check leaves it off.
        mNext.setEnabled(false);
        mNameClear.setVisibility(View.GONE);
        mIdCardClear.setVisibility(View.GONE);
        Window window = getActivity().getWindow();
        // -1 stands for no focused view; it matches no field id, so both clear buttons stay
        // hidden.
        int focusedId = -1;
        if (window.getCurrentFocus() != null) {
            focusedId = window.getCurrentFocus().getId();
        }
        String trueName = mTrueName.getText().toString();
        String idCard = mIdCard.getText().toString();
        String mobilePhone = mMobilePhone.getRealText().toString();
        // A clear button is shown only for the focused, enabled field and only when that field
        // holds text, so at most one of the two is visible.
        if (focusedId == mTrueName.getId() && mTrueName.isEnabled()) {
            if (!TextUtils.isEmpty(trueName)) {
                mNameClear.setVisibility(View.VISIBLE);
            }
        } else if (focusedId == mIdCard.getId() && mIdCard.isEnabled()) {
            if (!TextUtils.isEmpty(idCard)) {
                mIdCardClear.setVisibility(View.VISIBLE);
            }
        }
        boolean isEnable = true;
        // An input counts as required only when both its row and its container are visible. Rows
        // hidden in onCreate because the value is already known are skipped, even when their
        // fields are empty.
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

        // When the agreement box is shown it must be ticked. For example, with name, ID and phone
        // all filled but the box unticked, Next stays disabled.
        if (mProtocolArea.getVisibility() == View.VISIBLE && mProtocol.getVisibility() == View.VISIBLE) {
            if (mProtocol.isChecked() == false) {
                isEnable = false;
            }
        }

        if (isEnable) {
            // Clears any earlier error message once the form is complete.
            setErrorTip("");
            mNext.setEnabled(true);
        }

    }

    @Override
    protected void doNext() {
        // The progress dialog with id -2 stays up until handleResponse or handleFailure dismisses
        // it.
        GlobalUtils.safeShowDialog(this, -2,
                ResUtils.getString(getActivity(), "ebpay_safe_handle"));
        if (checkCardInfoBean == null) {
            checkCardInfoBean = (CheckCardInfoBean) PayBeanFactory
                    .getInstance().getBean(getActivity(),
                            5, BEAN_TAG);
        }
        // The callback is set on every call because the same bean instance is reused.
        checkCardInfoBean.setResponseCallback(this);

        // When the name or ID is already known, the stored value is sent instead of the hidden
        // field. For example, with mHasName true, mName is sent even though the name field is
        // empty.
        String trueName = mHasName ? mName : mTrueName.getText().toString();
        String idCard = mHasId ? mId : mIdCard.getText().toString();
        mBindReq.setmName(trueName);
        mBindReq.setmIdCard(idCard);
        // The phone is read with getRealText, the same value that checkFields and isFormValid
        // test.
        mBindReq.setmPhone(mMobilePhone.getRealText().toString());

        // The outcome reaches this activity's handleResponse or handleFailure through the callback
        // set above.
        checkCardInfoBean.execBean();
        // Starts the "timeSms" timing event and logs the SMS-code request.
        PayStatisticsUtil.onEventStart(getActivity(), "timeSms");
        PayStatisticsUtil.onEvent(getActivity(), "getSmsCode", "");
    }

    @Override
    public void handleFailure(int requestTag, int retCode, String msg) {
        // The progress dialog is dismissed before the base failure handling runs.
        GlobalUtils.safeDismissDialog(this, -2);
        super.handleFailure(requestTag, retCode, msg);

        // -8: 需要重新登录
        if (retCode == -8) {
            GlobalUtils.safeShowDialog(this, 11, "");
        } else {
            // Any other failure code shows the server message as a toast.
            GlobalUtils.toast(getActivity(), msg);
        }

        // The failure is logged as "verifySmsFail" whatever the return code.
        PayStatisticsUtil.onEvent(getActivity(), "verifySmsFail", "");

    }

    @Override
    public void handleResponse(int requestTag, Object response, String msg) {
        super.handleResponse(requestTag, response, msg);
        GlobalUtils.safeDismissDialog(this, -2);
        // The response is cast without checking requestTag; in this class only the check-card bean
        // has this activity as its callback.
        CheckCardInfoResponse ccr = (CheckCardInfoResponse) response;
        LogUtil.d(BEAN_TAG, "ccr.content.send_sms_by_bfb="
                + ccr.send_sms_by_bfb);
        // The send-SMS flag, the pattern, the length, the type and the mobile-password flag are
        // stored on mBindReq for the SMS screen.
        mBindReq.setmNeedSms(ccr.send_sms_by_bfb);

        // An empty channel number leaves any value already on the request unchanged.
        if (!TextUtils.isEmpty(ccr.channel_no)) {
            mBindReq.setChannelNo(ccr.channel_no);

        }
        mBindReq.setRegEx(ccr.sms_pattern);
        mBindReq.setSms_length(ccr.sms_length);
        mBindReq.setSms_type(ccr.sms_type);
        mBindReq.setIs_mobile_pwd(ccr.is_mobile_pwd);
        LogUtil.d(BEAN_TAG, "isNeedCheckSms =" + mBindReq.isNeedCheckSms());

        // The extras this activity was started with are passed on to BindSmsActivity.
        Bundle bundle = getIntent().getExtras();
        startActivityWithExtrasForBind(bundle, BindSmsActivity.class);
        PayStatisticsUtil.onEvent(getActivity(), "verifySmsSuccess", "");

    }

    @Override
    protected boolean isFormValid() {
        // Checks run in the order name, ID, phone. The first invalid field gets focus and a toast,
        // and the method returns false without checking the rest.
        if (mUserArea.getVisibility() == View.VISIBLE) {//true name
            if (mNameArea.getVisibility() == View.VISIBLE && mTrueName.getVisibility() == View.VISIBLE) {
                // Validation uses the trimmed text, but the untrimmed text is what gets stored on
                // mBindReq.
                if (!CheckUtils.isUserNameAvailable(mTrueName.getText().toString().trim())) {
                    mTrueName.requestFocus();
                    GlobalUtils.toast(getActivity(), ResUtils.getString(getActivity(), "ebpay_error_name"));
                    return false;
                } else {
                    String name = mTrueName.getText().toString();
                    mBindReq.setmName(name);
                }
            }
            if (mIdArea.getVisibility() == View.VISIBLE && mIdCard.getVisibility() == View.VISIBLE) {
                if (!CheckUtils.isIDcardAvailable(mIdCard.getText().toString().trim())) {
                    mIdCard.requestFocus();
                    GlobalUtils.toast(getActivity(), ResUtils.getString(getActivity(), "ebpay_error_id"));
                    return false;
                } else {
                    String id = mIdCard.getText().toString();
                    mBindReq.setmIdCard(id);
                }
            }
        }
        // The phone is checked whether or not its row is visible.
        if (!CheckUtils.isMobileAvailable(mMobilePhone.getRealText().toString())) {
            GlobalUtils.toast(getActivity(), ResUtils.getString(getActivity(), "ebpay_error_phone"));
            mMobilePhone.requestFocus();
            return false;
        } else {
            mBindReq.setmPhone(mMobilePhone.getRealText().toString());
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stastics("secondNext2");
        // Everything below runs only when checkBindVadility passes; otherwise no content view is
        // added here.
        if (checkBindVadility()) {
            // initView must run first, because the hide calls below act on views that it looks up.
            initView();
            // Bind sources 0, 1, 2, 3 and 5 set the known-value flags. Any other source leaves
            // both flags false and all rows visible.
            switch (mBindReq.getmBindFrom()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 5:
                    // For sources 0 and 1 with a mobile password set, the cached user name and ID
                    // are used. An empty cached value counts as known only if the channel marks
                    // that item NOT_NEED_FILL; for example, an empty name with true_name equal to
                    // NOT_NEED_FILL gives mHasName true.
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
                        // Otherwise a bound card, if there is one, supplies the values, but the
                        // flags depend only on the channel rules. Without bank info both flags are
                        // false and the rows stay visible.
                        CardData.BondCard bondCard = mBindReq.getmBondCard();
                        if (bondCard != null) {
                            mName = bondCard.true_name;
                            mId = bondCard.certificate_code;
                        }
                        GetCardInfoResponse bankInfo = mBindReq.getmBankInfo();
                        mHasName = bankInfo != null && NOT_NEED_FILL
                                .equals(bankInfo.channel_info.card_item_required.true_name);
                        mHasId = bankInfo != null && NOT_NEED_FILL
                                .equals(bankInfo.channel_info.card_item_required.certificate_code);

                    }
                    // The separator line is hidden when either row is hidden; the whole user area
                    // is hidden only when both are.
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
                    // Source 3 switches the title to the find-password one.
                    if (mBindReq.getmBindFrom() == 3) {
                        initActionBar("ebpay_title_find_pwd");
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes every bean registered under BEAN_TAG, including the check-card bean, before the
        // base teardown.
        BeanManager.getInstance().removeAllBeans(BEAN_TAG);
        super.onDestroy();
    }

}
