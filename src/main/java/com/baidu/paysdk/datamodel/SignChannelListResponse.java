/*
 * Wraps the list of bank channels the channel-list page offers for choice.
 */
package com.baidu.paysdk.datamodel;

import com.baidu.wallet.core.NoProguard;

/**
 * 可签约的银行渠道，每个渠道的卡信息与卡号查询的返回相同，渠道号为 card_info.bank_no。
 */
public class SignChannelListResponse implements NoProguard {

    public GetCardInfoResponse[] channel_list;
}
