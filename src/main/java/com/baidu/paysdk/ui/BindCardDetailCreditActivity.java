/*
 * Adds CVV and expiry inputs to BindCardDetailCredit2Activity, each hidden when the server's
 * card_item_required marks it "0". Visibility is the switch throughout: checkFields, isFormValid
 * and doNext only look at an input whose area is VISIBLE, and the parent class's versions also
 * run.
 */
package com.baidu.paysdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.baidu.paysdk.datamodel.GetCardInfoResponse;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;

/**
 * Credit-card detail step that also asks the CVV and the expiry date, each unless the server marks
 * it NOT_NEED_FILL. Otherwise the same page as BindCardDetailCredit2Activity.
 */
public class BindCardDetailCreditActivity extends BindCardDetailCredit2Activity {

    private EditText mCvv;
    private EditText mValidDate;
    private View mCvvArea;
    private View mValidDateArea;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCvv = (EditText) findViewById(ResUtils.id(this, "ebpay_cvv"));
        mValidDate = (EditText) findViewById(ResUtils.id(this, "ebpay_valid_date"));
        // A layout without the CVV input ends setup here, leaving mCvvArea null so checkFields
        // skips its extra checks.
        if (mCvv == null) {
            return;
        }
        mCvvArea = findViewById(ResUtils.id(this, "ebpay_cvv_area"));
        mValidDateArea = findViewById(ResUtils.id(this, "ebpay_valid_date_area"));
        // The bank info comes from the shared bind request, set for instance when a channel is
        // picked from the list.
        GetCardInfoResponse.CardItemRequired required = mBindReq.getmBankInfo().channel_info.card_item_required;
        if (NOT_NEED_FILL.equals(required.valid_code)) {
            mCvvArea.setVisibility(View.GONE);
        }
        if (NOT_NEED_FILL.equals(required.valid_date)) {
            mValidDateArea.setVisibility(View.GONE);
        }
        mCvv.addTextChangedListener(this);
        mValidDate.addTextChangedListener(this);
        // Runs once so Next starts disabled when a shown field is empty.
        checkFields();
    }

    /** 本页要填写卡背面信息，卡片区域不隐藏 */
    @Override
    protected void hideCardsArea() {
    }

    @Override
    protected void checkFields() {
        super.checkFields();
        // Reads as (CVV empty and shown) or (date empty and shown), since && binds tighter than
        // ||. It can only disable Next after the parent decided, never enable it.
        if (mCvvArea != null && (TextUtils.isEmpty(shown(mCvv)) && asked(mCvvArea)
                || TextUtils.isEmpty(shown(mValidDate)) && asked(mValidDateArea))) {
            mNext.setEnabled(false);
        }
    }

    @Override
    protected boolean isFormValid() {
        // CVV 为 3 位数字，有效期为 4 位数字（月月年年）
        if (asked(mCvvArea) && !shown(mCvv).matches("\\d{3}")) {
            mCvv.requestFocus();
            GlobalUtils.toast(this, ResUtils.getString(this, "ebpay_error_cvv"));
            return false;
        }
        // Month 01 to 12, then two year digits: "0826" passes, while "1326" and "826" fail.
        if (asked(mValidDateArea) && !shown(mValidDate).matches("(0[1-9]|1[0-2])\\d{2}")) {
            mValidDate.requestFocus();
            GlobalUtils.toast(this, ResUtils.getString(this, "ebpay_error_date"));
            return false;
        }
        return super.isFormValid();
    }

    @Override
    protected void doNext() {
        // Hidden fields are not written, so the bind request keeps whatever value it already had
        // for them.
        if (asked(mCvvArea)) {
            mBindReq.setmCvv(shown(mCvv));
        }
        if (asked(mValidDateArea)) {
            mBindReq.setmValidDate(shown(mValidDate));
        }
        super.doNext();
    }

    private static boolean asked(View area) {
        return area.getVisibility() == View.VISIBLE;
    }

    private static String shown(EditText input) {
        return input.getText().toString().trim();
    }
}
