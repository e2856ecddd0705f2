/*
 * Runs the wallet's doPay entry points against a local WalletServer under Robolectric. It checks
 * that a logged-in pay opens card entry with the order's data cached, and that failures are
 * reported through the PayCallBack. setUp starts the server and empties the pay request cache
 * before each test, and tearDown stops the server. waitFor bridges the background requests by
 * idling the main looper until a condition holds, and callback results collect in answers so their
 * order and count can be asserted.
 */
package com.baidu.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pay.PayCallBack;
import com.baidu.android.pay.SafePay;
import com.baidu.paysdk.api.BaiduPay;
import com.baidu.paysdk.datamodel.PayRequest;
import com.baidu.paysdk.login.Login;
import com.baidu.paysdk.storage.PayDataCache;
import com.baidu.paysdk.ui.BindCardNoActivity;
import com.baidu.wallet.api.BaiduWallet;
import com.baidu.wallet.api.IWalletListener;
import com.baidu.wallet.core.beans.BeanRequestCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import walletserver.WalletServer;

@RunWith(RobolectricTestRunner.class)
public class BaiduPayTest {

    private final List<String> answers = new ArrayList<String>();
    /**
     * Each answer becomes one "code:desc" entry, so an empty description leaves a trailing colon,
     * as in "-5:".
     */
    private final PayCallBack callBack = (code, desc) -> answers.add(code + ":" + desc);
    private Activity host;

    @Before
    public void setUp() throws Exception {
        WalletServer.start(RuntimeEnvironment.getApplication());
        // Emptying the cache keeps a pay request left by an earlier test from being taken as the
        // current one.
        BeanRequestCache.getInstance().clearPaySdkRequestCache();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        WalletServer.stop();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, and runs queued main-looper
     * tasks after each sleep so that callbacks posted by background requests are delivered. The
     * final assert fails the test if the condition never became true. PcPwdCheckActivityTest
     * imports this method statically.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void doPayLoggedInOpensTheCardEntryWithTheOrdersContent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The cookie preferences get the locally encrypted token before initWallet runs, so the
        // wallet starts this pay already logged in.
        app.getSharedPreferences("cookie", Context.MODE_PRIVATE).edit()
                .putString("bduss_cookie", SafePay.getInstance().localEncrypt("bduss-zhangsan")).commit();
        BaiduWallet.getInstance().initWallet(new Login(app));
        Map<String, String> param = new HashMap<String, String>();
        param.put("userType", "0");
        param.put("tokenValue", "bduss-zhangsan");
        BaiduWallet.getInstance().init(host, param, (code, desc) -> answers.add("init:" + code));

        BaiduWallet.getInstance().doPay(host,
                "sp_no=9000100005&order_no=1&goods_name=%E4%B9%A6&total_amount=1200", callBack, param);
        // peek leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);

        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(BindCardNoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("书", ((PayRequest) BeanRequestCache.getInstance()
                .getBeanRequestFromCache("key_pay_request")).mGoodName);
        assertEquals("20001", PayDataCache.getInstance().getSellerUserId());
        assertEquals("张三", PayDataCache.getInstance().getUserName());
        assertTrue(PayDataCache.getInstance().hasBondCards());
        // Building card entry from that exact intent checks that the page can start from the
        // cached state without finishing at once.
        assertFalse(Robolectric.buildActivity(BindCardNoActivity.class, next).setup().get().isFinishing());
        // Only the init answer is present, so reaching card entry does not call the pay callback.
        assertEquals(Arrays.asList("init:0"), answers);
    }

    @Test
    public void doPayFailuresAnswerTheCallBack() throws Exception {
        // logged out and the login fails
        BaiduWallet.getInstance().initWallet((IWalletListener) null);
        // This failure arrives synchronously, before any wait, with code -5 and an empty
        // description.
        BaiduWallet.getInstance().doPay(host, "sp_no=9000100005&total_amount=1", callBack, null);
        assertEquals("-5:", answers.get(0));

        // the server refuses the order
        BaiduPay.getInstance().doPay(host, "sp_no=1&total_amount=1", callBack, new HashMap());
        waitFor(() -> answers.size() == 2);
        assertEquals("100001:订单信息有误", answers.get(1));
        // A refused order starts no activity.
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }
}
