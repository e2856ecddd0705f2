// Stand-in for the BaizhuanfenActivity page of the balance plugin module, another program (see pluginstubs.StubPage).
package com.baidu.balance;

public class BaizhuanfenActivity extends pluginstubs.StubPage {
}
