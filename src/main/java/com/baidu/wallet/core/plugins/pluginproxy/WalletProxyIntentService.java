/*
 * IntentService that resolves each intent's component with WalletProxyActivity.loadComponent. When
 * the component is a PluginFakeIntentService, the service attaches itself and runs it on the
 * worker thread, one intent at a time.
 */
package com.baidu.wallet.core.plugins.pluginproxy;

import android.app.IntentService;
import android.content.Intent;

import com.baidu.wallet.core.plugins.pluginfake.PluginFakeComponent;
import com.baidu.wallet.core.plugins.pluginfake.PluginFakeIntentService;

/**
 * 承载插件后台任务的 IntentService：每个 intent 所指的 PluginFakeIntentService 在工作线程中执行。
 */
public class WalletProxyIntentService extends IntentService {

    public WalletProxyIntentService() {
        // Names the IntentService worker thread.
        super("WalletProxyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PluginFakeComponent fakeComponent = WalletProxyActivity.loadComponent(this, intent);
        // A null component or any other component type is ignored without error.
        if (fakeComponent instanceof PluginFakeIntentService) {
            fakeComponent.attach(this);
            ((PluginFakeIntentService) fakeComponent).onHandleIntent(intent);
        }
    }
}
