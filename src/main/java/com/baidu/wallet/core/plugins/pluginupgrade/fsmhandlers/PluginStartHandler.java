/*
 * Loads the plugin through the registry and reports to the current upgrade context. The machine
 * passed to the constructor is not kept.
 */
package com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers;

import android.content.Context;

import com.baidu.wallet.core.plugins.pluginmanager.PluginEntryRegistry;
import com.baidu.wallet.core.plugins.pluginupgrade.PluginUpgradeUtils;
import com.baidu.wallet.core.statemachine.StateMachine;

public class PluginStartHandler implements StateMachine.StateHandler{

	private String pluginName;
	private Context context;
	public PluginStartHandler(Context context, String pluginName,
			StateMachine machine) {
		this.context = context;
		this.pluginName = pluginName;
	}
	@Override
	public void handle() {
		// Passes true and then false for the two flags, the reverse of the non-forced load calls
		// elsewhere in these handlers.
		PluginEntryRegistry.getInstance().loadPlugin(false, context,
				pluginName, true, false, PluginUpgradeUtils.getInstance().getCurrentContext());
		
	}
}
