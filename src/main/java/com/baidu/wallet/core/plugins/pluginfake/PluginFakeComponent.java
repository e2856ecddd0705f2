/*
 * Starts with a null base context; attach must run before any delegating Context call, and such
 * calls then reach the proxy Activity or Service.
 */
package com.baidu.wallet.core.plugins.pluginfake;

import android.content.Context;
import android.content.ContextWrapper;

import com.baidu.wallet.core.NoProguard;

/**
 * 插件中的组件：不是系统组件，由代理组件（pluginproxy）承载，代理成为它的 Context。
 */
public class PluginFakeComponent extends ContextWrapper implements NoProguard {

    public PluginFakeComponent() {
        super(null);
    }

    public void attach(Context proxy) {
        attachBaseContext(proxy);
    }
}
