/*
 * Tests PcPwdCheckActivity against WalletServer. The user types a PC password, next enables at six
 * characters, and the page checks it with the server. On success a dialog asks for the new pay
 * password, which the server then stores. setUp saves a login token and caches a BindFastRequest
 * with bind source 1 and needSetPwd set before building the page, so the page finds that request
 * when it is created. Results are read back from WalletServer.data.
 */
package com.baidu.paysdk;

import static com.baidu.paysdk.BaiduPayTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.paysdk.datamodel.BindFastRequest;
import com.baidu.paysdk.ui.PcPwdCheckActivity;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.core.utils.ResUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import walletserver.WalletServer;

@RunWith(RobolectricTestRunner.class)
public class PcPwdCheckActivityTest {

    private PcPwdCheckActivity page;

    @Before
    public void setUp() throws Exception {
        WalletServer.start(RuntimeEnvironment.getApplication());
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).saveBdussOrToken(0, "bduss-lisi");
        BeanRequestCache.getInstance().clearPaySdkRequestCache();
        BindFastRequest bindRequest = new BindFastRequest();
        bindRequest.setmBindFrom(1);
        bindRequest.needSetPwd = true;
        BeanRequestCache.getInstance().addBeanRequestToCache(bindRequest.getRequestId(), bindRequest);
        page = Robolectric.buildActivity(PcPwdCheckActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        WalletServer.stop();
    }

    private EditText pcPass() {
        return (EditText) page.findViewById(ResUtils.id(page, "ebpay_pc_pass"));
    }

    private Button next() {
        return (Button) page.findViewById(ResUtils.id(page, "ebpay_next"));
    }

    /** Checks the PC password, then enters the new pay password in the dialog that follows. */
    private void checkAndSet(String pcPwd, String payPwd) throws Exception {
        pcPass().setText(pcPwd);
        next().performClick();
        // The dialog appears only after the server accepts the PC password, so its edit field is
        // awaited before typing the pay password and confirming.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.edit) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(payPwd);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void pcPasswordCheckedThenPayPasswordSet() throws Exception {
        checkAndSet("pc654321", "135790");
        waitFor(() -> page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The stored pay password is read back from the second account in the server data.
        assertEquals("135790", WalletServer.data.getJSONArray("accounts").getJSONObject(1).getString("pay_pwd"));
    }

    @Test
    public void sixCharactersEnableTheCheckAndFailuresLetTheUserRetry() throws Exception {
        pcPass().setText("pc654");
        assertFalse(next().isEnabled());
        // Five characters keep next disabled and six enable it, so the threshold is six
        // characters.
        pcPass().setText("pc6543");
        assertTrue(next().isEnabled());

        // "pc6543" is refused, so the error tip fills in and the page stays open for another try.
        next().performClick();
        TextView errorTip = (TextView) page.findViewById(ResUtils.id(page, "ebpay_error_tip"));
        waitFor(() -> errorTip.getText().length() > 0);
        assertEquals("密码错误，请重新输入", errorTip.getText().toString());

        // With a correct PC password but a four-digit pay password, the set fails: the PC field is
        // cleared, the page stays open and the stored pay password stays empty.
        checkAndSet("pc654321", "1357");
        waitFor(() -> pcPass().getText().length() == 0);
        assertFalse(page.isFinishing());
        assertEquals("", WalletServer.data.getJSONArray("accounts").getJSONObject(1).getString("pay_pwd"));
    }
}
