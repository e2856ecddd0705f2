/*
 * Tests the BaiduWallet facade under Robolectric against a fake host listener that records calls,
 * holds login state and keeps the pending login callback so a test can finish a login later. Each
 * test installs its own Host. Page launches are read back one at a time from the activity's
 * started-intent queue through opened(). The user queries are answered asynchronously by a local
 * WalletServer, which only one test starts and tearDown stops; waitForAnswers polls for them while
 * draining the main looper. The tests cover the no-listener case and how login data is chosen.
 * They also cover where each entry and service id leads, the encrypted coupon login, and the
 * network and login checks before a page opens.
 */
package com.baidu.wallet.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.paysdk.ui.WebViewActivity;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.core.beans.BeanConstants;
import com.baidu.wallet.core.utils.PassUtil;
import com.baidu.wallet.core.utils.ResUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import walletserver.WalletServer;

@RunWith(RobolectricTestRunner.class)
public class BaiduWalletTest {

    /** The host app's listener: logged in as `loggedIn` says; a login waits in `pending`. */
    static class Host implements IWalletListener {
        /**
         * Flipping this to false makes the wallet ask for a login before opening pages.
         */
        boolean loggedIn = true;
        /**
         * Token used when loginData has no usable pass_bduss; the local server knows this one.
         */
        String token = "bduss-zhangsan";
        /**
         * Null unless a test sets it; when set, its pass_bduss and loginType win over the fields
         * here.
         */
        Map loginData;
        /**
         * Keeps the last login callback unanswered, so a test decides later whether it succeeds or
         * fails.
         */
        ILoginBackListener pending;
        final List<String> calls = new ArrayList<String>();

        public Map getLoginData() { return loginData; }
        public String getLoginToken() { return token; }
        public int getLoginType() { return 0; }
        public void handlerWalletError(int code) { calls.add("error " + code); }
        public boolean isLogin() { return loggedIn; }
        /**
         * Records the request but answers nothing; the test completes it through pending.
         */
        public void login(ILoginBackListener l) { calls.add("login"); pending = l; }
        public void onLoginChanaged(Context c, Map data) { calls.add("changed " + data); }
        public void startPage(String url) { calls.add("page " + url); }
    }

    private final BaiduWallet wallet = BaiduWallet.getInstance();
    /**
     * JUnit makes a new test instance per method, so each test gets a fresh Host with empty calls.
     */
    private final Host host = new Host();
    private final List<Object> answers = new ArrayList<Object>();
    private Activity act;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // Installed before each test; a test that needs another state changes it afterwards.
        wallet.initWallet(host);
    }

    @After
    public void tearDown() {
        WalletServer.stop();
    }

    /** "plugin/component" of the next page opened, the class name for others, null for none. */
    private String opened() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next launch,
        // and null means nothing more was started.
        Intent i = shadowOf(act).getNextStartedActivity();
        if (i == null) {
            return null;
        }
        // Plugin launches carry the package and component extras, so
        // "com.baidu.home/WalletHomeActivity" comes back; plain launches fall back to the class
        // name.
        String plugin = i.getStringExtra("com.baidu.paysdk.core.plugins.PACKAGE_NAME");
        return plugin == null ? i.getComponent().getClassName()
                : plugin + "/" + i.getStringExtra("com.baidu.paysdk.core.plugins.COMPONENT_NAME");
    }

    private void waitForAnswers(int n) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 seconds. Each round idles the main looper so
        // answers posted there can run, and the loop stops once n answers are in.
        for (int i = 0; i < 500 && answers.size() < n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails on a timeout, and also if more answers arrived than expected.
        assertEquals(n, answers.size());
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void withoutAListenerNothingOpensAndLoginFails() {
        // Drops the listener set in setUp, so the calls below run with no host.
        wallet.initWallet(null);
        assertFalse(wallet.isLogin());
        // The token reads as an empty string, not null.
        assertEquals("", wallet.getLoginToken());
        wallet.login(new ILoginBackListener() {
            public void onFail(int code, String msg) { answers.add(code); }
            public void onSuccess(int type, String token) { answers.add(token); }
        });
        // Login answers at once with onFail(-1), since there is no host to ask.
        assertEquals(Collections.singletonList(-1), answers);
        assertFalse(wallet.startWallet(act));
        assertNull(opened());
        wallet.startPage(act, "http://127.0.0.1/x");
        // startPage shows the load-fail toast instead of opening a page.
        assertEquals(ResUtils.getString(act, "bd_wallet_load_fail"), toast());
    }

    @Test
    public void loginStateAndEventsGoToTheListener() {
        assertTrue(wallet.isLogin());
        wallet.handlerWalletError(5003);
        // passNormalize passes the login data on to the host's onLoginChanaged.
        PassUtil.passNormalize(act, 1, Collections.singletonMap("uid", "1"));
        assertEquals(List.of("error 5003", "changed {uid=1}"), host.calls);

        // the listener the proxy keeps
        BaiduWalletPluginManagerProxy proxy = BaiduWalletPluginManagerProxy.getInstance();
        Host other = new Host();
        other.loggedIn = false;
        // The proxy ignores initWallet without a plugin listener, as its own test shows, so one is
        // set first.
        proxy.setBaiduWalletPluginListener((c, i) -> { });
        proxy.initWallet(act, other);
        // The no-argument initWallet takes the listener the proxy now holds, so logged-out other
        // replaces host.
        wallet.initWallet();
        assertFalse(wallet.isLogin());
        PassUtil.passNormalize(act, 1, null);
        assertEquals(List.of("changed null"), other.calls);
        // Resets the shared proxy for later tests.
        proxy.setBaiduWalletPluginListener(null);
    }

    @Test
    public void loginDataComesBeforeTheListener() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("pass_bduss", "bduss-lisi");
        data.put("loginType", "1");
        host.loginData = data;
        // pass_bduss and loginType from loginData are preferred over the host's own getters.
        assertEquals("bduss-lisi", wallet.getLoginToken());
        assertEquals(1, wallet.getLoginType());

        data.put("pass_bduss", "");
        data.put("loginType", "x");
        // An empty pass_bduss falls back to the host token, and the non-numeric "x" gives type 0.
        assertEquals("bduss-zhangsan", wallet.getLoginToken());
        assertEquals(0, wallet.getLoginType());
    }

    @Test
    public void eachEntryOpensItsPage() {
        // Each opened() below takes exactly one launch off the queue, so every entry must start
        // exactly one page.
        assertTrue(wallet.startWallet(act));
        assertEquals("com.baidu.home/WalletHomeActivity", opened());
        wallet.doWalletPhoneCharge(act);
        assertEquals("com.baidu.fastpay/WalletPlugin", opened());
        wallet.doWalletSuperTransfer(act);
        assertEquals("com.baidu.transfer/TransferHomePageActivity", opened());
        wallet.checkMyBankInfo(act);
        Intent bank = shadowOf(act).getNextStartedActivity();
        // The bank info entry is checked by the plugin function it names rather than by opened().
        assertEquals("accessMyBankInfo", bank.getStringExtra("com.baidu.paysdk.core.plugins.PLUGIN_FUNCTION"));
        wallet.doBankcardDetection(act);
        assertEquals("com.baidu.bankdetection/WalletPlugin", opened());
        wallet.startBankDetection(act);
        assertEquals("com.baidu.bankdetection/WalletPlugin", opened());
        // from the application, as the other openers allow
        wallet.startBankDetection(act.getApplicationContext());
        // Launched from the application context, so the intent is queued on the application, not
        // the activity.
        assertEquals("com.baidu.bankdetection", shadowOf(act.getApplication()).getNextStartedActivity()
                .getStringExtra("com.baidu.paysdk.core.plugins.PACKAGE_NAME"));
        // the user's login went to the SDK's account before the pages
        assertEquals("bduss-zhangsan", AccountManager.getInstance(act).getUser().tokenValue);

        wallet.parseO2OBarcode(act, "a b&c");
        // The code is URL-encoded into the page query: the space becomes "+" and "&" becomes
        // "%26". The page goes through host.startPage.
        assertEquals("page http://m.baidu.com/lightapp/3345414?page=a+b%26c", host.calls.get(0));
        wallet.parseO2OBarcode(act, "");
        // An empty barcode opens nothing and shows the o2o error toast.
        assertEquals(ResUtils.getString(act, "bd_wallet_o2o_error"), toast());
    }

    @Test
    public void serviceIdsOpenTheirPages() {
        // Ids 3, -1 and the non-numeric "x" open nothing, and 64 opens the in-app web page.
        String[][] cases = {{"1", "com.baidu.fastpay/WalletPlugin"}, {"2", "com.baidu.transfer/TransferHomePageActivity"},
                {"4", "com.baidu.personal/WalletPlugin"}, {"64", WebViewActivity.class.getName()},
                {"128", "com.baidu.balance/BaizhuanfenActivity"}, {"3", null}, {"-1", null}, {"x", null}};
        for (String[] c : cases) {
            wallet.accessWalletService(act, c[0], null);
            // The id is the assertion message, so a failure names the case.
            assertEquals(c[0], c[1], opened());
        }
        BeanConstants.mHasHomePage = false;
        // The long overload with 32 opens no page but sets mHasHomePage, which was reset just
        // before.
        wallet.accessWalletService(act, 32L, null);
        assertNull(opened());
        assertTrue(BeanConstants.mHasHomePage);
    }

    @Test
    public void couponPageCarriesTheEncryptedLogin() throws Exception {
        wallet.accessWalletCoupon(act);
        Intent intent = shadowOf(act).getNextStartedActivity();
        Uri url = Uri.parse(intent.getStringExtra("jump_url"));
        // atbc is Base64 of a 16-byte IV followed by the AES-CBC ciphertext, and key is the Base64
        // AES key; this decrypts what the wallet sealed.
        byte[] sealed = Base64.decode(url.getQueryParameter("atbc"), Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(url.getQueryParameter("key"), Base64.NO_WRAP), "AES"),
                new IvParameterSpec(sealed, 0, 16));
        // The sealed text is "BDUSS=" plus the host token.
        assertEquals("BDUSS=bduss-zhangsan", new String(cipher.doFinal(sealed, 16, sealed.length - 16), "UTF-8"));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("优惠券", ((TextView) page.findViewById(ResUtils.id(page, "ebpay_title_text"))).getText().toString());
        // The page loads exactly the jump URL it was given, query included.
        assertEquals(url.toString(), shadowOf((WebView) page.findViewById(ResUtils.id(page, "cust_webview"))).getLastLoadedUrl());
    }

    @Test
    public void webPageAddsItsParametersToTheAddress() {
        // bank_type and extra_param are added to the existing query, with extra_param kept as one
        // encoded value.
        Intent intent = new Intent(act, WebViewActivity.class).putExtra("jump_url", "http://127.0.0.1/banks.html?a=1")
                .putExtra("bank_type", "credit").putExtra("extra_param", "request_type=1&source_flag=3");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        Uri loaded = Uri.parse(shadowOf((WebView) page.findViewById(ResUtils.id(page, "cust_webview"))).getLastLoadedUrl());
        assertEquals("1", loaded.getQueryParameter("a"));
        assertEquals("credit", loaded.getQueryParameter("bank_type"));
        assertEquals("request_type=1&source_flag=3", loaded.getQueryParameter("extra_param"));
        // A parameter not given in the intent is not added.
        assertNull(loaded.getQueryParameter("channel_discount_params"));
    }

    @Test
    public void networkComesBeforeLogin() {
        host.loggedIn = false;
        // A null active network makes the device offline.
        shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        wallet.doWalletSuperTransfer(act);
        wallet.accessWalletCoupon(act);
        assertEquals(ResUtils.getString(act, "ebpay_no_network"), toast());
        // The host is logged out, yet login was never requested: the network check runs first and
        // stops both entries.
        assertTrue(host.calls.isEmpty());
        assertNull(opened());
    }

    @Test
    public void pageOpensOnlyAfterASuccessfulLogin() {
        host.loggedIn = false;
        wallet.doWalletSuperTransfer(act);
        assertEquals(List.of("login"), host.calls);
        // Until the login finishes, no page opens and no user is stored in the account manager.
        assertNull(AccountManager.getInstance(act).getUser());
        assertNull(opened());
        // Finishing the login opens the page that asked for it and stores the new token.
        host.pending.onSuccess(0, "bduss-lisi");
        assertEquals("com.baidu.transfer/TransferHomePageActivity", opened());
        assertEquals("bduss-lisi", AccountManager.getInstance(act).getUser().tokenValue);

        wallet.checkMyBankInfo(act);
        // Each failed login drops its page; both entries leave only the login-fail toast.
        host.pending.onFail(-1, "");
        wallet.accessWalletService(act, 128L, null);
        host.pending.onFail(-1, "");
        assertNull(opened());
        assertEquals(ResUtils.getString(act, "wallet_base_login_fail"), toast());
    }

    /** Bound cards, new balance and waiting count, as the host gets them. */
    private List<Object> ask() throws InterruptedException {
        answers.clear();
        // Each query waits for its answer before the next starts, so the list order is fixed as
        // cards, balance, waiting.
        wallet.getBindCardAmount(act, answers::add);
        waitForAnswers(1);
        wallet.hasNewBalance(act, answers::add);
        waitForAnswers(2);
        wallet.getWaitingRecvCount(act, answers::add);
        waitForAnswers(3);
        return new ArrayList<Object>(answers);
    }

    @Test
    public void queriesAskTheServer() throws Exception {
        WalletServer.start(act);
        // The server knows the default token, which gives 2 cards, a new balance and 2 waiting.
        assertEquals(List.of(2, true, 2), ask());
        // a login the server does not know, then no login at all
        host.token = "bduss-nobody";
        // An unknown token and a logged-out host give the same -1, false, -1.
        assertEquals(List.of(-1, false, -1), ask());
        host.loggedIn = false;
        assertEquals(List.of(-1, false, -1), ask());

        Map<String, String> params = new HashMap<String, String>();
        params.put("userType", "1");
        params.put("tokenValue", "token-lisi");
        wallet.init(act, params, (code, desc) -> answers.add("init " + code));
        // init answers before returning, so its result is the fourth entry after the three answers
        // from ask.
        assertEquals("init 0", answers.get(3));
        assertEquals("token-lisi", AccountManager.getInstance(act).getUser().tokenValue);
    }
}
