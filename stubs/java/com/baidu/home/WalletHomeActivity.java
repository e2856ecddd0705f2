// Stand-in for the WalletHomeActivity page of the home plugin module, another program (see pluginstubs.StubPage).
package com.baidu.home;

public class WalletHomeActivity extends pluginstubs.StubPage {
}
