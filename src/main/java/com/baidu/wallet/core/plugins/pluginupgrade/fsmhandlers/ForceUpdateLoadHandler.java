/*
 * Loads a plugin after a forced update and clears its entry's need-update flag. When the config
 * marks the plugin as forced, a plugin not yet in the registry is created and loaded, while one
 * already registered is reported as loaded with the forced flag set. Otherwise success is reported
 * directly, without loading.
 */
package com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers;

import android.content.Context;

import com.baidu.wallet.core.plugins.pluginmanager.PluginEntry;
import com.baidu.wallet.core.plugins.pluginmanager.PluginEntryRegistry;
import com.baidu.wallet.core.plugins.pluginmanager.PluginLoadListener;
import com.baidu.wallet.core.plugins.pluginupgrade.PluginUpgradeUtils;
import com.baidu.wallet.core.statemachine.StateMachine;

public class ForceUpdateLoadHandler implements StateMachine.StateHandler {


	private final String pluginName;
	private final Context context;

	public ForceUpdateLoadHandler(Context context, String pluginName) {
		this.context = context;
		this.pluginName = pluginName;
	}

	@Override
	public void handle() {
		loadPlugin(pluginName,
				PluginUpgradeUtils.getInstance().getCurrentContext());
	}

	/**
	 * Uses both the name argument and the pluginName field. handle passes the field, so on that
	 * path the two are the same.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void loadPlugin(String name, PluginLoadListener listener) {
		if (PluginUpgradeUtils.getInstance().isConfigInfoForceUpdate(
				pluginName)) {
		    //判断插件是否已加载
			PluginEntry olderEntry = (PluginEntry) PluginEntryRegistry
					.getInstance().getEntries().get(pluginName);
			// get returned null, which also covers a key mapped to null. remove drops any such key
			// before a fresh entry is created.
			if (olderEntry == null) {
				// 插件未加载，直接加载
				PluginEntryRegistry.getInstance().getEntries()
						.remove(name);				
				PluginEntryRegistry.getInstance().createEntryAndLoad(false, context,
                        pluginName, true, false, listener);
			} else {
				// 插件已经加载
				listener.onLoadSuccess(name, true, false);
				olderEntry.setNeedUpdate(false);
			}
		} else {
			// When the registry has no entry map, no success is reported on the non-forced path.
			if (PluginEntryRegistry.getInstance().getEntries() != null) {

				PluginEntry entry = (PluginEntry) PluginEntryRegistry
						.getInstance().getEntries().get(pluginName);
				if (entry != null) {
					entry.setNeedUpdate(false);
				}
				listener.onLoadSuccess(name, false, false);
			}
		}
	}
}
