// Stand-in for the WalletPlugin entry (the Plugin) and page of the bankdetection plugin module, another program (see pluginstubs.StubPage).
package com.baidu.bankdetection;

public class WalletPlugin extends pluginstubs.StubPage {
}
