/*
 * Tests the wallet's LoginActivity under Robolectric with the passport host pointed at a local
 * address, driving the page's WebViewClient callbacks by hand. loginPage asks BaiduWallet to log
 * in and builds the page from the intent that request started. Login completes when a page start
 * reaches the redirect address while the cookie manager holds a BDUSS cookie: the token is saved,
 * the listener is answered and the page finishes. Listener results collect in answers as "type
 * token" or "fail code".
 */
package com.baidu.paysdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;

import com.baidu.wallet.api.BaiduWallet;
import com.baidu.wallet.api.ILoginBackListener;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.core.utils.PassUtil;
import com.baidu.wallet.core.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The debug config key wallet_passport_host overrides the passport base address, and every URL
     * assertion below is built on this prefix.
     */
    private static final String PASSPORT = "http://127.0.0.1:9/passport";
    private final List<String> answers = new ArrayList<String>();
    /**
     * onFail records "fail code" and onSuccess records "type token", so the list shows both the
     * order and the kind of each answer.
     */
    private final ILoginBackListener listener = new ILoginBackListener() {
        public void onFail(int code, String msg) { answers.add("fail " + code); }
        public void onSuccess(int type, String token) { answers.add(type + " " + token); }
    };
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The override is stored before initWallet and before any login page is built.
        app.getSharedPreferences("wallet_debug_config", Context.MODE_PRIVATE).edit()
                .putString("wallet_passport_host", PASSPORT).commit();
        BaiduWallet.getInstance().initWallet(new Login(app));
    }

    /** The host asks the wallet to log in: the SDK's login page opens. */
    private LoginActivity loginPage() {
        BaiduWallet.getInstance().login(listener);
        // The login request starts the page from the application context, so its intent is taken
        // from the application's shadow.
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void passportRedirectSavesTheLoginAndAnswers() {
        assertFalse(BaiduWallet.getInstance().isLogin());
        LoginActivity page = loginPage();
        ShadowWebView web = shadowOf(page.mWebView);
        // The loaded URL is the assertion message, so a failure shows what was actually loaded.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith(PASSPORT + "/login?tpl=bp"));

        // login <-> register
        Button switcher = page.findViewById(ResUtils.id(page, "btn_Login_or_reg"));
        switcher.performClick();
        assertTrue(web.getLastLoadedUrl().startsWith(PASSPORT + "/reg?"));
        // Reporting the register page as started makes the switcher visible with the login label,
        // and the next click loads the login page again.
        web.getWebViewClient().onPageStarted(page.mWebView, web.getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, switcher.getVisibility());
        assertEquals("登录", switcher.getText().toString());
        switcher.performClick();
        assertTrue(web.getLastLoadedUrl().startsWith(PASSPORT + "/login?"));

        // the passport signs in and redirects with the cookie
        CookieManager.getInstance().setCookie("http://www.baidu.com", "BDUSS=bduss-zhangsan");
        web.getWebViewClient().onPageStarted(page.mWebView, "http://www.baidu.com/", null);
        // The answer is login type 0 with the token taken from the cookie.
        assertEquals(List.of("0 bduss-zhangsan"), answers);
        assertTrue(page.isFinishing());
        assertEquals("bduss-zhangsan", AccountManager.getInstance(app).getUser().tokenValue);
        assertTrue(BaiduWallet.getInstance().isLogin());
        assertEquals("bduss-zhangsan", BaiduWallet.getInstance().getLoginToken());

        // the passport's account event is kept as the login data
        PassUtil.passNormalize(app, 0, null);
        assertEquals("bduss-zhangsan", BaiduWallet.getInstance().getLoginData().get("pass_bduss"));

        // a login the server ends is gone
        BaiduWallet.getInstance().handlerWalletError(5003);
        // The login is gone right after the call, with no wait needed.
        assertFalse(BaiduWallet.getInstance().isLogin());
    }

    @Test
    public void loginEventBeforeLoginAndSmsLinkWithoutSmsApp() {
        // The account event arrives before any login, and the cookie login that follows must still
        // succeed.
        PassUtil.passNormalize(app, 0, null);

        LoginActivity page = loginPage();
        CookieManager.getInstance().setCookie("http://www.baidu.com", "BDUSS=bduss-wangwu-7f3a");
        shadowOf(page.mWebView).getWebViewClient().onPageStarted(page.mWebView, "http://www.baidu.com/", null);
        assertTrue(BaiduWallet.getInstance().isLogin());
        assertEquals(0, BaiduWallet.getInstance().getLoginType());

        page = loginPage();
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // the sms link finds no handler. shouldOverrideUrlLoading still returns true and the page
        // stays open.
        shadowOf(app).checkActivities(true);
        assertTrue(shadowOf(page.mWebView).getWebViewClient().shouldOverrideUrlLoading(page.mWebView, "sms:10086"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void backOrTitleBackFails() {
        LoginActivity page = loginPage();
        // The hardware back key and the title back button each answer onFail with -1 and finish
        // the page without logging in.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        page = loginPage();
        page.findViewById(ResUtils.id(page, "title_back")).performClick();
        assertTrue(page.isFinishing());
        assertEquals(List.of("fail -1", "fail -1"), answers);
        assertFalse(BaiduWallet.getInstance().isLogin());
    }
}
