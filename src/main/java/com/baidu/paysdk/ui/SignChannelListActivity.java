/*
 * Asks the server for the bank channels a card number can use and lists them by bank name and card
 * type. Picking one stores that channel as the bind request's bank info and channel number. The
 * page is then replaced with the debit or credit detail page that matches the channel's required
 * fields. A failed query other than errCode -8 finishes with RESULT_OK and the message under
 * "errMsg".
 */
package com.baidu.paysdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.paysdk.beans.PayBeanFactory;
import com.baidu.paysdk.beans.SignChannelListBean;
import com.baidu.paysdk.datamodel.BindFastRequest;
import com.baidu.paysdk.datamodel.GetCardInfoResponse;
import com.baidu.paysdk.datamodel.SignChannelListResponse;
import com.baidu.wallet.core.beans.BeanActivity;
import com.baidu.wallet.core.beans.BeanManager;
import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;

/**
 * 银行渠道列表：卡号未能识别所属银行时由用户选择银行，选定后进入填写卡信息的页面；
 * 查询失败时以 RESULT_OK 带回 errMsg。
 */
public class SignChannelListActivity extends BeanActivity implements AdapterView.OnItemClickListener {

    private static final String BEAN_TAG = "SignChannelListActivity";

    private BindFastRequest mBindReq;

    private GetCardInfoResponse[] mChannels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFlagPaySdk();
        mBindReq = (BindFastRequest) BeanRequestCache.getInstance().getBeanRequestFromCache(
                "key_bind_card_request");
        // Without the shared bind request nothing could be filled in, so the page closes before
        // any layout or request.
        if (mBindReq == null) {
            finish();
            return;
        }
        setContentView(ResUtils.layout(getActivity(), "ebpay_layout_sign_channel_list"));
        initActionBar("ebpay_title_choose_bank");
        GlobalUtils.safeShowDialog(this, -2, ResUtils.getString(getActivity(), "ebpay_safe_handle"));
        SignChannelListBean bean = (SignChannelListBean) PayBeanFactory.getInstance().getBean(getActivity(),
                7, BEAN_TAG);
        // The card number arrives as the "mCardNoText" extra and is sent unchanged.
        bean.setCardNo(getIntent().getStringExtra("mCardNoText"));
        bean.setResponseCallback(this);
        bean.execBean();
    }

    @Override
    public void handleResponse(int bizType, Object result, String strUrl) {
        super.handleResponse(bizType, result, strUrl);
        GlobalUtils.safeDismissDialog(this, -2);
        // Kept so onItemClick can map a list position back to its channel.
        mChannels = ((SignChannelListResponse) result).channel_list;
        String[] names = new String[mChannels.length];
        for (int i = 0; i < names.length; i++) {
            // Example: card_type 1 labels the row with the credit string; 2 or any other value
            // gets the debit string.
            names[i] = mChannels[i].card_info.bank_name + " " + ResUtils.getString(getActivity(),
                    mChannels[i].card_info.card_type == 1 ? "wallet_base_mode_credit" : "wallet_base_mode_debit");
        }
        ListView list = (ListView) findViewById(ResUtils.id(getActivity(), "ebpay_channel_list"));
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
    }

    @Override
    public void handleFailure(int bizType, int errCode, String errMsg) {
        super.handleFailure(bizType, errCode, errMsg);
        GlobalUtils.safeDismissDialog(this, -2);
        if (-8 == errCode) {
            GlobalUtils.safeShowDialog(this, 11, "");
        } else {
            // RESULT_OK here marks a failure that carries a message, not a chosen channel.
            setResult(RESULT_OK, new Intent().putExtra("errMsg", errMsg));
            finish();
        }
    }

    /** 选定的渠道即该卡的银行信息，按卡类型进入储蓄卡或信用卡页面 */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GetCardInfoResponse channel = mChannels[position];
        mBindReq.setmBankInfo(channel);
        // bank_no serves as both the channel number and mBankNo of the request.
        mBindReq.setChannelNo(channel.card_info.bank_no);
        mBindReq.mBankNo = channel.card_info.bank_no;
        mBindReq.setmBankCard(getIntent().getStringExtra("mCardNoText"));
        GetCardInfoResponse.CardItemRequired required = channel.channel_info.card_item_required;
        // Example: card_type 2 goes to BindCardDetailActivity. card_type 1 with valid_code and
        // valid_date both "0" goes to BindCardDetailCredit2Activity. card_type 1 that asks for
        // either field goes to BindCardDetailCreditActivity.
        Class<?> page = channel.card_info.card_type != 1 ? BindCardDetailActivity.class
                : BindBaseActivity.NOT_NEED_FILL.equals(required.valid_code)
                && BindBaseActivity.NOT_NEED_FILL.equals(required.valid_date)
                ? BindCardDetailCredit2Activity.class : BindCardDetailCreditActivity.class;
        Intent intent = new Intent(getActivity(), page);
        // All extras, including mCardNoText, are passed on, and finish() drops this list from the
        // back stack.
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        // Drops any query still pending under BEAN_TAG.
        BeanManager.getInstance().removeAllBeans(BEAN_TAG);
        super.onDestroy();
    }
}
