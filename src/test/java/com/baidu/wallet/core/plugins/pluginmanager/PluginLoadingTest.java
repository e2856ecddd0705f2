/*
 * Drives plugin loading and upgrading under Robolectric. WalletPluginActivity takes a plugin
 * package and component, WalletPluginService loads that plugin's apk from the app's files, and
 * then WalletProxyActivity opens, with its first content view naming the plugin page shown. The
 * forced-update tests edit WalletServer's data to offer a newer version, accept the update dialog,
 * and end the DownloadManager request by hand to drive either the copy and load or the retry
 * dialog. setUp clears the PluginEntryRegistry and PluginUpgradeUtils singletons so that no test
 * sees another's entries or cached config. Robolectric only records started pages and services, so
 * the helpers run them.
 */
package com.baidu.wallet.core.plugins.pluginmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.wallet.WalletNavigator;
import com.baidu.wallet.core.plugins.pluginproxy.WalletProxyActivity;
import com.baidu.wallet.core.plugins.pluginupgrade.PluginData;
import com.baidu.wallet.core.plugins.pluginupgrade.PluginUpgradeUtils;
import com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers.ApkCopyHandler;
import com.baidu.wallet.core.plugins.pluginupgrade.widgets.UpdatePluginDialog;
import com.baidu.wallet.core.statemachine.StateMachine;
import com.baidu.wallet.core.utils.FileCopyUtils;
import com.baidu.wallet.core.utils.ResUtils;
import com.baidu.wallet.core.utils.SharedPreferencesUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import walletserver.WalletServer;

@RunWith(RobolectricTestRunner.class)
public class PluginLoadingTest {

    /**
     * Package name of the plugin that the update tests upgrade.
     */
    private static final String TRANSFER = "com.baidu.transfer";
    /**
     * Classpath resource holding the newer apk that is written where the download would land.
     */
    private static final String NEW_APK = "/plugins/com.baidu.transfer-2.0.apk";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Dropping both singletons makes the next getInstance build fresh ones with no loaded
        // entries or update data.
        PluginEntryRegistry.instance = null;
        PluginUpgradeUtils.mInstance = null;
    }

    @After
    public void tearDown() {
        WalletServer.stop();
    }

    private Intent pageIntent(String plugin, String component) {
        // These two extras tell WalletPluginActivity which plugin, and which of its components, to
        // open.
        return new Intent(app, WalletPluginActivity.class)
                .putExtra("com.baidu.paysdk.core.plugins.PACKAGE_NAME", plugin)
                .putExtra("com.baidu.paysdk.core.plugins.COMPONENT_NAME", component);
    }

    /** Starts the proxy page the way the system would; returns the text its plugin page shows. */
    private String proxyText(Intent intent) {
        // setup takes the proxy through create, start and resume, so its plugin page has already
        // put a TextView first in the content root.
        Activity proxy = Robolectric.buildActivity(WalletProxyActivity.class, intent).setup().get();
        return ((TextView) ((ViewGroup) proxy.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    /** Runs WalletPluginService for the intent as the system would; returns its answer. */
    private int runPluginService(Intent intent) {
        // Stays -2 if the service never sends a result.
        final int[] answer = {-2};
        // The page's own receiver is kept and forwarded to, so the page still hears the answer
        // after the test wraps it.
        final ResultReceiver callback = intent.getParcelableExtra(WalletPluginService.SERVICE_CALLBACK);
        intent.putExtra(WalletPluginService.SERVICE_CALLBACK, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                answer[0] = resultCode;
                if (callback != null) {
                    callback.send(resultCode, resultData);
                }
            }
        });
        // onHandleIntent is called directly on the test thread, and a ResultReceiver built with a
        // null Handler runs onReceiveResult inside send, so answer[0] is set by the time this
        // returns.
        Robolectric.buildService(WalletPluginService.class, intent).create().get().onHandleIntent(intent);
        return answer[0];
    }

    @Test
    public void builtInComponentOpensInTheProxyAndHandsBackItsResult() {
        // Request id 7 and the for-result flag should make the page start the proxy for a result
        // with request code 7, as asserted below.
        Intent intent = pageIntent("com.baidu.personal", "WalletPlugin")
                .putExtra("com.baidu.paysdk.core.plugins.PLUGIN_LOAD_FLAG", 2)
                .putExtra("com.baidu.paysdk.core.plugins.PLUGIN_FUNCTION", "accessMyBankInfo")
                .putExtra(WalletPluginActivity.INTENT_ACTIVITY_REQUEST_ID, 7)
                .putExtra("com.baidu.paysdk.core.plugins.PLUGIN_IS_FOR_RESULT", true);
        WalletPluginActivity page = Robolectric.buildActivity(WalletPluginActivity.class, intent).setup().get();

        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        String text = proxyText(started.intent);
        assertTrue(text, text.startsWith("插件 com.baidu.personal 组件 WalletPlugin"));
        assertTrue(text, text.contains("PLUGIN_FUNCTION = accessMyBankInfo"));

        // Feeding RESULT_OK back to the page shows that it passes the result on and finishes.
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void pluginApkFromAssetsLoadsAndItsComponentOpens() {
        // Opening the home records a start of WalletPluginActivity, which the test then builds
        // itself from that intent.
        WalletNavigator.getInstance().openWalletHome(app);
        WalletPluginActivity page = Robolectric.buildActivity(WalletPluginActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        // Page setup has already copied the home apk out of the assets into files/plugins before
        // the service runs.
        assertTrue(new File(app.getFilesDir(), "plugins/com.baidu.home.apk").exists());
        // Code 0 from the load service is what lets the page go on to start the proxy for
        // WalletHomeActivity.
        assertEquals(0, runPluginService(shadowOf(app).getNextStartedService()));
        assertTrue(PluginManagerFacade.getInstance(app).getPlugin(app, "com.baidu.home") instanceof com.baidu.home.WalletPlugin);
        assertTrue(proxyText(shadowOf(page).getNextStartedActivity()).startsWith("插件 com.baidu.home 组件 WalletHomeActivity"));
    }

    @Test
    public void entryAnswersEveryLoad() {
        // Records callbacks in order so that the single list assertion also checks their sequence.
        List<String> calls = new ArrayList<String>();
        PluginLoadListener listener = new PluginLoadListener() {
            public void onLoadOngoing(String name, boolean show) { calls.add("ongoing " + name); }
            public void onLoadSuccess(String name, boolean force, boolean show) { calls.add("success " + name); }
            public void onLoadFailure(String name, boolean force, boolean show) { calls.add("failure " + name); }
        };
        // the service answers success, but the entry can't load the plugin's class
        new PluginEntry(app, "com.baidu.none").loadWithListener(false, listener, false, false);
        ((ResultReceiver) shadowOf(app).getNextStartedService().getParcelableExtra(WalletPluginService.SERVICE_CALLBACK)).send(0, null);
        // the preference says loaded while the entry holds no plugin yet
        PluginEntry home = new PluginEntry(app, "com.baidu.home");
        SharedPreferencesUtils.setParam(app, "com.baidu.wallet.preferences_name", "com.baidu.home", true);
        // With the loaded flag set, the entry reports success straight away; the expected list has
        // no ongoing entry for com.baidu.home.
        home.loadWithListener(false, listener, false, false);
        assertEquals(List.of("ongoing com.baidu.none", "failure com.baidu.none", "success com.baidu.home"), calls);
    }

    /** Runs the main looper until done holds, for at most five seconds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms, about five seconds. It returns quietly on timeout, leaving the next
        // assertion to report the failure.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The server asks a forced update of the transfer plugin; the page shows the dialog and the user accepts. */
    private WalletPluginActivity acceptForcedUpdate() throws Exception {
        // The server is started first so that the edit below changes the plugin list it will
        // answer with.
        WalletServer.start(app);
        for (int i = 0; i < WalletServer.data.getJSONArray("plugins").length(); i++) {
            JSONObject plugin = WalletServer.data.getJSONArray("plugins").getJSONObject(i);
            if (TRANSFER.equals(plugin.getString("name"))) {
                plugin.put("version", "2.0").put("force", true);
            }
        }
        // cached from an earlier answer that asked no update
        PluginUpgradeUtils.getInstance().getUpdatePluginDatas().put(TRANSFER, new PluginData());
        // The null listener means the test learns the outcome only by polling
        // isConfigInfoRequested.
        PluginUpgradeUtils.getInstance().getPluginConfigFromServer(app, null);
        waitFor(() -> PluginUpgradeUtils.getInstance().isConfigInfoRequested());
        assertTrue(PluginUpgradeUtils.getInstance().isConfigInfoForceUpdate(TRANSFER));
        WalletPluginActivity page = Robolectric.buildActivity(WalletPluginActivity.class,
                pageIntent(TRANSFER, "TransferHomePageActivity")).setup().get();
        // Lets the page run what it posted during setup, including showing the update dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getUpdateDialog().isShowing());
        // Accepting the dialog starts the download, whose id is stored in the plugin's PluginData.
        page.getUpdateDialog().findViewById(ResUtils.id(app, "positive_btn")).performClick();
        return page;
    }

    private void finishDownload(int status) {
        // The id comes from the PluginData that the accepted dialog filled in, so this helper only
        // works after acceptForcedUpdate.
        long id = ((PluginData) PluginUpgradeUtils.getInstance().getUpdatePluginDatas().get(TRANSFER)).pluginDownloadId;
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(status);
        // Moves the main looper's clock on by a second, so work the app posted with a delay of up
        // to a second runs and sees the new status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void forcedUpdateDownloadsCopiesAndLoadsTheNewApk() throws Exception {
        WalletPluginActivity page = acceptForcedUpdate();
        // the download view shows the plugin's icon from the server
        ImageView icon = (ImageView) page.findViewById(ResUtils.id(app, "plugin_image"));
        // The icon arrives asynchronously from the server, so the test waits for it before
        // checking its type.
        waitFor(() -> icon.getDrawable() != null);
        assertTrue(icon.getDrawable() instanceof BitmapDrawable);
        // the download manager writes the apk where the app asked it to
        long id = ((PluginData) PluginUpgradeUtils.getInstance().getUpdatePluginDatas().get(TRANSFER)).pluginDownloadId;
        // The destination is the path the app gave the download request, so the test writes the
        // apk exactly where the app will look.
        File download = new File(shadowOf(shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE))
                .getRequest(id)).getDestination().getPath());
        FileCopyUtils.copyToFile(getClass().getResourceAsStream(NEW_APK), download);
        finishDownload(DownloadManager.STATUS_SUCCESSFUL);

        File installed = new File(app.getFilesDir(), "plugins/" + TRANSFER + ".apk");
        // The installed apk must match the resource byte for byte, and the downloaded file must be
        // gone once it has been copied.
        assertArrayEquals(getClass().getResourceAsStream(NEW_APK).readAllBytes(), Files.readAllBytes(installed.toPath()));
        assertFalse(download.exists());
        // After the copy, the page asks the service to load the new apk and then opens the
        // transfer page in the proxy.
        assertEquals(0, runPluginService(shadowOf(app).getNextStartedService()));
        assertTrue(proxyText(shadowOf(page).getNextStartedActivity()).startsWith("插件 com.baidu.transfer 组件 TransferHomePageActivity"));
    }

    @Test
    public void failedDownloadShowsTheRetryDialog() throws Exception {
        WalletPluginActivity page = acceptForcedUpdate();
        // A failed status turns the same dialog into a retry prompt titled with
        // bd_wallet_fail_tips.
        finishDownload(DownloadManager.STATUS_FAILED);
        shadowOf(Looper.getMainLooper()).idle();

        UpdatePluginDialog dialog = page.getUpdateDialog();
        assertTrue(dialog.isShowing());
        assertEquals(ResUtils.getString(app, "bd_wallet_fail_tips"),
                ((TextView) dialog.findViewById(ResUtils.id(app, "dialog_title"))).getText().toString());
        dialog.findViewById(ResUtils.id(app, "positive_btn")).performClick();
        // Retrying stores a new download id, which the shadow DownloadManager gives as a positive
        // number.
        assertTrue(((PluginData) PluginUpgradeUtils.getInstance().getUpdatePluginDatas().get(TRANSFER)).pluginDownloadId > 0);
        finishDownload(DownloadManager.STATUS_FAILED); // the retried download ends too, leaving nothing queued
    }

    @Test
    public void failedCopyKeepsTheDownload() throws Exception {
        File download = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), TRANSFER + ".apk");
        // A finished download of the newer apk that the copy step is expected to keep when it
        // fails.
        FileCopyUtils.copyToFile(getClass().getResourceAsStream(NEW_APK), download);
        assertTrue(new File(app.getFilesDir(), "plugins").createNewFile()); // no plugin folder can be made
        // The handler is run on its own with a fresh machine in state 0, outside the full update
        // flow.
        new ApkCopyHandler(app, TRANSFER, new StateMachine(0)).handle();
        assertTrue(download.exists());
    }

    @Test
    public void serviceUnpacksAnApkAndAnswersFailureForAMissingOne() throws Exception {
        // Puts the home apk where an earlier copy would have left it, so only the unpack and load
        // are tested.
        File apk = new File(app.getFilesDir(), "plugins/com.baidu.home.apk");
        apk.getParentFile().mkdirs();
        FileCopyUtils.copyToFile(app.getAssets().open("plugins/com.baidu.home.apk"), apk);
        // The method string is passed exactly as written; with it the service loads the named
        // package.
        Intent intent = new Intent(app, WalletPluginService.class)
                .putExtra("com.baidu.paysdk.core.plugins.service.METHOD_EXTRA", "LOAG PLUGIN")
                .putExtra("com.baidu.paysdk.core.plugins.service.PACKAGE_NAME", "com.baidu.home");
        assertEquals(WalletPluginService.REQUEST_LOAD_PLUGIN_SUCCESS, runPluginService(intent));
        // Unpacking writes the apk's contents under files/plugins/<package>/, and the manifest is
        // checked as proof.
        assertTrue(new File(app.getFilesDir(), "plugins/com.baidu.home/AndroidManifest.xml").exists());

        // No apk was put in place for com.baidu.fastpay, so the same request answers failure.
        intent.putExtra("com.baidu.paysdk.core.plugins.service.PACKAGE_NAME", "com.baidu.fastpay");
        assertEquals(WalletPluginService.REQUEST_LOAD_PLUGIN_FAILURE, runPluginService(intent));
    }

    @Test
    public void ignoredUpdateIsRememberedPerVersion() {
        PluginData data = new PluginData();
        data.version = "1.0";
        PluginUpgradeUtils.getInstance().getUpdatePluginDatas().put(TRANSFER, data);
        // The ignore is tied to the version held in the cached PluginData at the time it is set.
        PluginUpgradeUtils.getInstance().setIgnorePluginUpdate(app, TRANSFER, true);
        assertTrue(PluginUpgradeUtils.getInstance().isIgnorePluginUpdate(app, TRANSFER));
        // Once the cached version changes, the earlier ignore no longer applies, so an update to
        // 2.0 is offered again.
        data.version = "2.0";
        assertFalse(PluginUpgradeUtils.getInstance().isIgnorePluginUpdate(app, TRANSFER));
    }
}
