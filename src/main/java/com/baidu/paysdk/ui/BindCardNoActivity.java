/*
 * Runs the card-number entry screen that starts the bind-card flow. initViews shapes the screen by
 * the bind origin from mBindReq, checkFields enables Next once ten or more digits are typed, and
 * doNext sends a card-info request whose answer arrives in handleResponse or handleFailure. A good
 * result, or one the user confirms in dialog 33, goes through handCardInfo, which copies discount
 * data into the cached pay request and opens a credit or debit detail screen; some failures open
 * the channel list instead. mResult, mErrorCode and mDialogMsg carry state from the last callback
 * to onPrepareDialog, so the dialog always reflects the most recent response.
 */
package com.baidu.paysdk.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.paysdk.api.BaiduPay;
import com.baidu.paysdk.beans.GetCardInfoBean;
import com.baidu.paysdk.beans.PayBeanFactory;
import com.baidu.paysdk.beans.ScoreTipBean;
import com.baidu.paysdk.datamodel.DirectPayContentResponse;
import com.baidu.paysdk.datamodel.GetCardInfoResponse;
import com.baidu.paysdk.datamodel.PayRequest;
import com.baidu.paysdk.datamodel.ScoreTipResponse;
import com.baidu.paysdk.storage.PayDataCache;
import com.baidu.wallet.api.BaiduWallet;
import com.baidu.wallet.api.ILoginBackListener;
import com.baidu.wallet.base.controllers.PayController;
import com.baidu.wallet.base.datamodel.CardData;
import com.baidu.wallet.base.widget.PromptDialog;
import com.baidu.wallet.core.BaseActivity;
import com.baidu.wallet.core.beans.BeanManager;
import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 第一步，开始绑卡流程，输入银行卡号的页面。
 */
public class BindCardNoActivity extends BindBaseActivity {

    // 卡类型，默认是信用卡
    private int mInputCardType = 1;

    /**
     * Tag shared by every bean this screen creates, so onDestroy can remove them all together.
     */
    private final static String BEAN_TAG = "BindCardNoActivity";

    /**
     * Last card-info response; doNext clears it before each request, and the confirm button of
     * dialog 33 replays it through handCardInfo.
     */
    GetCardInfoResponse mResult;

    /**
     * Decides what the confirm button of dialog 33 does: 100027 replays mResult, 100028 opens the
     * channel list, and any other value (handleResponse resets it to -1) only dismisses.
     */
    int mErrorCode;

    /**
     * Created lazily by doNext or onAlgoTipCenterLeftClick and reused for later requests;
     * cancleRequest removes it from BeanManager.
     */
    private GetCardInfoBean getCardInfoBean;

    /**
     * Whether this screen opened as the first step; it comes from the intent or from saved state
     * and decides what back does.
     */
    private boolean isFirst;

    private Button mLoginBt;

    private LinearLayout mNoLoginArea;

    /**
     * Shows dialog 4 with an empty message; onBackPressed uses it when isFirst is set and the
     * origin is neither 1 nor 5.
     */
    private void confimExitClient() {
        GlobalUtils.safeShowDialog(this, 4, "");
    }

    /**
     * Applies a card-info response: copies discount fields into the cached pay request, stores the
     * response, card type and typed number in mBindReq, then opens the next screen. The intent's
     * own extras are reused, so the next screen gets the same inputs plus what is added here.
     */
    final void handCardInfo(GetCardInfoResponse result) {
        PayRequest payRequest = (PayRequest) BeanRequestCache.getInstance()
                .getBeanRequestFromCache("key_pay_request");
        // The cached pay request can be absent, so each copy is guarded; the discount amount is
        // only overwritten when the response carries a non-empty one.
        if (null != payRequest && null != result.card_info) {
            payRequest.setmChannelDiscountIds(result.card_info.activity_id);
        }
        if (null != payRequest && null != result.card_info &&
                !TextUtils.isEmpty(result.card_info.easypay_amount)) {
            payRequest.setmChannelDiscountAmount(result.card_info.easypay_amount);
        }
        mBindReq.setmBankInfo(result);
        // Remembered so onTipCenterLeftClick can open the supported-bank page for credit or debit
        // cards.
        mInputCardType = result.card_info.card_type;

        mBindReq.setmBankCard(mCardNoText);
        Bundle bundle = this.getIntent().getExtras();
        if (null == bundle) {
            bundle = new Bundle();
        }

        // Card type 1 is treated as credit, matching the default of mInputCardType; every other
        // type goes to the debit detail screen.
        if (result.card_info.card_type == 1) {
            // When the channel marks both valid code and valid date as NOT_NEED_FILL, the shorter
            // credit screen opens, and a bound card's stored verify code and valid date are copied
            // so they need not be typed again.
            if (null != mBindReq.getmBankInfo() && null != mBindReq.getmBankInfo().channel_info
                    && mBindReq.getmBankInfo().channel_info.card_item_required != null
                    && NOT_NEED_FILL.equals(mBindReq.getmBankInfo().channel_info.card_item_required.valid_code)
                    && NOT_NEED_FILL.equals(mBindReq.getmBankInfo().channel_info.card_item_required.valid_date)) {
                bundle.putBoolean("is_bind_from_first", true);
                CardData.BondCard beondCardTemp = mBindReq.getmBondCard();

                if (null != beondCardTemp) {
                    mBindReq.setmCvv(beondCardTemp.verify_code);
                    mBindReq.setmValidDate(beondCardTemp.valid_date);
                }
                startActivityWithExtrasForBind(bundle, BindCardDetailCredit2Activity.class);
            } else {
                startActivityWithExtrasForBind(bundle, BindCardDetailCreditActivity.class);
            }
        } else {
            startActivityWithExtrasForBind(bundle, BindCardDetailActivity.class);
        }
    }

    /**
     * Shows the not-logged-in area and wires its button to a wallet login. On success payment
     * restarts from scratch with the login type and token as init data; a failed login does
     * nothing.
     */
    private void initNLFidlds() {
        mNoLoginArea = (LinearLayout) this
                .findViewById(ResUtils.id(getActivity(), "nologin_area"));
        mNoLoginArea.setVisibility(View.VISIBLE);
        mLoginBt = (Button) this.findViewById(ResUtils.id(getActivity(),
                "login_btn"));
        mLoginBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 去登陆
                BaiduWallet.getInstance().login(new ILoginBackListener() {

                    @Override
                    public void onSuccess(int loginType, String loginToken) {

                        // Must be read before clearPaySdkRequestCache below, which drops the
                        // cached request these order params come from.
                        String orderInfo = ((PayRequest) BeanRequestCache.getInstance().getBeanRequestFromCache(
                                "key_pay_request")).mParams;

                        BeanRequestCache.getInstance().clearPaySdkRequestCache();
                        // 这里先退出收银台。
                        BaseActivity.exitEbpay();
                        Map<String, String> initData = new HashMap<String, String>();
                        initData.put("userType", "" + loginType);
                        initData.put("tokenValue", loginToken);
                        BaiduPay.getInstance().doPay(BindCardNoActivity.this, orderInfo,
                                BaiduPay.getInstance().getPayBack(), initData);

                    }

                    @Override
                    public void onFail(int errorcode, String msg) {
                    }
                });

            }
        });
    }

    /**
     * Inflates the layout and sets tips, card name and the card-number field by
     * mBindReq.getmBindFrom(): 0 picks a tip for transfer, balance charge or plain pay; 1, 5 and 6
     * switch to the set-password title when needSetPwd; 2, 5 and 6 show the bound card; 3 shows
     * the find-password tip with a masked name.
     */
    private void initViews() {
        addContentView(ResUtils.layout(getActivity(), "ebpay_layout_bind_card_no"));
        initViewFields();
        // Cashdesk type "0" hides the score tip; the same test, together with request type "2" and
        // no bound cards, also shows the login area below.
        if ("0".equals(PayDataCache.getInstance().getCashdeskType())) {
            TextView textView = (TextView) findViewById(ResUtils.id(this, "ebpay_score_tip"));
            textView.setVisibility(View.GONE);
        }

        // These are the same three conditions under which onCreate does not force the soft
        // keyboard open.
        if ("2".equals(PayDataCache.getInstance().getSpRequestType())
                && "0".equals(PayDataCache.getInstance().getCashdeskType())
                && !PayDataCache.getInstance().hasBondCards()) {
            initNLFidlds();
        }
        // Next stays disabled until checkFields, which onCreate calls right after this method,
        // finds a long enough number.
        mNext.setEnabled(false);
        mCardClear.setVisibility(View.GONE);
        switch (mBindReq.getmBindFrom()) {
        case 0:
            if (mPayReq.isZhuanZhang()) {
                setTipTopLeft(ResUtils.getString(getActivity(), "ebpay_add_debit_tip"));
            } else if (mPayReq.isBalanceCharge()) {
                setTipTopLeft(ResUtils.getString(getActivity(), "ebpay_tip_balance_charge"));
            } else {
                setTipTopLeft(ResUtils.getString(getActivity(), "ebpay_account_safe"));
            }
            setCardName();
            break;
        case 1:
            if (mBindReq.needSetPwd) {
                initActionBar("ebpay_set_phone_paycode");
                setTipTopLeft(ResUtils.getString(getActivity(), "ebpay_tobe_active_set_pwd_tips"));
            } else {
                setTipTopLeft(ResUtils.getString(getActivity(), "ebpay_account_safe"));
            }
            setCardName();
            break;
        case 2:
        case 5:
        case 6:
            if (mBindReq.getmBindFrom() == 2) {
                if (isZhuanZhang()) {
                    setTipTopLeft(ResUtils.getString(getActivity(), "ebpay_add_debit_tip"));
                } else {
                    setTipTopLeft(ResUtils.getString(getActivity(), "ebpay_tip_compl"));
                }
            } else {
                if (mBindReq.needSetPwd) {
                    initActionBar("ebpay_set_phone_paycode");
                    setTipTopLeft(ResUtils.getString(getActivity(), "ebpay_tobe_active_set_pwd_tips"));
                } else {
                    setTipTopLeft(ResUtils.getString(getActivity(), "ebpay_only_complete_top_left_tip"));
                }
            }

            // Origins 2, 5 and 6 need an existing bound card; without one the screen closes before
            // any field is touched.
            if (mBindReq.mBondCard == null) {
                finish();
                return;
            }
            String last4Num = mBindReq.mBondCard.getLast4Num();
            // With a mobile password set, the field shows bank name, card kind and last four
            // digits and is disabled, so isFormValid takes the full number from the bound card;
            // type 2 reads as debit, any other as credit. Otherwise only the hint shows the last
            // four digits and the user types the number.
            if (PayDataCache.getInstance().hasMobilePwd()) {
                // 卡号灰化
                mCardNo.setFormatEnable(false);
                int type = mBindReq.mBondCard.card_type;
                if (type == 2) {
                    mCardNo.setText(mBindReq.mBondCard.bank_name + ' '
                            + ResUtils.getString(getActivity(), "wallet_base_mode_debit") + ' '
                            + ResUtils.getString(getActivity(), "ebpay_last_nums") + last4Num);
                } else {
                    mCardNo.setText(mBindReq.mBondCard.bank_name + ' '
                            + ResUtils.getString(getActivity(), "wallet_base_mode_credit") + ' '
                            + ResUtils.getString(getActivity(), "ebpay_last_nums") + last4Num);
                }
                mCardNo.setEnabled(false);
            } else {
                mCardNo.setHint(String.format(getString(ResUtils.string(getActivity(), "ebpay_hint_last4num")),
                        last4Num));
            }
            setCardName();
            setTipCenterLeft(null);
            break;
        case 3:
            setTipTopLeft(ResUtils.getString(getActivity(), "ebpay_tip_find_pwd"));
            setTipCenterLeft(null);
            if (mBindReq.mBondCard != null) {
                last4Num = mBindReq.mBondCard.getLast4Num();
                mCardNo.setHint(String.format(getString(ResUtils.string(getActivity(), "ebpay_hint_last4num")),
                        last4Num));
            }
            // Keeps only the last character after a "*", so a three-character name becomes "*"
            // plus its third character; a null or empty name is passed on unchanged.
            String userName = PayDataCache.getInstance().getUserName();
            if (!TextUtils.isEmpty(userName)) {
                userName = "*" + userName.charAt(userName.length() - 1);
            }
            setCardNameArea(userName);
        default:
            break;
        }

        // Replaces any title set above with the wallet label when the cashdesk type is "0" and no
        // cards are bound.
        if ("0".equals(PayDataCache.getInstance().getCashdeskType()) &&
                !PayDataCache.getInstance().hasBondCards()) {
            initActionBar("ebpay_bdwallet_lable");
        }
    }

    /**
     * 跳转到银行列表
     */
    final void jumpSignChannelList() {
        // Passes the typed number both through mBindReq and as the "mCardNoText" extra; request
        // code 40976 lets onActivityResult show the message the list returns.
        if (null != mBindReq) {
            mBindReq.setmBankCard(mCardNoText);
            Bundle bundle = this.getIntent().getExtras();
            if (null == bundle) {
                bundle = new Bundle();
            }
            bundle.putString("mCardNoText", mCardNoText);
            Intent i = new Intent(getActivity(), SignChannelListActivity.class);
            i.putExtras(bundle);

            startActivityForResult(i, 40976);
        }
    }

    /**
     * Resends the card-info request with the card info the bean already holds, clearing only the
     * sub bank code, and shows dialog -2 with the ebpay_safe_handle text, which the bizType 4
     * callbacks dismiss.
     */
    private void onAlgoTipCenterLeftClick() {
        GlobalUtils.safeShowDialog(BindCardNoActivity.this, -2,
                ResUtils.getString(getActivity(), "ebpay_safe_handle"));
        if (getCardInfoBean == null)
            getCardInfoBean = (GetCardInfoBean) PayBeanFactory.getInstance().getBean(getActivity(),
                    4, BEAN_TAG);
        getCardInfoBean.setResponseCallback(this);
        mBindReq.setSubBankCode("");
        getCardInfoBean.execBean();
    }

    /**
     * Fills the card-name area with the formatted user name from PayDataCache.
     */
    private void setCardName() {
        String userName = PayDataCache.getInstance().getFormatUserName();
        setCardNameArea(userName);
    }

    @Override
    protected void cancleRequest() {
        // Only the card-info bean is cancelled here; the score-tip bean is removed with all others
        // in onDestroy.
        if (getCardInfoBean != null) {
            BeanManager.getInstance().removeBean(getCardInfoBean);
        }
    }

    @Override
    protected void checkFields() {
        // The clear button shows only while the card field has focus, is enabled and holds text.
        // Next is enabled when the number without spaces has at least ten characters: "6222 0212
        // 3" becomes "622202123", nine long, so Next stays off; a hidden field always enables it.
        boolean enableButton = true;
        mCardClear.setVisibility(View.GONE);
        View currentFocus = getWindow().getCurrentFocus();
        final String text = mCardNo.getText().toString();
        if (currentFocus != null && currentFocus.getId() == mCardNo.getId() && mCardNo.isEnabled()
                && !TextUtils.isEmpty(text)) {
            mCardClear.setVisibility(View.VISIBLE);
        }

        if (mCardNo.getVisibility() == View.VISIBLE) {
            String card = text.replace(" ", "").trim();
            boolean isValid = true;
            if (TextUtils.isEmpty(card) || card.length() < 10) {
                isValid = false;
            }
            enableButton = isValid;
        }

        mNext.setEnabled(enableButton);
    }

    @Override
    protected void doNext() {

        // checkBindVadility guards every request; when it fails nothing is sent and no dialog
        // opens.
        if (checkBindVadility()) {
            GlobalUtils.safeShowDialog(BindCardNoActivity.this, -2,
                    ResUtils.getString(getActivity(), "ebpay_safe_handle"));
            if (getCardInfoBean == null) {
                getCardInfoBean = (GetCardInfoBean) PayBeanFactory.getInstance().getBean(getActivity(),
                        4, BEAN_TAG);
            }

            getCardInfoBean.setResponseCallback(this);

            // The pair passed depends on origin: 3 sends the typed number with the bound card's
            // account_no; 2 and 5 with a mobile password send an empty first value and
            // mCardNoText, which isFormValid filled from the bound card because the field is
            // disabled. Origins 2 and 5 without a password or bound card leave the bean's earlier
            // card info.
            if (3 == mBindReq.getmBindFrom() && null != mBindReq.mBondCard) {
                getCardInfoBean.setCardInfo(mCardNoText, mBindReq.mBondCard.account_no);
            } else if (2 == mBindReq.getmBindFrom() || 5 == mBindReq.getmBindFrom()) {
                if (PayDataCache.getInstance().hasMobilePwd()) {
                    getCardInfoBean.setCardInfo("", mCardNoText);
                } else {
                    if (null != mBindReq.mBondCard) {
                        getCardInfoBean.setCardInfo(mCardNoText, mBindReq.mBondCard.account_no);
                    }
                }
            } else {
                getCardInfoBean.setCardInfo(mCardNoText, "");
            }

            // bizType comes from the pay response service for origins 0 and 2; 1, 5 and 3 use
            // fixed names, and 3 also skips verification. Origin 6 sets none, so the bean keeps
            // any earlier value.
            if (mBindReq.getmBindFrom() == 0
                    || mBindReq.getmBindFrom() == 2) {
                DirectPayContentResponse response = PayDataCache
                        .getInstance().getPayResponse();
                getCardInfoBean.setBizType(response.pay.easypay
                        .getService());
            }

            if (mBindReq.getmBindFrom() == 1) {
                getCardInfoBean.setBizType("bind_card");
            }

            if (mBindReq.getmBindFrom() == 5) {
                getCardInfoBean.setBizType("repair_card_info");
            }

            if (mBindReq.getmBindFrom() == 3) {
                getCardInfoBean.needVerify = false;
                getCardInfoBean.setBizType("find_password");
            }
            // Cleared before sending so dialog 33 cannot replay a stale result and no earlier
            // channel or sub bank code goes out with the request.
            mResult = null;
            mBindReq.setChannelNo("");
            mBindReq.setSubBankCode("");
            getCardInfoBean.execBean();
        }
    }

    @Override
    public void handleFailure(int bizType, int errCode, String errMsg) {
        super.handleFailure(bizType, errCode, errMsg);
        if (bizType == 4) {
            GlobalUtils.safeDismissDialog(BindCardNoActivity.this, -2);
            mDialogMsg = errMsg;
            if (errCode == 100010) {
                jumpSignChannelList();
            } else if (errCode == 100040 ||
                    errCode == 100026) {
                GlobalUtils.safeShowDialog(BindCardNoActivity.this, 3, "");
            } else if (errCode == 100028) {
                mErrorCode = errCode;
                // The number is appended with no separator, so errMsg "X" and number "6222" give
                // "X6222"; confirming this dialog opens the channel list.
                mDialogMsg = errMsg + mCardNoText;
                GlobalUtils.safeShowDialog(BindCardNoActivity.this, 33, "");
            } else if (-8 == errCode) {
                GlobalUtils.safeShowDialog(BindCardNoActivity.this, 11, "");
            } else {
                GlobalUtils.safeShowDialog(BindCardNoActivity.this, 12, "");
            }
        }
    }

    @Override
    public void handleResponse(int bizType, Object result, String strUrl) {
        super.handleResponse(bizType, result, strUrl);
        if (bizType == 4) {
            GlobalUtils.safeDismissDialog(BindCardNoActivity.this, -2);
            mResult = (GetCardInfoResponse) result;
            // Reset so that a dialog 33 left from an earlier failure cannot act on the old code.
            mErrorCode = -1;
            mDialogMsg = "";
            if (null != mResult.algorithm_check_info
                    && mResult.algorithm_check_info.code == 100027) {
                mErrorCode = mResult.algorithm_check_info.code;
                mDialogMsg = mResult.algorithm_check_info.msg;
                GlobalUtils.safeShowDialog(BindCardNoActivity.this, 33, "");
            } else {
                handCardInfo(mResult);
            }
            // Runs in both branches, after handCardInfo may already have started the next screen,
            // so bank_no and amount_before_channel are stored whatever the check result was.
            PayRequest payRequest = (PayRequest) BeanRequestCache.getInstance()
                    .getBeanRequestFromCache("key_pay_request");

            if (null != mResult.card_info && !TextUtils.isEmpty(mResult.card_info.bank_no)) {
                mBindReq.mBankNo = mResult.card_info.bank_no;
            }

            if (null != payRequest && null != mResult.card_info
                    && !TextUtils.isEmpty(mResult.card_info.amount_before_channel)) {
                payRequest.mAmountBeforeChannel = mResult.card_info.amount_before_channel;
            }
        } else if (bizType == 15) {
            ScoreTipResponse response = (ScoreTipResponse) result;
            if (!TextUtils.isEmpty(response.score_tip)) {
                TextView textView = (TextView) findViewById(ResUtils.id(this, "ebpay_score_tip"));
                textView.setText(response.score_tip);
            }
        }
    }

    @Override
    protected boolean isFormValid() {

        // Never rejects the form; it only fills mCardNoText, from the bound card's account_no when
        // the field is disabled (keeping the old value if there is no card) or from the field's
        // real text otherwise.
        if (!mCardNo.isEnabled()) {
            if (null != mBindReq.mBondCard) {
                mCardNoText = mBindReq.mBondCard.account_no;
            }
        } else {
            mCardNoText = mCardNo.getRealText();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the channel list with extras shows its "errMsg" in dialog
        // 3; any other result is ignored.
        if (requestCode == 40976) {
            if (RESULT_OK == resultCode) {
                if (null != data && null != data.getExtras()) {
                    mDialogMsg = data.getExtras().getString("errMsg");
                    GlobalUtils.safeShowDialog(BindCardNoActivity.this, 3, "");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Origins 1 and 5 report a bind failure to PayController with an empty message and close;
        // other origins confirm exit on the first step or go back normally.
        if (mBindReq.getmBindFrom() == 1) {
            PayController.getInstance().bindFail("");
            this.finish();
        } else if (mBindReq.getmBindFrom() == 5) {
            PayController.getInstance().bindFail("");
            this.finish();
        } else {
            if (isFirst) {
                confimExitClient();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key "isFrist" must match the one onCreate reads when the activity is recreated.
        outState.putBoolean("isFrist", isFirst);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stastics("firstNext");
        // The keyboard is forced open except in the case where initViews shows the login area
        // instead of card entry.
        if (!"2".equals(PayDataCache.getInstance().getSpRequestType())
                || !"0".equals(PayDataCache.getInstance().getCashdeskType())
                || PayDataCache.getInstance().hasBondCards()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // A fresh start reads the "bind_is_first" intent extra; a recreation reads the saved flag
        // instead.
        if (null == savedInstanceState) {
            isFirst = getIntent().getBooleanExtra("bind_is_first", false);
        } else {
            isFirst = savedInstanceState.getBoolean("isFrist", false);
        }
        // The screen is built only for a valid bind request; the score tip is requested only for
        // real payments and its answer arrives in handleResponse as bizType 15.
        if (checkBindVadility()) {
            initViews();
            checkFields();
            if (mBindReq.isRealPay()) {
                ScoreTipBean bean = (ScoreTipBean) PayBeanFactory.getInstance().getBean(getActivity(),
                        15, BEAN_TAG);
                bean.setResponseCallback(this);
                bean.execBean();
            }
        }
    }

    @Override
    public void onDestroy() {
        BeanManager.getInstance().removeAllBeans(BEAN_TAG);
        super.onDestroy();
    }

    @Override
    public void onPrepareDialog(int nID, Dialog dialog) {
        switch (nID) {
        case 3:
            PromptDialog failDialog = (PromptDialog) dialog;
            failDialog.setMessage(mDialogMsg);
            failDialog.setCanceledOnTouchOutside(false);
            failDialog.setNegativeBtn(ResUtils.string(getActivity(), "ebpay_choose_credit_tip2"),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            GlobalUtils.safeDismissDialog(BindCardNoActivity.this, 3);
                            onTipCenterLeftClick();
                        }
                    });
            failDialog.setPositiveBtn(ResUtils.string(getActivity(), "ebpay_confirm"), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GlobalUtils.safeDismissDialog(BindCardNoActivity.this, 3);
                }
            });
            break;
        case 33:
            PromptDialog algoDialog = (PromptDialog) dialog;
            algoDialog.setMessage(mDialogMsg);
            algoDialog.setCanceledOnTouchOutside(false);
            algoDialog.setNegativeBtn(ResUtils.string(getActivity(), "ebpay_choose_modify_card"),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            GlobalUtils.safeDismissDialog(BindCardNoActivity.this, 33);
                        }
                    });
            algoDialog.setPositiveBtn(ResUtils.string(getActivity(), "ebpay_choose_confirm"), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GlobalUtils.safeDismissDialog(BindCardNoActivity.this, 33);
                    // 100027 comes from handleResponse, where mResult is set; 100028 comes from
                    // handleFailure, where the typed number is still in mCardNoText.
                    if (mErrorCode == 100027) {
                        handCardInfo(mResult);
                    } else if (mErrorCode == 100028) {
                        jumpSignChannelList();
                    }
                }
            });
            break;
        default:
            super.onPrepareDialog(nID, dialog);
        }
    }

    @Override
    protected void onTipCenterLeftClick() {
        // Opens the supported-bank web page. For origin 0 it adds channel_discount_params built
        // from seller, buyer, amount, amount still to pay and service, and picks a debit-only page
        // for transfer and balance charge; plain pay and other origins pass bank_type from
        // mInputCardType.
        Intent intent = new Intent(BindCardNoActivity.this.getActivity(), WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("webview_title", "ebpay_supported_cards");
        if (mBindReq.getmBindFrom() == 0) {
            String sellerUserIdTmp = "";
            if (null != PayDataCache.getInstance().getPayResponse() &&
                    null != PayDataCache.getInstance().getPayResponse().sp) {
                sellerUserIdTmp = PayDataCache.getInstance().getSellerUserId();
            }
            // When the seller id is empty the string starts with "&", e.g.
            // "&buyer_user_id=B&total_amount=A".
            StringBuilder extraParam = new StringBuilder();
            if (!TextUtils.isEmpty(sellerUserIdTmp)) {
                extraParam.append("seller_user_id=" + sellerUserIdTmp);
            }

            DirectPayContentResponse response = PayDataCache.getInstance().getPayResponse();
            if (null != response && null != response.pay && null != response.pay.easypay) {
                String buyUserId = response.pay.easypay.getBuyerUserId();
                if (!TextUtils.isEmpty(buyUserId)) {
                    extraParam.append("&buyer_user_id=" + buyUserId);
                }

                String totalAmount = response.pay.easypay.getAmount();
                if (!TextUtils.isEmpty(totalAmount)) {
                    extraParam.append("&total_amount=" + totalAmount);
                }

                String realNeedPayAmount = PayDataCache.getInstance().getInsideTransOrder();
                if (!TextUtils.isEmpty(realNeedPayAmount)) {
                    extraParam.append("&trans_need_to_pay=" + realNeedPayAmount);
                }

                String service = response.pay.easypay.getService();
                if (!TextUtils.isEmpty(service)) {
                    extraParam.append("&service=" + service);
                }
            }
            if (isZhuanZhang()) {
                // 转账场景
                bundle.putString("jump_url",
                        "https://www.wallet.example/content/mywallet/h5/query_bank_list.html?debit_only=1");
            } else if (isBalanceCharge()) {
                //余额充值
                bundle.putString("jump_url",
                        "https://www.wallet.example/content/mywallet/h5/query_bank_list.html?debit_only=1");
            } else {
                // 普通支付
                if (mInputCardType == 1) {
                    bundle.putString("bank_type", "credit");
                } else {
                    bundle.putString("bank_type", "debit");
                }
                bundle.putString("jump_url",
                        "https://www.wallet.example/content/mywallet/h5/query_bank_list.html");
            }
            bundle.putString("channel_discount_params", extraParam.toString());
        } else {
            if (mInputCardType == 1) {
                bundle.putString("bank_type", "credit");
            } else {
                bundle.putString("bank_type", "debit");
            }
            bundle.putString("jump_url",
                    "https://www.wallet.example/content/mywallet/h5/query_bank_list.html");
        }
        StringBuilder extraParamFromSDK = new StringBuilder();
        // Always carries request_type and source_flag=3, with sp_no between them when set, e.g.
        // "request_type=R&sp_no=S&source_flag=3".
        extraParamFromSDK.append("request_type=").append(mBindReq.getCardRequestType());
        if (null != mPayReq) {
            String spNo = mPayReq.mSpNO;
            if (!TextUtils.isEmpty(spNo)) {
                extraParamFromSDK.append("&sp_no=").append(spNo);
            }
        }
        // 增加source_flag参数
        extraParamFromSDK.append("&source_flag=3");
        bundle.putString("extra_param", extraParamFromSDK.toString());
        // Reset to credit after use, so the next opening of this page shows credit cards unless a
        // new card-info response sets another type.
        mInputCardType = 1;
        intent.putExtras(bundle);
        BindCardNoActivity.this.startActivity(intent);
    }
}
