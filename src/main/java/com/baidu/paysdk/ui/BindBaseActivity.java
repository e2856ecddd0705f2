/*
 * Shared base for the bind-card pages. It loads the bind and pay requests from BeanRequestCache,
 * builds the common frame, wires the inputs to one listener set, and leaves checkFields,
 * isFormValid and doNext to subclasses. A subclass calls checkBindVadility, then addContentView
 * with its own layout, then initViewFields, because the fields are looked up in the content view,
 * which must be set first. Text edits, focus changes and protocol toggles all rerun checkFields,
 * while the Next button runs isFormValid and only then doNext. Cancelling waiting dialog -2 calls
 * cancleRequest so subclasses can drop their requests.
 */
package com.baidu.paysdk.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.paysdk.datamodel.BindFastRequest;
import com.baidu.paysdk.datamodel.PayRequest;
import com.baidu.paysdk.ui.widget.DivisionEditText;
import com.baidu.wallet.base.stastics.PayStatisticsUtil;
import com.baidu.wallet.core.beans.BeanActivity;
import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.core.utils.BaiduWalletUtils;
import com.baidu.wallet.core.utils.ResUtils;

/**
 * 绑卡各页面的公共部分：绑卡与支付请求、输入框与各区域、提示，下一步先 isFormValid 再 doNext，
 * 输入变化时 checkFields。
 */
public abstract class BindBaseActivity extends BeanActivity implements View.OnClickListener,
        View.OnFocusChangeListener, TextWatcher, CompoundButton.OnCheckedChangeListener {

    // 服务器返回的要素无需填写
    protected static final String NOT_NEED_FILL = "0";

    /**
     * Null if the flow did not cache a bind request; checkBindVadility then closes the page.
     */
    protected BindFastRequest mBindReq;
    /**
     * Only required when the bind is part of a real payment.
     */
    protected PayRequest mPayReq;

    // 输入的卡号（去掉空格）
    protected String mCardNoText = "";

    protected DivisionEditText mCardNo;
    protected View mCardClear;
    protected TextView mBankName;
    protected View mUserArea;
    protected View mNameArea;
    protected EditText mTrueName;
    protected View mNameClear;
    protected View mLineIdArea;
    protected View mIdArea;
    protected EditText mIdCard;
    protected View mIdCardClear;
    protected View mContactArea;
    protected View mPhoneArea;
    protected DivisionEditText mMobilePhone;
    protected View mProtocolArea;
    protected CheckBox mProtocol;
    protected View mCardsArea;
    protected Button mNext;

    private TextView mTipTopLeft;
    private TextView mTipCenterLeft;
    private TextView mSubTitle;
    private TextView mErrorTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFlagPaySdk();
        // Read by the same keys the requests report as their request ids, e.g. "key_pay_request"
        // from PayRequest.
        mBindReq = (BindFastRequest) BeanRequestCache.getInstance().getBeanRequestFromCache(
                "key_bind_card_request");
        mPayReq = (PayRequest) BeanRequestCache.getInstance().getBeanRequestFromCache("key_pay_request");
    }

    /** 绑卡请求缺失，或支付中的绑卡缺少支付请求时关闭页面 */
    protected boolean checkBindVadility() {
        // A plain bind passes with mPayReq null. A real pay bind needs both requests; otherwise
        // the page finishes, and false tells the caller to skip setting up views.
        if (mBindReq == null || (mBindReq.isRealPay() && mPayReq == null)) {
            finish();
            return false;
        }
        return true;
    }

    protected void addContentView(int layoutId) {
        // The shared frame goes in first. The page layout is then inflated into its
        // ebpay_bind_content container and attached directly (third argument true).
        setContentView(ResUtils.layout(getActivity(), "ebpay_layout_bind_base"));
        LayoutInflater.from(this).inflate(layoutId,
                (ViewGroup) findViewById(ResUtils.id(getActivity(), "ebpay_bind_content")), true);
        initActionBar("ebpay_title_bind_card");
    }

    protected void initViewFields() {
        mCardNo = (DivisionEditText) find("ebpay_card_no");
        mCardClear = find("ebpay_card_clear");
        mBankName = (TextView) find("ebpay_bank_name");
        mUserArea = find("ebpay_user_area");
        mNameArea = find("ebpay_name_area");
        mTrueName = (EditText) find("ebpay_true_name");
        mNameClear = find("ebpay_name_clear");
        mLineIdArea = find("ebpay_line_id");
        mIdArea = find("ebpay_id_area");
        mIdCard = (EditText) find("ebpay_id_card");
        mIdCardClear = find("ebpay_id_card_clear");
        mContactArea = find("ebpay_contact_area");
        mPhoneArea = find("ebpay_phone_area");
        mMobilePhone = (DivisionEditText) find("ebpay_mobile_phone");
        mProtocolArea = find("ebpay_protocol_area");
        mProtocol = (CheckBox) find("ebpay_protocol");
        mCardsArea = find("ebpay_cards_area");
        mNext = (Button) find("ebpay_next");
        mTipTopLeft = (TextView) find("ebpay_tip_top_left");
        mTipCenterLeft = (TextView) find("ebpay_tip_center_left");
        mSubTitle = (TextView) find("ebpay_sub_title");
        mErrorTip = (TextView) find("ebpay_error_tip");

        // The null checks let subclass layouts omit any of these views; a missing one simply gets
        // no listener.
        EditText[] inputs = {mCardNo, mTrueName, mIdCard, mMobilePhone};
        for (EditText input : inputs) {
            if (input != null) {
                input.addTextChangedListener(this);
                input.setOnFocusChangeListener(this);
            }
        }
        View[] clickables = {mCardClear, mNameClear, mIdCardClear, mNext, mTipCenterLeft};
        for (View v : clickables) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
        if (mProtocol != null) {
            mProtocol.setOnCheckedChangeListener(this);
        }
    }

    private View find(String name) {
        // Resolves the id from its resource name, then searches the current content view.
        return findViewById(ResUtils.id(getActivity(), name));
    }

    @Override
    public void onClick(View v) {
        if (v == mNext) {
            // Validation gates doNext, so doNext can assume the input is valid.
            if (isFormValid()) {
                doNext();
            }
        } else if (v == mCardClear) {
            // Clearing a field fires afterTextChanged, which reruns checkFields.
            mCardNo.setText("");
        } else if (v == mNameClear) {
            mTrueName.setText("");
        } else if (v == mIdCardClear) {
            mIdCard.setText("");
        } else if (v == mTipCenterLeft) {
            onTipCenterLeftClick();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // checkFields runs on every focus change, toggle and edit, so it must stay cheap and
        // repeatable.
        checkFields();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        checkFields();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        checkFields();
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Only dialog -2, the waiting dialog shown during requests, gets the cancel hook; other
        // dialogs keep their default behaviour.
        if (id == -2) {
            // 取消等待框即取消正在进行的请求
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface d) {
                    cancleRequest();
                }
            });
        }
    }

    protected void setTipTopLeft(String tip) {
        mTipTopLeft.setText(tip);
    }

    /** 为 null 时隐藏“支持的银行卡”入口 */
    protected void setTipCenterLeft(String tip) {
        // Empty as well as null hides the entry; any text shows it again.
        if (TextUtils.isEmpty(tip)) {
            mTipCenterLeft.setVisibility(View.GONE);
        } else {
            mTipCenterLeft.setText(tip);
            mTipCenterLeft.setVisibility(View.VISIBLE);
        }
    }

    protected void setSubTitle(String title) {
        mSubTitle.setText(title);
        mSubTitle.setVisibility(View.VISIBLE);
    }

    protected void setErrorTip(String tip) {
        mErrorTip.setText(tip);
        // Passing null or "" clears and hides the tip.
        mErrorTip.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
    }

    /** 持卡人姓名，为空时不显示 */
    protected void setCardNameArea(String userName) {
        // The area and its text view are looked up on each call rather than kept in fields.
        find("ebpay_card_name_area").setVisibility(TextUtils.isEmpty(userName) ? View.GONE : View.VISIBLE);
        ((TextView) find("ebpay_card_name")).setText(userName);
    }

    protected void hideUserArea() {
        mUserArea.setVisibility(View.GONE);
    }

    protected void hideNameArea() {
        mNameArea.setVisibility(View.GONE);
    }

    protected void hideIdArea() {
        mIdArea.setVisibility(View.GONE);
    }

    protected void hideLineIdArea() {
        mLineIdArea.setVisibility(View.GONE);
    }

    protected void hideCardsArea() {
        mCardsArea.setVisibility(View.GONE);
    }

    protected boolean isZhuanZhang() {
        // False when no pay request was cached.
        return mPayReq != null && mPayReq.isZhuanZhang();
    }

    protected boolean isBalanceCharge() {
        return mPayReq != null && mPayReq.isBalanceCharge();
    }

    protected void stastics(String event) {
        // Reports the event with an empty extra value.
        PayStatisticsUtil.onEvent(getActivity(), event, "");
    }

    protected void startActivityForBind(Class<?> cls) {
        startActivityWithExtrasForBind(null, cls);
    }

    protected void startActivityWithExtrasForBind(Bundle extras, Class<?> cls) {
        // Extras may be null, in which case the page opens without them; the SDK transition
        // animation is applied after startActivity.
        Intent intent = new Intent(getActivity(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        BaiduWalletUtils.startActivityAnim(getActivity());
    }

    /**
     * Hook for clicks on the tip entry; empty by default.
     */
    protected void onTipCenterLeftClick() {
    }

    /**
     * Hook run when the waiting dialog is cancelled; BindSmsActivity, for example, removes its
     * beans by tag.
     */
    protected void cancleRequest() {
    }

    /**
     * Enables or disables Next from the current field contents; called on every change.
     */
    protected abstract void checkFields();

    /**
     * Returning false stops doNext from running after the Next click.
     */
    protected abstract boolean isFormValid();

    /**
     * Runs only after isFormValid returned true.
     */
    protected abstract void doNext();
}
