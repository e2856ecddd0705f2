// Stand-in for the WalletPlugin entry (the Plugin) and page of the fastpay plugin module, another program (see pluginstubs.StubPage).
package com.baidu.fastpay;

public class WalletPlugin extends pluginstubs.StubPage {
}
