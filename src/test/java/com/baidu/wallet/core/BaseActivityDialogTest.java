/*
 * Tests the dialogs that GlobalUtils shows and dismisses by id on BaseActivity pages, and how
 * their buttons act. Id -2 gives a progress dialog and 12 a prompt showing the given message. On a
 * pay-flow page, 4 answers the pay callback with 2 and closes that page, and 11 opens the login
 * page. Also checks that clearTasksTopOf finishes only pages created after the given one, and that
 * a finishing page shows no dialog.
 */
package com.baidu.wallet.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.android.pay.PayCallBack;
import com.baidu.paysdk.api.BaiduPay;
import com.baidu.paysdk.login.Login;
import com.baidu.paysdk.login.LoginActivity;
import com.baidu.wallet.api.BaiduWallet;
import com.baidu.wallet.base.widget.PromptDialog;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityDialogTest {

    /**
     * Each call builds and resumes a new page; the ordering test relies on pages created in
     * sequence.
     */
    private BaseActivity page() {
        return Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private void click(Dialog dialog, String button) {
        dialog.findViewById(ResUtils.id(dialog.getContext(), button)).performClick();
    }

    private String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(ResUtils.id(dialog.getContext(), "content_view")))
                .getText().toString();
    }

    @Test
    public void dialogsShowByIdWithTheirMessage() {
        BaseActivity page = page();
        // Dismissing an id never shown is expected to pass quietly.
        GlobalUtils.safeDismissDialog(page, 3);

        GlobalUtils.safeShowDialog(page, -2, "");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        GlobalUtils.safeDismissDialog(page, -2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        GlobalUtils.safeShowDialog(page, 12, "卡号有误");
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error instanceof PromptDialog);
        assertEquals("卡号有误", message(error));
        // The positive button dismisses the prompt.
        click(error, "positive_btn");
        assertFalse(error.isShowing());

        page.finish();
        GlobalUtils.safeShowDialog(page, 3, "不显示");
        // A finishing page shows nothing, so the latest dialog is still the earlier prompt.
        assertEquals(error, ShadowDialog.getLatestDialog());
    }

    @Test
    public void leavingThePayFlowClosesItsPagesAndAnswersCancel() {
        // -1 stays until the pay callback runs.
        final int[] result = {-1};
        BaiduPay.getInstance().setPayBack(new PayCallBack() {
            @Override
            public void onPayResult(int statusCode, String payDesc) {
                result[0] = statusCode;
            }
        });
        BaseActivity host = page();
        BaseActivity payPage = page();
        // Only this page joins the pay flow, so only it should close.
        payPage.setFlagPaySdk();

        GlobalUtils.safeShowDialog(payPage, 4, "");
        click(ShadowDialog.getLatestDialog(), "positive_btn");
        // Confirming dialog 4 reports status 2 to the pay callback.
        assertEquals(2, result[0]);
        assertTrue(payPage.isFinishing());
        // The page outside the pay flow stays open.
        assertFalse(host.isFinishing());
    }

    @Test
    public void clearTasksTopOfClosesOnlyLaterPages() {
        BaseActivity first = page();
        BaseActivity second = page();
        BaseActivity third = page();
        BaseActivity.clearTasksTopOf(second);
        assertFalse(first.isFinishing());
        assertFalse(second.isFinishing());
        assertTrue(third.isFinishing());
    }

    @Test
    public void loginAgainOpensTheLoginPage() {
        // With the Login listener installed, confirming dialog 11 starts LoginActivity from the
        // application context.
        BaiduWallet.getInstance().initWallet(new Login(RuntimeEnvironment.getApplication()));
        BaseActivity page = page();
        GlobalUtils.safeShowDialog(page, 11, "");
        click(ShadowDialog.getLatestDialog(), "positive_btn");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }
}
