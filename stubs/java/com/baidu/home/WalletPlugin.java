// Stand-in for the WalletPlugin entry (the Plugin) and page of the home plugin module, another program (see pluginstubs.StubPage).
package com.baidu.home;

public class WalletPlugin extends pluginstubs.StubPage {
}
