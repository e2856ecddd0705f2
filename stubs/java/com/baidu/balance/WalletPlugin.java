// Stand-in for the WalletPlugin entry (the Plugin) and page of the balance plugin module, another program (see pluginstubs.StubPage).
package com.baidu.balance;

public class WalletPlugin extends pluginstubs.StubPage {
}
