package com.baidu.wallet.api;

public final class Constants {

    /**
     * The ordinal is the "interface_id" the proxy sends to the wallet package.
     */
    public enum InterfaceId {
        accessMyBankInfo, accessSecurityCenter, accessTransRecords, accessWalletBalance,
        accessWalletService, doPay, doWalletPhoneCharge, doWalletSuperTransfer
    }
}
