// Stand-in for the WalletPlugin entry (the Plugin) and page of the personal plugin module, another program (see pluginstubs.StubPage).
package com.baidu.personal;

public class WalletPlugin extends pluginstubs.StubPage {
}
