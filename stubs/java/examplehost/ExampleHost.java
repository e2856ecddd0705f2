// Example host app, not a test: it does only the host app's part with the wallet SDK (initialises it
// with the SDK's own login listener, has the user log in, opens the wallet home) and prints each
// page that opens. It runs under Robolectric against the wallet server stand-in:
//     mvn -q test -Dtest=ExampleHost
// The passport (the sign-in service) is not rebuilt: on the login page the run does what the
// passport does after a sign-in, it sets the BDUSS cookie and redirects.
package examplehost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.paysdk.login.Login;
import com.baidu.paysdk.login.LoginActivity;
import com.baidu.wallet.api.BaiduWallet;
import com.baidu.wallet.api.ILoginBackListener;
import com.baidu.wallet.core.utils.ResUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import walletserver.WalletServer;

@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        WalletServer.start(app);

        // the host app's part
        final BaiduWallet wallet = BaiduWallet.getInstance();
        wallet.initWallet(new Login(app));
        wallet.login(new ILoginBackListener() {
            public void onSuccess(int loginType, String loginToken) {
                System.out.println("登录成功: " + loginToken);
                wallet.startWallet(app);
            }

            public void onFail(int loginType, String msg) {
                System.out.println("登录失败: " + loginType);
            }
        });

        followPages(app);
        WalletServer.stop();
    }

    /** Starts the pages and services the app asks for, as the system would, until none is asked for a while. */
    private static void followPages(Application app) throws Exception {
        for (int quiet = 0; quiet < 200; quiet++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                System.out.println("服务: " + service.getComponent().getClassName());
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().startCommand(0, 1);
                quiet = 0;
            }
            Intent page = shadowOf(app).getNextStartedActivity();
            if (page != null) {
                open(page);
                quiet = 0;
            }
            Thread.sleep(10);
        }
    }

    private static void open(Intent intent) throws Exception {
        String plugin = intent.getStringExtra("com.baidu.paysdk.core.plugins.PACKAGE_NAME");
        System.out.println("页面: " + intent.getComponent().getClassName()
                + (plugin == null ? "" : " (" + plugin + " " + intent.getStringExtra("com.baidu.paysdk.core.plugins.COMPONENT_NAME") + ")"));
        Activity page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        if (page instanceof LoginActivity) {
            WebView web = page.findViewById(ResUtils.id(page, "cust_webview"));
            System.out.println("  登录页: " + shadowOf(web).getLastLoadedUrl());
            CookieManager.getInstance().setCookie("http://www.baidu.com", "BDUSS=bduss-zhangsan");
            shadowOf(web).getWebViewClient().onPageStarted(web, "http://www.baidu.com/", null);
        } else if (page.findViewById(android.R.id.content) != null
                && ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0) instanceof TextView) {
            System.out.println("  " + ((TextView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getText()
                    .toString().replace("\n", "\n  "));
        }
    }
}
