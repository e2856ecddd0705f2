/*
 * Holds the parsed cashier response as nested user, pay and seller sections. A response counts as
 * valid only when pay.easypay is present. Storing it hands this object to the PayDataCache
 * singleton, whose getters then read these fields with null checks of their own.
 */
package com.baidu.paysdk.datamodel;

import android.content.Context;

import com.baidu.paysdk.storage.PayDataCache;
import com.baidu.wallet.base.datamodel.CardData;
import com.baidu.wallet.core.NoProguard;
import com.baidu.wallet.core.beans.IBeanResponse;

import java.io.Serializable;

/**
 * 收银台（directpay）接口返回的数据：用户、商户与可用的支付方式。
 */
public class DirectPayContentResponse implements IBeanResponse, Serializable {

    private static final long serialVersionUID = 1L;

    public UserInfo user;

    public PayInfo pay;

    public SpInfo sp;

    public static class UserInfo implements NoProguard, Serializable {
        private static final long serialVersionUID = 1L;
        public String true_name;
        public String certificate_code;
        // "1" 表示已设置支付密码
        public String has_mobile_pwd;
    }

    public static class PayInfo implements NoProguard, Serializable {
        private static final long serialVersionUID = 1L;
        // "0" 表示未登录用户的收银台
        public String cashdesk_type;
        /**
         * May be null on a parsed response; checkResponseValidity rejects that case.
         */
        public EasyPay easypay;
    }

    public static class EasyPay implements NoProguard, Serializable {
        private static final long serialVersionUID = 1L;
        // 已绑定的卡
        public CardData.BondCard[] bind_card_arr;
        public String service;
        public String buyer_user_id;
        public String amount;
        // 实际需要支付的金额
        public String trans_need_to_pay;

        public String getService() {
            return service;
        }

        public String getBuyerUserId() {
            return buyer_user_id;
        }

        public String getAmount() {
            return amount;
        }
    }

    public static class SpInfo implements NoProguard, Serializable {
        private static final long serialVersionUID = 1L;
        public String seller_user_id;
        public String request_type;
    }

    @Override
    public boolean checkResponseValidity() {
        // user and sp are not checked here, so PayDataCache getters still guard them against null.
        return pay != null && pay.easypay != null;
    }

    @Override
    public void storeResponse(Context context) {
        // Replaces whatever response the cache held before; the Context is not used.
        PayDataCache.getInstance().setPayResponse(this);
    }
}
