/*
 * Carries the card-bin lookup result: the card's bank and type, which extra fields the user must
 * fill, and an optional check failure. Only card_info is needed for validity, and nothing is
 * stored, so callers keep the object themselves, as the channel list does by putting it into the
 * bind request.
 */
package com.baidu.paysdk.datamodel;

import android.content.Context;

import com.baidu.wallet.core.NoProguard;
import com.baidu.wallet.core.beans.IBeanResponse;

import java.io.Serializable;

/**
 * 卡号查询（卡bin）接口返回的数据：卡所属银行、卡类型、需要填写的要素、卡号校验提示。
 */
public class GetCardInfoResponse implements IBeanResponse, Serializable {

    private static final long serialVersionUID = 1L;

    public CardInfo card_info;

    public ChannelInfo channel_info;

    // 卡号未通过算法校验时返回，code 为 100027
    public AlgorithmCheckInfo algorithm_check_info;

    public static class CardInfo implements NoProguard, Serializable {
        private static final long serialVersionUID = 1L;
        // 渠道优惠活动id
        public String activity_id;
        // 优惠后金额
        public String easypay_amount;
        // 1 信用卡，2 储蓄卡
        public int card_type;
        public String bank_no;
        public String amount_before_channel;
        public String bank_name;
        // 优惠描述
        public String desc;
    }

    public static class ChannelInfo implements NoProguard, Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * The channel list and the credit detail page both read card_item_required from here to
         * decide which inputs to show.
         */
        public CardItemRequired card_item_required;
    }

    /**
     * 各要素是否需要用户填写，"0" 表示无需填写
     */
    public static class CardItemRequired implements NoProguard, Serializable {
        private static final long serialVersionUID = 1L;
        public String valid_code;
        public String valid_date;
        public String true_name;
        public String certificate_code;
    }

    public static class AlgorithmCheckInfo implements NoProguard, Serializable {
        private static final long serialVersionUID = 1L;
        public int code;
        public String msg;
    }

    @Override
    public boolean checkResponseValidity() {
        // channel_info and algorithm_check_info may still be null on a response that passes.
        return card_info != null;
    }

    @Override
    public void storeResponse(Context context) {
    }
}
