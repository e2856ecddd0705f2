/*
 * Drives PayResultActivity under Robolectric from a PayRequest cached in BeanRequestCache and a
 * PayResultContent put into PayDataCache, then checks its texts, colour spans, visibility and
 * buttons. open builds both inputs and then the page, so a test varies the success flag, pay
 * source and score tip only through its arguments. No server is started, and every input is built
 * in memory. The callback set in setUp records each answer, which lets a test check how many
 * answers a page gave and which ones.
 */
package com.baidu.paysdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.baidu.paysdk.api.BaiduPay;
import com.baidu.paysdk.datamodel.PayRequest;
import com.baidu.paysdk.storage.PayDataCache;
import com.baidu.paysdk.ui.BindCardNoActivity;
import com.baidu.paysdk.ui.PayResultActivity;
import com.baidu.wallet.base.datamodel.TransferRequest;
import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.core.utils.ResUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayResultActivityTest {

    private final List<String> answers = new ArrayList<String>();

    @Before
    public void setUp() {
        BeanRequestCache.getInstance().clearPaySdkRequestCache();
        // setPayBack sets the callback on the BaiduPay singleton, so it is replaced before each
        // test to point at this test's own list.
        BaiduPay.getInstance().setPayBack((code, desc) -> answers.add(code + ":" + desc));
    }

    /**
     * Every other content field is fixed. coupon_msg is set only for a success and is null for a
     * failure.
     */
    private PayResultActivity open(boolean success, String payFrom, String scoreTip) {
        PayRequest payRequest = new PayRequest();
        payRequest.mParams = "sp_no=9000100005&total_amount=1200";
        payRequest.mPayFrom = payFrom;
        payRequest.mGoodName = "书";
        // The request is cached under its own request id so the page can find the pay it reports
        // on.
        BeanRequestCache.getInstance().addBeanRequestToCache(payRequest.getRequestId(), payRequest);
        PayResultActivity.PayResultContent content = new PayResultActivity.PayResultContent();
        content.isPaySuccess = success;
        content.notify = "notify-1";
        content.paytype_desc = "招商银行信用卡支付";
        content.score_tip = scoreTip;
        content.mErrorMsg = "余额不足";
        content.coupon_msg = success ? "获得红包" : null;
        PayDataCache.getInstance().setPayStateContent(content);
        // setup runs create, start and resume, so the returned page has already read both caches.
        return Robolectric.buildActivity(PayResultActivity.class).setup().get();
    }

    private static View view(PayResultActivity page, String id) {
        return page.findViewById(ResUtils.id(page, id));
    }

    private static String text(PayResultActivity page, String id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    /** The colour spans of a text view as {start, end, ...}. */
    private static int[] spans(PayResultActivity page, String id) {
        Spanned text = (Spanned) ((TextView) view(page, id)).getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        int[] bounds = new int[spans.length * 2];
        for (int i = 0; i < spans.length; i++) {
            bounds[2 * i] = text.getSpanStart(spans[i]);
            bounds[2 * i + 1] = text.getSpanEnd(spans[i]);
        }
        Arrays.sort(bounds);
        return bounds;
    }

    @Test
    public void finishAnswersSuccessOnceAndEndsThePay() {
        PayResultActivity page = open(true, null, null);
        assertEquals("书,招商银行信用卡支付", text(page, "ebpay_other_tip"));
        assertEquals(View.VISIBLE, view(page, "hongbao_layout").getVisibility());
        view(page, "pay_success_bt").performClick();
        // The second click checks that the answer is given once, so answers must still hold a
        // single entry.
        view(page, "pay_success_bt").performClick();
        assertEquals(Arrays.asList("0:notify-1"), answers);
        assertTrue(page.isFinishing());
        // Finishing through this button also removes the pay request from the cache.
        assertEquals(null, BeanRequestCache.getInstance().getBeanRequestFromCache("key_pay_request"));
    }

    @Test
    public void failurePageSelectsAnotherPayTypeOrCancels() {
        PayResultActivity page = open(false, null, null);
        assertEquals("支付失败", text(page, "ebpay_result_tip"));
        assertEquals("余额不足", text(page, "ebpay_other_tip"));
        assertEquals(View.GONE, view(page, "pay_success_bt").getVisibility());

        // Choosing another pay type reopens card entry with bind_is_first set, keeps the pay
        // request cached and gives no answer yet.
        view(page, "select_paytype_bt").performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(BindCardNoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("bind_is_first", false));
        assertEquals("sp_no=9000100005&total_amount=1200", ((PayRequest) BeanRequestCache.getInstance()
                .getBeanRequestFromCache("key_pay_request")).mParams);
        assertTrue(page.isFinishing());
        assertTrue(answers.isEmpty());

        // A fresh failure page is built because the first one is already finishing. Cancel answers
        // code 2 with an empty description.
        view(open(false, null, null), "pay_cancel").performClick();
        assertEquals(Arrays.asList("2:"), answers);
    }

    @Test
    public void successTextsFollowThePaySource() {
        PayResultActivity page = open(true, "pay_from_huafei", "本次支付可获得12积分");
        String huafei = "预计3分钟内到账，招商银行信用卡支付,详情请查看交易记录";
        assertEquals(huafei, text(page, "ebpay_other_tip"));
        // The bounds are the characters from 2 to 5 and the last four characters of the text.
        // Counting from the end keeps the check independent of the length of the pay type text in
        // the middle.
        assertArrayEquals(new int[] {2, 5, huafei.length() - 4, huafei.length()},
                spans(page, "ebpay_other_tip"));
        // For "本次支付可获得12积分" the span covers indices 7 to 9, the two digits of 12. For "200积分已到账"
        // it covers indices 0 to 3, the digits of 200.
        assertArrayEquals(new int[] {7, 9}, spans(page, "ebpay_baizhuanfen_tip"));
        assertArrayEquals(new int[] {0, 3}, spans(open(true, null, "200积分已到账"), "ebpay_baizhuanfen_tip"));
        // Clicking the tip text on a success page gives the same "0:notify-1" answer as the finish
        // button.
        view(page, "ebpay_other_tip").performClick();
        assertEquals(Arrays.asList("0:notify-1"), answers);

        TransferRequest transfer = new TransferRequest();
        transfer.mTransferType = 1;
        // With a cached TransferRequest of type 1, the zhuanzhang success text starts with a
        // different delay than the huafei text, and a score tip of "$" hides the score view.
        BeanRequestCache.getInstance().addBeanRequestToCache(transfer.getRequestId(), transfer);
        page = open(true, "pay_from_zhuanzhang", "$");
        assertTrue(text(page, "ebpay_other_tip").startsWith("预计2小时内到账，"));
        assertEquals(View.GONE, view(page, "ebpay_baizhuanfen_tip").getVisibility());

        transfer.mTransferType = 2;
        transfer.mPayee_type = "3";
        // The same object is re-added after its fields change. Type 2 with payee type "3" shows a
        // fixed text with no pay type in it and leaves the tip without a click listener.
        BeanRequestCache.getInstance().addBeanRequestToCache(transfer.getRequestId(), transfer);
        page = open(true, "pay_from_zhuanzhang", null);
        assertEquals("收款方尚未开通账户，对方注册后即可到账", text(page, "ebpay_other_tip"));
        assertFalse(view(page, "ebpay_other_tip").hasOnClickListeners());
    }

    @Test
    public void failureTextsFollowThePaySourceAndMissingDataEndsThePay() {
        // Failure titles here depend only on the pay source.
        assertEquals("话费充值失败", text(open(false, "pay_from_huafei", null), "ebpay_result_tip"));
        assertEquals("转账失败", text(open(false, "pay_from_zhuanzhang", null), "ebpay_result_tip"));

        // With no pay request cached, the page finishes during setup and leaves its title empty.
        BeanRequestCache.getInstance().clearPaySdkRequestCache();
        PayResultActivity page = Robolectric.buildActivity(PayResultActivity.class).setup().get();
        assertTrue(page.isFinishing());
        assertEquals("", text(page, "ebpay_result_tip"));
        open(true, "pay_from_zhuanzhang", null);
        // open has just cached both a request and content, so clearing only the request cache is
        // enough to finish the next page.
        BeanRequestCache.getInstance().clearPaySdkRequestCache();
        assertTrue(Robolectric.buildActivity(PayResultActivity.class).setup().get().isFinishing());
        PayDataCache.getInstance().setPayStateContent(null);
        assertTrue(Robolectric.buildActivity(PayResultActivity.class).setup().get().isFinishing());
        // Three pages finished for missing data, yet a single answer is recorded, code 3 with an
        // empty description.
        assertEquals(Arrays.asList("3:"), answers);
    }
}
