package com.baidu.wallet.core.plugins.pluginfake;

import com.baidu.wallet.core.NoProguard;

/**
 * 插件的入口类：每个插件包中的 &lt;包名&gt;.WalletPlugin 实现它，插件加载时被实例化。
 */
public interface Plugin extends NoProguard {
}
