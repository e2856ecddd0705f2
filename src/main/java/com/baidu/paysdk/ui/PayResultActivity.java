/*
 * Shows the outcome of a payment and lets the user leave the payment flow from it. onCreate takes
 * a PayResultContent and a PayRequest from the saved Bundle, or else from PayDataCache and
 * BeanRequestCache. It then picks texts, colour spans and visible buttons from isPaySuccess and
 * from the request's mPayFrom or cashier type. onClick reports the user's choice to
 * PayCallBackManager or restarts card binding through selectOtherPayType. onSaveInstanceState
 * writes both objects under the keys onCreate reads, so a recreated page shows the same result.
 */
package com.baidu.paysdk.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.paysdk.PayCallBackManager;
import com.baidu.paysdk.api.BaiduPay;
import com.baidu.paysdk.datamodel.PayRequest;
import com.baidu.paysdk.storage.PayDataCache;
import com.baidu.wallet.base.datamodel.TransferRequest;
import com.baidu.wallet.base.stastics.PayStatisticsUtil;
import com.baidu.wallet.base.widget.BdActionBar;
import com.baidu.wallet.core.BaseActivity;
import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.core.eventbus.EventBus;
import com.baidu.wallet.core.utils.ResUtils;

import java.io.Serializable;

/**
 * 支付结果页面。
 */
public class PayResultActivity extends BaseActivity implements View.OnClickListener {

    // 状态信息。
    public static class PayResultContent implements Serializable {
        /**
         * Payment type text appended to the success sub tip in the pay_from_huafei, zhuanzhang
         * cashier, type 1 transfer and goods-name cases.
         */
        public String paytype_desc;
        /**
         * Shown in the score line only when it is non-empty and has no '$'; its first run of
         * digits is coloured orange.
         */
        public String score_tip;
        public String score;
        // 支付成功与失败
        public boolean isPaySuccess;
        /**
         * Handed to PayCallBackManager.paySuccess when the finish button, or a qualifying sub tip,
         * is clicked.
         */
        public String notify;
        /**
         * Shown as the sub tip after a failed payment; when it is empty the sub tip is hidden
         * instead.
         */
        public String mErrorMsg;

        public String coupon_msg; // 支付成功后领取券的提示
        public String coupon_find_prompt; // 支付成功后领取券的提示描述
    }

    private View mBenfitView;
    private TextView mBenfitTitle;
    private TextView mBenfitDesc;

    /**
     * Not null once onCreate gets past its missing-parameter check; onClick and
     * onSaveInstanceState both read it.
     */
    private PayResultContent mPayResultContent;

    private TextView mMainTip;

    private TextView mSubTip;

    private TextView mBzfTip;

    private Button mSelPayTypeBt;

    private Button mCancelBt;

    private Button mPaySuccess;

    /**
     * May be null after onCreate. Then the success sub tip is empty and the failure main tip is an
     * empty string, and payParamsMissing has already been reported.
     */
    private PayRequest mPayRequest;

    /**
     * Looks up the action bar by resource name and returns quietly if the layout has none. The
     * title argument is a string resource name, not display text, and the left zone is hidden.
     */
    private void initActionBar(String actionBarTitle) {
        BdActionBar bar = ((BdActionBar) findViewById(ResUtils.id(getActivity(), "bdactionbar")));
        if (bar == null) {
            return;
        }
        bar.setBackgroundResource(ResUtils.drawable(getActivity(), "wallet_base_tab_bar_bg"));
        bar.setTitle(ResUtils.string(getActivity(), actionBarTitle));
        bar.setTitleAlignment(0x01);
        bar.setTitleColor(0xffffffff);
        bar.hideLeftZone();
    }

    /**
     * Left empty so the back key does nothing on this page.
     */
    @Override
    public void onBackPressed() {
        // 不让返回
    }

    /**
     * The finish button passes notify to PayCallBackManager.paySuccess. The sub tip does the same
     * only after a successful huafei or zhuanzhang payment; any other click on it does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == mPaySuccess) {
            PayCallBackManager.paySuccess(mPayResultContent.notify);

        } else if (v == mSelPayTypeBt) {
            selectOtherPayType();

        } else if (v == mCancelBt) {
            PayCallBackManager.payCancel();
        }else if(v==mSubTip){
            if (mPayResultContent.isPaySuccess && mPayRequest != null
                    && ("pay_from_huafei".equals(mPayRequest.mPayFrom) || "pay_from_zhuanzhang"
                            .equals(mPayRequest.mPayFrom))) {
                PayCallBackManager.paySuccess(mPayResultContent.notify);

            }
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setFlagPaySdk();
        setContentView(ResUtils.layout(getActivity(), "ebpay_activity_pay_result"));
        initActionBar("ebpay_bd_my_wallet");
        // A recreated activity restores from the Bundle written by onSaveInstanceState; a fresh
        // one reads the shared caches instead.
        if (null != savedInstanceState) {
            mPayResultContent = (PayResultContent) savedInstanceState.getSerializable("mPayModle");
            mPayRequest = (PayRequest) savedInstanceState.getSerializable("mPayRequest");
        } else {
            // 获取传递参数
            mPayResultContent = PayDataCache.getInstance().getPayStateContent();
            mPayRequest = (PayRequest) BeanRequestCache.getInstance().getBeanRequestFromCache(
                    "key_pay_request");
        }

        // Runs on every onCreate with this mPayFrom, including recreation from saved state, so the
        // transfer-finished event can be posted more than once for one payment.
        if (mPayRequest != null && "pay_from_zhuanzhang".equals(mPayRequest.mPayFrom)) {
            // 触发转账完成事件
            EventBus eventBus = EventBus.getInstance();
            eventBus.post(eventBus.new Event("event_key_transfer_finished", null));
        }

        // Only missing result content stops creation. With content present but no request,
        // payParamsMissing is reported and the page is still built, with the request-dependent
        // branches skipped.
        if (mPayResultContent == null || mPayRequest == null) {
            // 参数缺失
            PayCallBackManager.payParamsMissing();
            if (mPayResultContent == null) {
                return;
            }
        }

        mMainTip = (TextView) findViewById(ResUtils.id(getActivity(), "ebpay_result_tip"));
        mSubTip = (TextView) findViewById(ResUtils.id(getActivity(), "ebpay_other_tip"));
        mBzfTip = (TextView) findViewById(ResUtils.id(getActivity(), "ebpay_baizhuanfen_tip"));
        mSelPayTypeBt = (Button) findViewById(ResUtils.id(getActivity(), "select_paytype_bt"));
        mCancelBt = (Button) findViewById(ResUtils.id(getActivity(), "pay_cancel"));
        mPaySuccess = (Button) findViewById(ResUtils.id(getActivity(), "pay_success_bt"));

        // Success text comes from the first case that matches: pay_from_huafei, then zhuanzhang
        // cashier, then pay_from_zhuanzhang, then any request with a goods name. Otherwise it is
        // empty.
        SpannableString subTip;
        if (mPayResultContent.isPaySuccess) {
            String details = mPayResultContent.paytype_desc;

            mMainTip.setText(ResUtils.getString(getActivity(), "ebpay_pay_success"));

            if (mPayRequest != null && "pay_from_huafei".equals(mPayRequest.mPayFrom)) {
                // 话费相关
                StringBuilder sb = new StringBuilder();
                sb.append(ResUtils.getString(getActivity(), "ebpay_payresult_huifei"));
                if (!TextUtils.isEmpty(details)) {
                    sb.append(details).append(',');
                }
                sb.append(ResUtils.getString(getActivity(), "ebpay_payresult_jiaoyi"));

                subTip = new SpannableString(sb.toString());
                // Colours the last four characters blue and the characters at index 2 to 4 red, so
                // both spans need a text of at least five characters. For a 12-character text the
                // blue span covers index 8 up to 12.
                subTip.setSpan(
                        new ForegroundColorSpan(ResUtils.getColor(getActivity(), "ebpay_text_blue")),
                        subTip.length() - 4, subTip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                subTip.setSpan(
                        new ForegroundColorSpan(ResUtils.getColor(getActivity(), "ebpay_text_red")),
                        2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else if (mPayRequest != null && mPayRequest.isZhuanZhangCashier()) {
                // 转账相关
                StringBuilder sb = new StringBuilder();
                // Goods name, then a comma and the payment description when one exists. With
                // "Book" and "card" the text is "Book,card"; with no description it is just
                // "Book".
                sb.append(mPayRequest.mGoodName);
                if (!TextUtils.isEmpty(details)) {
                    sb.append(',').append(details);
                }
                subTip = new SpannableString(sb.toString());
            } else if (mPayRequest != null && "pay_from_zhuanzhang".equals(mPayRequest.mPayFrom)) {
                // The cached transfer request's type picks the text. Type 1 builds the same text
                // and colours as the pay_from_huafei case, and type 2 uses a fixed tip chosen by
                // payee type. Any other type, or no cached request, gives an empty tip.
                TransferRequest transferRequest = (TransferRequest) BeanRequestCache.getInstance()
                        .getBeanRequestFromCache("request_id_transfer");
                if (transferRequest != null
                        && transferRequest.mTransferType == 1) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(ResUtils.getString(getActivity(), "ebpay_payresult_transfer"));
                    if (!TextUtils.isEmpty(details)) {
                        sb.append(details).append(',');
                    }
                    sb.append(ResUtils.getString(getActivity(), "ebpay_payresult_jiaoyi"));

                    subTip = new SpannableString(sb.toString());

                    subTip.setSpan(new ForegroundColorSpan(ResUtils.getColor(getActivity(),
                            "ebpay_text_blue")), subTip.length() - 4, subTip.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    subTip.setSpan(
                            new ForegroundColorSpan(ResUtils.getColor(getActivity(),
                                    "ebpay_text_red")), 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (transferRequest != null
                        && transferRequest.mTransferType == 2) {
                    if (transferRequest != null
                            && "3".equals(transferRequest.mPayee_type)) {
                        // Payee type "3" gets a plain tip with no colouring; the last step of
                        // onCreate also leaves the sub tip unclickable for this payee type.
                        subTip = new SpannableString(ResUtils.getString(getActivity(),
                                "ebpay_none_passid_tips"));

                    } else {
                        subTip = new SpannableString(ResUtils.getString(getActivity(),
                                "ebpay_pass_tips"));
                        subTip.setSpan(new ForegroundColorSpan(ResUtils.getColor(getActivity(),
                                "ebpay_text_blue")), subTip.length() - 4, subTip.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                } else {
                    subTip = new SpannableString("");
                }

            } else if (mPayRequest != null && mPayRequest.mGoodName != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(mPayRequest.mGoodName);
                if (!TextUtils.isEmpty(details)) {
                    sb.append(',').append(details);
                }
                subTip = new SpannableString(sb.toString());

            } else {
                subTip = new SpannableString("");
            }

            mSubTip.setText(subTip);

            SpannableString bzfTip;

            // A score tip that contains '$' is skipped entirely, which leaves mBzfTip as the
            // layout defines it.
            if (!TextUtils.isEmpty(mPayResultContent.score_tip)) {
                if (!mPayResultContent.score_tip.contains("$")) {
                    bzfTip = new SpannableString(mPayResultContent.score_tip);
                    // Finds the first run of digits to colour orange. For "get 12 pts", start is 4
                    // and end is 6, so only "12" is coloured. If the run reaches the end of the
                    // text, end stays at the text length. start stays -1 until a digit is found.
                    int start = -1;
                    int end = bzfTip.length();
                    for (int i = 0; i < bzfTip.length(); i++) {
                        if (start < 0 && (bzfTip.charAt(i) >= '0' && bzfTip.charAt(i) <= '9')) {
                            start = i;
                        } else if (start >= 0
                                && !(bzfTip.charAt(i) >= '0' && bzfTip.charAt(i) <= '9')) {
                            end = i;
                            break;
                        }

                    }
                    // 未定位到数字时不着色
                    if (start < 0) {
                        start = 0;
                        end = 0;
                    }
                    bzfTip.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0x78, 0x00)), start,
                            end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mBzfTip.setVisibility(View.VISIBLE);
                    mBzfTip.setText(bzfTip);
                }
            }

            // Success shows only the finish button; the failure branch below shows the
            // other-pay-type and cancel buttons instead.
            mPaySuccess.setVisibility(View.VISIBLE);
            mSelPayTypeBt.setVisibility(View.GONE);
            mCancelBt.setVisibility(View.GONE);

            // 成功后领券
            if (null != mPayResultContent && !TextUtils.isEmpty(mPayResultContent.coupon_msg)) {
                // The coupon views are looked up only when a coupon message exists; the
                // description is set even if coupon_find_prompt is empty.
                mBenfitView = findViewById(ResUtils.id(getActivity(), "hongbao_layout"));
                mBenfitTitle = (TextView) findViewById(ResUtils.id(getActivity(),
                        "pay_success_benifit_title"));
                mBenfitDesc = (TextView) findViewById(ResUtils.id(getActivity(),
                        "pay_success_benefit_content"));
                mBenfitTitle.setText(mPayResultContent.coupon_msg);
                mBenfitDesc.setText(mPayResultContent.coupon_find_prompt);
                mBenfitView.setVisibility(View.VISIBLE);
            }
        } else {
            ImageView result = (ImageView) findViewById(ResUtils.id(getActivity(),
                    "ebpay_result_icon"));
            result.setImageResource(ResUtils.drawable(getActivity(),
                    "wallet_base_result_fail"));
            // Stays empty when there is no pay request, so the main tip is cleared.
            String payFailTip = "";
            if (mPayRequest != null && "pay_from_huafei".equals(mPayRequest.mPayFrom)) {
                payFailTip = ResUtils.getString(getActivity(), "ebpay_pay_error_huafei");

            } else if (mPayRequest != null && "pay_from_zhuanzhang".equals(mPayRequest.mPayFrom)) {
                payFailTip = ResUtils.getString(getActivity(), "ebpay_pay_error_zhuanzhuang");

            } else if (mPayRequest != null) {
                payFailTip = ResUtils.getString(getActivity(), "ebpay_pay_fail");

            }

            mMainTip.setText(payFailTip);

            if (!TextUtils.isEmpty(mPayResultContent.mErrorMsg)) {
                mSubTip.setText(mPayResultContent.mErrorMsg);
            } else {
                mSubTip.setVisibility(View.GONE);
            }

            mPaySuccess.setVisibility(View.GONE);
            mSelPayTypeBt.setVisibility(View.VISIBLE);
            mCancelBt.setVisibility(View.VISIBLE);
        }

        // All three buttons get listeners whatever the result; which ones the user can reach
        // depends on the visibility set above.
        mPaySuccess.setOnClickListener(this);
        mSelPayTypeBt.setOnClickListener(this);
        mCancelBt.setOnClickListener(this);

        // 收款方类型为 3 时提示不可点击
        TransferRequest transferRequest = (TransferRequest) BeanRequestCache.getInstance()
                .getBeanRequestFromCache("request_id_transfer");
        // The sub tip becomes clickable unless the cached transfer request has payee type "3".
        // Even when clickable, onClick acts on it only after a successful pay_from_huafei or
        // pay_from_zhuanzhang payment.
        if (transferRequest == null || !"3".equals(transferRequest.mPayee_type)) {
            mSubTip.setOnClickListener(this);
        }
    }

    /**
     * 选择其他支付方式：回到同一支付请求的输入卡号页面。
     */
    private void selectOtherPayType() {
        // exitEbpay is called first. The same request is then cached under its own request id
        // before startBindCard, so it is in the cache when card binding starts.
        BaseActivity.exitEbpay();
        BeanRequestCache.getInstance().addBeanRequestToCache(mPayRequest.getRequestId(),
                mPayRequest);
        BaiduPay.getInstance().startBindCard(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        PayStatisticsUtil.onPause(getActivity(), "PayResultActivity");
    }

    @Override
    public void onResume() {
        super.onResume();
        PayStatisticsUtil.onResume(getActivity(), "PayResultActivity");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match the ones onCreate reads, "mPayModle" and "mPayRequest".
        outState.putSerializable("mPayModle", mPayResultContent);
        outState.putSerializable("mPayRequest", mPayRequest);
        super.onSaveInstanceState(outState);
    }
}
