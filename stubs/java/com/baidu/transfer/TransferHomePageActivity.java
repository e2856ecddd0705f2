// Stand-in for the TransferHomePageActivity page of the transfer plugin module, another program (see pluginstubs.StubPage).
package com.baidu.transfer;

public class TransferHomePageActivity extends pluginstubs.StubPage {
}
