/*
 * Walks the card binding flow against WalletServer under Robolectric: card entry, the detail
 * pages, the bank list, the SMS page and the result page. setUp saves a login, caches a fresh
 * PayRequest and BindFastRequest, and puts a DirectPayContentResponse with user, pay and easypay
 * parts into PayDataCache. The pages read these objects when built, and lookups and checks write
 * their results back into the same BindFastRequest, which the tests assert on. Each step waits for
 * the next started intent or a shown dialog, then builds the following page by hand. tearDown
 * stops the server and clears the pay response so it does not carry into other tests.
 */
package com.baidu.paysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.paysdk.datamodel.BindFastRequest;
import com.baidu.paysdk.datamodel.DirectPayContentResponse;
import com.baidu.paysdk.datamodel.GetCardInfoResponse;
import com.baidu.paysdk.datamodel.PayRequest;
import com.baidu.paysdk.storage.PayDataCache;
import com.baidu.paysdk.ui.widget.IdentifyCodeGetFailDialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import walletserver.WalletServer;

@RunWith(RobolectricTestRunner.class)
public class BindCardTest {

    private BindFastRequest bind;
    private PayRequest pay;
    private DirectPayContentResponse payContent;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WalletServer.start(app);
        AccountManager.getInstance(app).saveBduss("bduss-zhangsan");
        BeanRequestCache.getInstance().clearPaySdkRequestCache();
        pay = new PayRequest();
        pay.mParams = "sp_no=9000100005&order_no=7&total_amount=1200";
        bind = new BindFastRequest();
        BeanRequestCache.getInstance().addBeanRequestToCache(pay.getRequestId(), pay);
        BeanRequestCache.getInstance().addBeanRequestToCache(bind.getRequestId(), bind);
        payContent = new DirectPayContentResponse();
        payContent.user = new DirectPayContentResponse.UserInfo();
        payContent.pay = new DirectPayContentResponse.PayInfo();
        payContent.pay.easypay = new DirectPayContentResponse.EasyPay();
        payContent.pay.easypay.service = "pay";
        PayDataCache.getInstance().setPayResponse(payContent);
        // Any result content left by an earlier test is cleared, since the result page reads it.
        PayDataCache.getInstance().setPayStateContent(null);
    }

    @After
    public void tearDown() {
        WalletServer.stop();
        PayDataCache.getInstance().setPayResponse(null);
    }

    /**
     * Polls every 10 ms for up to 500 rounds, idling the main looper so posted callbacks run, and
     * fails if the condition never holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Waits until the page has started an activity, then removes that intent from the queue and
     * returns its class name. Each call consumes one intent, so two calls on one page expect two
     * starts.
     */
    private static String next(Activity page) throws InterruptedException {
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Waits until the dialog with this id exists and is showing. getDialogById finds only dialogs
     * the activity showed through showDialog(int).
     */
    private static Dialog dialog(Activity page, int id) throws InterruptedException {
        waitFor(() -> shadowOf(page).getDialogById(id) != null && shadowOf(page).getDialogById(id).isShowing());
        return shadowOf(page).getDialogById(id);
    }

    private static String text(Object root, String id) {
        // A Dialog root resolves its id through the application context and an Activity root
        // through itself. Both belong to the same package, so the same name gives the same id.
        View view = root instanceof Dialog ? ((Dialog) root).findViewById(ResUtils.id(RuntimeEnvironment.getApplication(), id))
                : ((Activity) root).findViewById(ResUtils.id((Activity) root, id));
        return ((TextView) view).getText().toString();
    }

    /**
     * Builds a fresh card entry page, types the number and taps next. The lookup runs in the
     * background, so callers wait for its outcome.
     */
    private BindCardNoActivity lookUp(String cardNo) {
        BindCardNoActivity page = Robolectric.buildActivity(BindCardNoActivity.class).setup().get();
        page.mCardNo.setText(cardNo);
        page.mNext.performClick();
        return page;
    }

    /** A card lookup answer whose four items all carry the given "required" flag. */
    private static GetCardInfoResponse info(int cardType, String required) {
        GetCardInfoResponse info = new GetCardInfoResponse();
        info.card_info = new GetCardInfoResponse.CardInfo();
        // The tests pass 2 for the pages they treat as debit and 1 for the credit ones. The
        // required flag is either "1" or BindBaseActivity.NOT_NEED_FILL.
        info.card_info.card_type = cardType;
        info.card_info.bank_name = "建设银行";
        info.channel_info = new GetCardInfoResponse.ChannelInfo();
        GetCardInfoResponse.CardItemRequired items = new GetCardInfoResponse.CardItemRequired();
        items.true_name = items.certificate_code = items.valid_code = items.valid_date = required;
        info.channel_info.card_item_required = items;
        return info;
    }

    @Test
    public void cardEntryEnablesNextFromTenDigitsAndLooksTheCardUp() throws Exception {
        BindCardNoActivity page = Robolectric.buildActivity(BindCardNoActivity.class).setup().get();
        assertFalse(page.mNext.isEnabled());
        // Next stays disabled at nine digits and enables at ten.
        page.mCardNo.setText("622700123");
        assertFalse(page.mNext.isEnabled());
        page.mCardNo.setText("6227001234");
        assertTrue(page.mNext.isEnabled());
        page.mCardNo.setText("6227001234567891");

        page.mNext.performClick();
        assertEquals(BindCardDetailActivity.class.getName(), next(page));
        // The lookup stores the server's card info and the typed number in the shared bind
        // request.
        assertEquals("建设银行", bind.getmBankInfo().card_info.bank_name);
        assertEquals("6227001234567891", bind.getmBankCard());

        // a new credit card asks CVV and expiry
        assertEquals(BindCardDetailCreditActivity.class.getName(), next(lookUp("6225881234567898")));
    }

    @Test
    public void lookupErrorCodesTakeTheirBranches() throws Exception {
        // 100026: dialog 3 with the server's message; its other button opens the supported cards
        BindCardNoActivity page = lookUp("6200581234567893");
        Dialog unsupported = dialog(page, 3);
        assertEquals("暂不支持该类型的银行卡，请更换其他银行卡", text(unsupported, "content_view"));
        unsupported.findViewById(ResUtils.id(page, "negative_btn")).performClick();
        assertEquals(WebViewActivity.class.getName(), next(page));

        // 100027: a known bank but a number failing the check; confirming goes on with it
        page = lookUp("6222021234567895");
        // Dialog 33 serves both the 100027 and the 100028 case, so only the page started after
        // confirming tells them apart.
        dialog(page, 33).findViewById(ResUtils.id(page, "positive_btn")).performClick();
        assertEquals(BindCardDetailActivity.class.getName(), next(page));

        // 100028: an unknown bank and a failing number, shown with the number; confirming opens the bank list
        page = lookUp("8888881234567890");
        Dialog check = dialog(page, 33);
        assertEquals("卡号校验未通过，请确认卡号：8888881234567890", text(check, "content_view"));
        check.findViewById(ResUtils.id(page, "positive_btn")).performClick();
        assertEquals(SignChannelListActivity.class.getName(), next(page));

        // 100010: an unknown bank opens the bank list; the chosen bank leads to its detail page
        BindCardNoActivity unknown = lookUp("8888881234567892");
        waitFor(() -> shadowOf(unknown).peekNextStartedActivity() != null);
        Intent toList = shadowOf(unknown).getNextStartedActivity();
        assertEquals(SignChannelListActivity.class.getName(), toList.getComponent().getClassName());
        // The list page is built from the intent card entry started, so it gets the extras put
        // there.
        SignChannelListActivity list = Robolectric.buildActivity(SignChannelListActivity.class, toList).setup().get();
        ListView banks = (ListView) list.findViewById(ResUtils.id(list, "ebpay_channel_list"));
        waitFor(() -> banks.getAdapter() != null);
        assertEquals("建设银行 储蓄卡", banks.getAdapter().getItem(2));
        // Choosing row 2 opens the detail page and sets the bind request's channel to "105".
        banks.performItemClick(null, 2, 2);
        assertEquals(BindCardDetailActivity.class.getName(), next(list));
        assertEquals("105", bind.getChannelNo());

        // a bank list the server refuses answers its message
        SignChannelListActivity refused = Robolectric.buildActivity(SignChannelListActivity.class,
                new Intent().putExtra("mCardNoText", "88888812")).setup().get();
        waitFor(refused::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(refused).getResultCode());
        assertEquals("该卡号暂无可签约的银行，请更换其他银行卡", shadowOf(refused).getResultIntent().getStringExtra("errMsg"));

        // -8: a login the server does not know asks to log in again
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).saveBduss("bduss-expired");
        // Only the appearance of dialog 11 is checked; the dialog helper waits and asserts by
        // itself.
        dialog(lookUp("6227001234567891"), 11);
    }

    @Test
    public void detailPageChecksTheCardAndOpensTheSmsPage() throws Exception {
        bind.setmBankInfo(info(2, "1"));
        bind.setmBankCard("6227001234567891");
        BindCardDetailActivity page = Robolectric.buildActivity(BindCardDetailActivity.class).setup().get();
        page.mTrueName.setText("张三");
        page.mIdCard.setText("11010519900307451X");
        page.mMobilePhone.setText("13800138000");
        // Card type 2 with all items required enables next once name, ID number and phone are
        // filled.
        assertTrue(page.mNext.isEnabled());
        page.mNext.performClick();
        assertEquals(BindSmsActivity.class.getName(), next(page));
        // A passed check fills the phone, the channel number and an SMS code length of 6 into the
        // bind request.
        assertEquals("13800138000", bind.getmPhone());
        assertEquals("105", bind.getChannelNo());
        assertEquals(6, bind.getSms_length());
    }

    @Test
    public void notNeedFillHidesNameAndId() throws Exception {
        // marked by the server
        bind.setmBankInfo(info(2, BindBaseActivity.NOT_NEED_FILL));
        BindCardDetailActivity debit = Robolectric.buildActivity(BindCardDetailActivity.class).setup().get();
        assertEquals(View.GONE, debit.mNameArea.getVisibility());
        assertEquals(View.GONE, debit.mIdArea.getVisibility());
        assertEquals(View.GONE, debit.mUserArea.getVisibility());
        debit.mMobilePhone.setText("13800138000");
        assertTrue(debit.mNext.isEnabled());

        // asked by the server, but known to a user with a pay password
        payContent.user.has_mobile_pwd = "1";
        payContent.user.true_name = "张三";
        payContent.user.certificate_code = "11010519900307451X";
        bind.setmBankInfo(info(1, "1"));
        // A pay password with a known name and ID lets the credit page hide the user and cards
        // areas even though info(1, "1") marks those items as required.
        BindCardDetailCredit2Activity credit = Robolectric.buildActivity(BindCardDetailCredit2Activity.class).setup().get();
        assertEquals(View.GONE, credit.mUserArea.getVisibility());
        assertEquals(View.GONE, credit.mCardsArea.getVisibility());
    }

    @Test
    public void bindWithoutPayRequestOrCardInfoStillOpensItsPages() throws Exception {
        // a bind alone: the lookup's amount has no pay request to go to
        bind.setmBindFrom(1);
        BeanRequestCache.getInstance().removeBeanRequestFromCache(pay.getRequestId());
        GetCardInfoResponse answer = info(2, "1");
        answer.card_info.amount_before_channel = "1100";
        BindCardNoActivity entry = Robolectric.buildActivity(BindCardNoActivity.class).setup().get();
        // handleResponse is called directly with request type 4 and the built answer, skipping the
        // network. The page must still move on even though amount_before_channel has no cached pay
        // request to update.
        entry.handleResponse(4, answer, null);
        assertEquals(BindCardDetailActivity.class.getName(), next(entry));

        // a bound card's bind with no lookup, then a lookup answer without card info
        bind.setmBindFrom(5);
        bind.setmBankInfo(null);
        // Bind source 5 with no card info still shows the name area, and an answer without
        // card_info still shows the ID area.
        assertEquals(View.VISIBLE, Robolectric.buildActivity(BindCardDetailActivity.class).setup().get()
                .mNameArea.getVisibility());
        answer.card_info = null;
        bind.setmBankInfo(answer);
        assertEquals(View.VISIBLE, Robolectric.buildActivity(BindCardDetailActivity.class).setup().get()
                .mIdArea.getVisibility());
    }

    @Test
    public void creditPageNeedsCvvAndExpiry() throws Exception {
        bind.setmBankInfo(info(1, BindBaseActivity.NOT_NEED_FILL));
        // Every item is first marked not needed, then the valid date and CVV are marked required
        // again, so only phone, CVV and expiry count.
        bind.getmBankInfo().channel_info.card_item_required.valid_date = "1";
        bind.getmBankInfo().channel_info.card_item_required.valid_code = "1";
        BindCardDetailCreditActivity page = Robolectric.buildActivity(BindCardDetailCreditActivity.class).setup().get();
        page.mMobilePhone.setText("13800138000");
        assertFalse(page.mNext.isEnabled());
        EditText cvv = (EditText) page.findViewById(ResUtils.id(page, "ebpay_cvv"));
        EditText date = (EditText) page.findViewById(ResUtils.id(page, "ebpay_valid_date"));
        cvv.setText("123");
        date.setText("1330");
        assertTrue(page.mNext.isEnabled());
        page.mNext.performClick();
        // The expiry "1330" is rejected on the page itself: next is enabled, yet tapping it starts
        // nothing, while "1230" goes on.
        assertNull(shadowOf(page).peekNextStartedActivity());
        date.setText("1230");
        page.mNext.performClick();
        assertEquals(BindSmsActivity.class.getName(), next(page));
        // CVV and expiry are copied into the bind request exactly as typed.
        assertEquals("123", bind.getmCvv());
        assertEquals("1230", bind.getmValidDate());
    }

    /**
     * Puts the card number, phone and a six-digit code length into the bind request before
     * building the page, then types the given code. Callers pass a code the server either accepts
     * or refuses.
     */
    private BindSmsActivity smsPage(String code) {
        bind.setmBankCard("6227001234567891");
        bind.setmPhone("13800138000");
        bind.setSms_length(6);
        BindSmsActivity page = Robolectric.buildActivity(BindSmsActivity.class).setup().get();
        ((EditText) page.findViewById(ResUtils.id(page, "ebpay_sms_code"))).setText(code);
        return page;
    }

    @Test
    public void smsPageBindsAndPaysThenOpensTheResultPage() throws Exception {
        // The server accepts "138000" here, and smsFailuresEndTheFlow uses the refused code
        // "000000".
        BindSmsActivity page = smsPage("138000");
        assertTrue(page.mNext.isEnabled());
        page.mNext.performClick();
        assertEquals(PayResultActivity.class.getName(), next(page));
        PayResultActivity.PayResultContent content = PayDataCache.getInstance().getPayStateContent();
        assertTrue(content.isPaySuccess);
        // notify is the pay request's params with "&pay_result=1" appended, for example
        // "...&total_amount=1200&pay_result=1".
        assertEquals(pay.mParams + "&pay_result=1", content.notify);
        // The pay type text ends with the last four digits of the card number in brackets, 7891
        // for 6227001234567891.
        assertEquals("建设银行储蓄卡(7891)", content.paytype_desc);
        PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class).setup().get();
        assertEquals("恭喜获得5元红包", text(result, "pay_success_benifit_title"));
        // Merchant 9000100005 gets a coupon, so hongbao_layout is visible here, while it is hidden
        // for 9000100006 below.
        assertEquals(View.VISIBLE, result.findViewById(ResUtils.id(result, "hongbao_layout")).getVisibility());

        // the other merchant has no coupon offer
        pay.mParams = "sp_no=9000100006&order_no=8&total_amount=1200";
        BindSmsActivity other = smsPage("138000");
        other.mNext.performClick();
        assertEquals(PayResultActivity.class.getName(), next(other));
        result = Robolectric.buildActivity(PayResultActivity.class).setup().get();
        assertEquals(View.GONE, result.findViewById(ResUtils.id(result, "hongbao_layout")).getVisibility());
        // The card is found among the first server account's bound cards, so the bind stays
        // recorded after both pays.
        assertNotNull(WalletServer.boundCard(WalletServer.data.getJSONArray("accounts").getJSONObject(0),
                "6227001234567891"));
    }

    @Test
    public void smsFailuresEndTheFlow() throws Exception {
        // a pay: the failure goes to the result page
        BindSmsActivity page = smsPage("000000");
        page.mNext.performClick();
        // In a pay, a refused code still leads to the result page, with isPaySuccess false and the
        // server's message in mErrorMsg.
        assertEquals(PayResultActivity.class.getName(), next(page));
        PayResultActivity.PayResultContent content = PayDataCache.getInstance().getPayStateContent();
        assertFalse(content.isPaySuccess);
        assertEquals("短信验证码错误，请重新获取", content.mErrorMsg);

        // a bind alone: reported as a failed bind, and the pages close
        bind.setmBindFrom(1);
        BindSmsActivity alone = smsPage("000000");
        alone.mNext.performClick();
        // With bind source 1, the refused code finishes the page and removes the bind request from
        // the cache.
        waitFor(alone::isFinishing);
        assertNull(BeanRequestCache.getInstance().getBeanRequestFromCache("key_bind_card_request"));
    }

    @Test
    public void codeResendFailureShowsTheDialogWhoseNumberDials() throws Exception {
        BindSmsActivity page = smsPage("");
        // The phone is changed after the page is built, so the resend reads it from the bind
        // request at click time, and the server refuses the resend for this number.
        bind.setmPhone("13900000000");
        page.findViewById(ResUtils.id(page, "ebpay_sms_resend")).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof IdentifyCodeGetFailDialog
                && ShadowDialog.getLatestDialog().isShowing());
        TextView number = (TextView) ShadowDialog.getLatestDialog().findViewById(ResUtils.id(page, "ebpay_dialog_spare1"));
        Spanned text = (Spanned) number.getText();
        // Clicking the first ClickableSpan in the number text starts an ACTION_DIAL intent with
        // the tel: number.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(number);
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getData().toString());
    }
}
