/*
 * Process-wide static flags that other code reads and may reassign; every plugin flag starts true
 * except isPluginSecurity, and mHasHomePage starts false.
 */
package com.baidu.wallet.core.beans;

/**
 * 全局开关：各业务模块是否以插件方式加载，钱包首页是否已打开。
 */
public final class BeanConstants {

    /** 钱包首页是否已在宿主中 */
    public static boolean mHasHomePage = false;

    public static boolean isWalletHomePlugin = true;
    public static boolean isTransferPlugin = true;
    public static boolean isPersonalPlugin = true;
    public static boolean isFastPayPlugin = true;
    public static boolean isBankDetectionPlugin = true;
    public static boolean isBalancePlugin = true;
    public static boolean isPluginSecurity = false;
}
