package com.baidu.wallet.core.plugins.pluginproxy;

/**
 * The second proxy page (proxy type 1 of WalletPluginActivity): it hosts a plugin page the same way.
 */
public class WalletProxyActivity2 extends WalletProxyActivity {
}
