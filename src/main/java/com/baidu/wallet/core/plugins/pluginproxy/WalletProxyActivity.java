/*
 * Hosts a PluginFakeActivity. onCreate resolves the component from the intent extras, attaches
 * itself as the component's context and passes savedInstanceState on. Each later lifecycle call
 * and onActivityResult is forwarded while a component exists. Start and resume reach the component
 * after the proxy's own super call, and pause, stop and destroy reach it before that call, so the
 * component starts after the proxy and stops before it. loadComponent is shared with
 * WalletProxyIntentService.
 */
package com.baidu.wallet.core.plugins.pluginproxy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.baidu.wallet.core.BaseActivity;
import com.baidu.wallet.core.plugins.pluginfake.PluginFakeActivity;
import com.baidu.wallet.core.plugins.pluginfake.PluginFakeComponent;
import com.baidu.wallet.core.plugins.pluginmanager.PluginManagerFacade;

/**
 * 承载插件页面的 Activity：按 intent 中的插件包名与组件名取得 PluginFakeActivity，
 * 把自己的生命周期交给它。
 */
public class WalletProxyActivity extends BaseActivity {

    /**
     * Null when loading failed; every forwarding method checks it.
     */
    private PluginFakeActivity component;

    /**
     * 内置组件（PLUGIN_LOAD_FLAG 为 2）按类名创建，插件 apk 中的组件从已加载的插件取得，每次都是新实例。
     */
    static PluginFakeComponent loadComponent(Context context, Intent intent) {
        String pluginName = intent.getStringExtra("com.baidu.paysdk.core.plugins.PACKAGE_NAME");
        String componentName = intent.getStringExtra("com.baidu.paysdk.core.plugins.COMPONENT_NAME");
        // Flag 2 builds the class name from both extras, e.g. package a.b and component Pay give
        // a.b.Pay, and needs an accessible no-argument constructor; any reflection error returns
        // null.
        if (intent.getIntExtra("com.baidu.paysdk.core.plugins.PLUGIN_LOAD_FLAG", 0) == 2) {
            try {
                return (PluginFakeComponent) Class.forName(pluginName + '.' + componentName).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        PluginManagerFacade facade = PluginManagerFacade.getInstance(context);
        PluginFakeComponent fakeComponent = (PluginFakeComponent) facade.getComponentContext(pluginName, componentName);
        // The facade entry is removed right after the lookup, whether or not the lookup returned a
        // component.
        facade.removeComponent(pluginName, componentName);
        return fakeComponent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate so that the window feature is set before any content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        PluginFakeComponent fakeComponent = loadComponent(this, getIntent());
        // A null result or a non-Activity component closes the proxy; component stays null, so the
        // later lifecycle forwards do nothing.
        if (!(fakeComponent instanceof PluginFakeActivity)) {
            finish();
            return;
        }
        component = (PluginFakeActivity) fakeComponent;
        component.attach(this);
        component.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (component != null) {
            component.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (component != null) {
            component.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (component != null) {
            component.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (component != null) {
            component.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (component != null) {
            component.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (component != null) {
            component.onActivityResult(requestCode, resultCode, data);
        }
    }
}
