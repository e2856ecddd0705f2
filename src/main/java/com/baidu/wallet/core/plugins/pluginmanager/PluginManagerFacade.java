/*
 * Singleton front used by plugin screens. It looks up PluginEntry objects by plugin name in
 * PluginEntryRegistry, forwards upgrade data and the current activity to PluginUpgradeUtils, and
 * chooses between the registry's direct load and its state-machine init. Lookups that find no
 * entry return null or do nothing.
 */
package com.baidu.wallet.core.plugins.pluginmanager;

import android.content.Context;
import android.content.ContextWrapper;

import com.baidu.wallet.core.plugins.pluginfake.Plugin;
import com.baidu.wallet.core.plugins.pluginupgrade.PluginUpgradeUtils;

import java.util.HashMap;

public final class PluginManagerFacade {
    private static PluginManagerFacade instance;

    /**
     * The context argument is not used; the first call creates the shared instance.
     */
    public static PluginManagerFacade getInstance(Context context) {
        if (null == instance) {
            instance = new PluginManagerFacade();
        }
        return instance;
    }

    /**
     * Returns null both when the plugin has no entry and when its entry reports that an update is
     * needed.
     */
    public Plugin getPlugin(Context context, String pluginName) {
        Plugin plugin = null;
        PluginEntry entry = (PluginEntry) PluginEntryRegistry.getInstance().getEntries().get(pluginName);
        if (null != entry && !entry.isNeedUpdate()) {
            plugin = entry.getPlugin();
        }
        return plugin;
    }

    public PluginEntry getEntry(String pluginName) {
        return (PluginEntry)PluginEntryRegistry.getInstance().getEntries().get(pluginName);
    }

    public HashMap getUpdatePluginDatas() {
        return PluginUpgradeUtils.getInstance().getUpdatePluginDatas();
    }

    public void setCurrentActivity(WalletPluginActivity activity) {
        PluginUpgradeUtils.getInstance().setCurrentContext(activity);
    }

    public void removeComponent(String pluginName, String componentClassname) {
        PluginEntry entry = (PluginEntry) PluginEntryRegistry.getInstance().getEntries().get(pluginName);
        if (null != entry) {
            entry.removeComponent(componentClassname);
        }
    }

    /**
     * With newThread set, the registry loads directly with no listener and both flags false.
     * Without it, the state machine is started with the init event, and newThread itself is not
     * passed on.
     */
    public void loadPlugin(boolean newThread, Context context, String pluginName) {
        if (newThread) {
            PluginEntryRegistry.getInstance().loadPlugin(newThread, context, pluginName, false, false, null);
        } else {
            PluginEntryRegistry.getInstance().startInit(context, pluginName);
        }
    }

    /**
     * Returns null if the plugin has never been registered.
     */
    public ContextWrapper getComponentContext(String pluginName, String className) {
        PluginEntry entry = (PluginEntry) PluginEntryRegistry.getInstance().getEntries().get(pluginName);
        if (null != entry) {
            return entry.getComponent(className);
        }
        return null;
    }

    public void resetPlugin(String pluginName) {
        PluginEntryRegistry.getInstance().resetPlugin(pluginName);
    }

}
