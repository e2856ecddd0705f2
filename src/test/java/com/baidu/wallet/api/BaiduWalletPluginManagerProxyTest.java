/*
 * Tests the singleton plugin manager proxy under Robolectric. Before each test a listener is
 * installed that collects every intent the proxy hands on, and a stub host implementation records
 * the queries forwarded to it. callAll drives each entry point once in a fixed order. The first
 * test checks that the intents line up with the InterfaceId ordinals, and that pay and init state
 * is kept for later reads. The second test removes the listener and checks that nothing is sent,
 * stored or forwarded. Because the proxy is shared, tearDown clears the listener so later tests
 * start without one.
 */
package com.baidu.wallet.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pay.InitCallBack;
import com.baidu.android.pay.PayCallBack;
import com.baidu.android.pay.UserInfoQueryListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaiduWalletPluginManagerProxyTest {

    /**
     * One shared instance for every test, so anything it stores outlives a single test unless the
     * test resets it.
     */
    private final BaiduWalletPluginManagerProxy proxy = BaiduWalletPluginManagerProxy.getInstance();
    private final List<Intent> intents = new ArrayList<Intent>();
    private final List<String> calls = new ArrayList<String>();
    private Context ctx;

    /** The host's implementation the queries hand on to. */
    private final BaiduWalletPluginInterface hostImpl = new BaiduWalletPluginInterface() {
        public void init(Context c, Map params, InitCallBack cb) { calls.add("init " + params); }
        public void getBindCardAmount(Context c, UserInfoQueryListener l) { calls.add("cards"); }
        public void getWaitingRecvCount(Context c, UserInfoQueryListener l) { calls.add("waiting"); }
        public void hasNewBalance(Context c, BaiduWalletPluginManagerProxy.IHasBalanceCallback cb) { calls.add("balance"); }
        // Returns 65 so a forwarded call is told apart from the 0 the proxy gives when no plugin
        // listener is set.
        public long getWalletServiceList(Context c) { return 65; }
    };

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Intents are appended in arrival order, so index i holds the intent from the i-th entry
        // call in callAll.
        proxy.setBaiduWalletPluginListener((c, intent) -> intents.add(intent));
    }

    @After
    public void tearDown() {
        // Clears the singleton's listener so this test's list no longer receives intents from
        // later tests.
        proxy.setBaiduWalletPluginListener(null);
    }

    /**
     * The call order here is the order the test expects interface ids in, so reordering these
     * lines breaks the ordinal check.
     */
    private void callAll(PayCallBack cb, Map order) {
        proxy.accessMyBankInfo(ctx);
        proxy.accessSecurityCenter(ctx);
        proxy.accessTransRecords(ctx);
        proxy.accessWalletBalance(ctx);
        // As the fifth call, this intent lands at index 4, where its service id 64 and extra "c=1"
        // are checked.
        proxy.accessWalletService(ctx, 64, "c=1");
        proxy.doPay(ctx, "order", cb, order);
        proxy.doWalletPhoneCharge(ctx);
        proxy.doWalletSuperTransfer(ctx);
        UserInfoQueryListener l = n -> { };
        proxy.init(ctx, order, (code, desc) -> { }, hostImpl);
        proxy.getBindCardAmount(ctx, l, hostImpl);
        proxy.getWaitingRecvCount(ctx, l, hostImpl);
        proxy.hasNewBalance(ctx, b -> { }, hostImpl);
    }

    @Test
    public void eachCallHandsOnItsInterfaceOrQuery() {
        PayCallBack cb = (code, desc) -> { };
        Map order = Collections.singletonMap("k", "v");
        callAll(cb, order);

        Constants.InterfaceId[] ids = Constants.InterfaceId.values();
        assertEquals(ids.length, intents.size());
        for (int i = 0; i < ids.length; i++) {
            // ordinal() of ids[i] is i, so intent i must carry interface_id i; -1 as the default
            // makes a missing extra fail.
            assertEquals(ids[i].ordinal(), intents.get(i).getIntExtra("interface_id", -1));
            assertEquals("com.baidu.wallet.plugin.BaiduWalletPluginTempActivity", intents.get(i).getComponent().getClassName());
        }
        assertEquals(64L, intents.get(4).getLongExtra("service_id", 0));
        assertEquals("c=1", intents.get(4).getStringExtra("extra"));
        assertEquals("order", proxy.getOrderInfo());
        assertSame(cb, proxy.getPayCallBack());
        assertSame(order, proxy.getDoPayParam());
        // init keeps the same map it was given, so the param reads back as the identical object.
        assertSame(order, proxy.getInitCallBackParam());
        // The init entry shows the map's toString, so the singleton map {k=v} appears verbatim.
        assertEquals(List.of("init {k=v}", "cards", "waiting", "balance"), calls);
        assertEquals(65, proxy.getWalletServiceList(ctx, hostImpl));

        // Host records login requests, which shows proxy.login reached the listener installed by
        // initWallet.
        BaiduWalletTest.Host host = new BaiduWalletTest.Host();
        proxy.initWallet(ctx, host);
        assertTrue(proxy.isLogin());
        ILoginBackListener login = new ILoginBackListener() {
            public void onFail(int code, String msg) { }
            public void onSuccess(int type, String token) { }
        };
        proxy.login(login);
        assertEquals(List.of("login"), host.calls);
        assertSame(login, proxy.getILoginBackListener());
    }

    @Test
    public void nothingWithoutAPluginListener() {
        // Runs after setUp, so every call below sees a proxy with no plugin listener.
        proxy.setBaiduWalletPluginListener(null);
        IWalletListener before = proxy.getIWalletListener();
        callAll((code, desc) -> { }, Collections.emptyMap());
        proxy.initWallet(ctx, new BaiduWalletTest.Host());

        assertTrue(intents.isEmpty());
        assertTrue(calls.isEmpty());
        // 0 instead of the stub's 65 shows the query never reached hostImpl.
        assertEquals(0, proxy.getWalletServiceList(ctx, hostImpl));
        // doPay did not store the new empty map.
        assertNotSame(Collections.emptyMap(), proxy.getDoPayParam());
        // initWallet without a plugin listener left the wallet listener unchanged.
        assertSame(before, proxy.getIWalletListener());
    }
}
