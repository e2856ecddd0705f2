/*
 * Serializable bank-card models; BondCard holds a bound card's number, bank, type, holder and
 * verification fields.
 */
package com.baidu.wallet.base.datamodel;

import com.baidu.wallet.core.NoProguard;

import java.io.Serializable;

/**
 * 银行卡数据。
 */
public class CardData implements NoProguard, Serializable {

    /**
     * 已绑定的银行卡
     */
    public static class BondCard implements NoProguard, Serializable {
        public String account_no;
        public String bank_name;
        // 2 为储蓄卡，其余为信用卡
        public int card_type;
        public String verify_code;
        public String valid_date;
        public String true_name;
        public String certificate_code;

        /** 卡号后四位 */
        public String getLast4Num() {
            // Shorter numbers come back whole, e.g. "123" gives "123". Null gives an empty string
            // instead of throwing.
            if (account_no == null || account_no.length() < 4) {
                return account_no == null ? "" : account_no;
            }
            return account_no.substring(account_no.length() - 4);
        }
    }
}
