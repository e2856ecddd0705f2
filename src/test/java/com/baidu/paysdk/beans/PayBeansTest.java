/*
 * Checks two server-backed results through what the pages show. One is the score tip that card
 * entry fetches for the pay amount, and the other is the toast shown when the card detail check is
 * refused. setUp starts WalletServer, saves a login, caches a blank PayRequest and the shared
 * BindFastRequest, and puts a DirectPayContentResponse with empty pay and easypay parts into
 * PayDataCache. Tests fill fields of these objects in place before building a page.
 */
package com.baidu.paysdk.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.paysdk.datamodel.BindFastRequest;
import com.baidu.paysdk.datamodel.DirectPayContentResponse;
import com.baidu.paysdk.datamodel.GetCardInfoResponse;
import com.baidu.paysdk.datamodel.PayRequest;
import com.baidu.paysdk.storage.PayDataCache;
import com.baidu.paysdk.ui.BindCardDetailActivity;
import com.baidu.paysdk.ui.BindCardNoActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import walletserver.WalletServer;

@RunWith(RobolectricTestRunner.class)
public class PayBeansTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * These are fields so each test can change them after setUp has cached them, because the
     * caches hold these same objects.
     */
    private final BindFastRequest bind = new BindFastRequest();
    private final DirectPayContentResponse content = new DirectPayContentResponse();

    /** A logged-in user's pay, entering a new card. */
    @Before
    public void setUp() throws Exception {
        WalletServer.start(app);
        AccountManager.getInstance(app).saveBduss("bduss-zhangsan");
        BeanRequestCache.getInstance().clearPaySdkRequestCache();
        PayRequest pay = new PayRequest();
        BeanRequestCache.getInstance().addBeanRequestToCache(pay.getRequestId(), pay);
        BeanRequestCache.getInstance().addBeanRequestToCache(bind.getRequestId(), bind);
        content.pay = new DirectPayContentResponse.PayInfo();
        content.pay.easypay = new DirectPayContentResponse.EasyPay();
        PayDataCache.getInstance().setPayResponse(content);
    }

    @After
    public void tearDown() {
        WalletServer.stop();
    }

    /**
     * Polls every 10 ms for up to 500 rounds and idles the main looper each time so posted
     * callbacks run. It fails if the condition never holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void cardEntryOfAPayShowsTheScoreTipOfItsAmount() throws Exception {
        // An amount of "1250" is expected to give a tip of 12 points. The tip arrives
        // asynchronously, hence the wait on its text.
        content.pay.easypay.amount = "1250";
        BindCardNoActivity page = Robolectric.buildActivity(BindCardNoActivity.class).setup().get();
        TextView tip = (TextView) page.findViewById(ResUtils.id(page, "ebpay_score_tip"));
        waitFor(() -> tip.getText().length() > 0);
        assertEquals("本次支付可获得12积分", tip.getText().toString());
    }

    @Test
    public void cardCheckRefusalIsToastedOnTheDetailPage() throws Exception {
        GetCardInfoResponse info = new GetCardInfoResponse();
        info.card_info = new GetCardInfoResponse.CardInfo();
        // Card type 2 with every item flag set to "1" makes the detail page ask for name, ID
        // number and phone, which are filled below.
        info.card_info.card_type = 2;
        info.channel_info = new GetCardInfoResponse.ChannelInfo();
        GetCardInfoResponse.CardItemRequired items = new GetCardInfoResponse.CardItemRequired();
        items.true_name = items.certificate_code = items.valid_code = items.valid_date = "1";
        info.channel_info.card_item_required = items;
        bind.setmBankInfo(info);
        bind.setmBankCard("6227001234000000007");

        BindCardDetailActivity page = Robolectric.buildActivity(BindCardDetailActivity.class).setup().get();
        ((TextView) page.findViewById(ResUtils.id(page, "ebpay_true_name"))).setText("张三");
        ((TextView) page.findViewById(ResUtils.id(page, "ebpay_id_card"))).setText("11010519900307451X");
        ((TextView) page.findViewById(ResUtils.id(page, "ebpay_mobile_phone"))).setText("13900139000");
        // The server refuses this combination, and the page shows the refusal message as a toast
        // instead of moving on.
        page.findViewById(ResUtils.id(page, "ebpay_next")).performClick();
        // getTextOfLatestToast is null until a toast is shown, so the wait ends at the first
        // toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("手机号与银行预留手机号不符", ShadowToast.getTextOfLatestToast());
    }
}
