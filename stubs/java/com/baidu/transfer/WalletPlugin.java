// Stand-in for the WalletPlugin entry (the Plugin) and page of the transfer plugin module, another program (see pluginstubs.StubPage).
package com.baidu.transfer;

public class WalletPlugin extends pluginstubs.StubPage {
}
