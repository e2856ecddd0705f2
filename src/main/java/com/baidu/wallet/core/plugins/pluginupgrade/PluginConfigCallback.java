/*
 * Handles the reply to the plugin config request. A valid PluginQueryResponse is merged into the
 * shared PluginUpgradeUtils cache, the config is marked as requested, the saved config is
 * reloaded, and success is then passed to the optional listener. A wrong-typed or invalid reply is
 * passed on as a failure with code 0 and an empty message.
 */
package com.baidu.wallet.core.plugins.pluginupgrade;

import android.content.Context;

import com.baidu.wallet.core.beans.IBeanResponseCallback;

class PluginConfigCallback implements IBeanResponseCallback {

    final PluginUpgradeUtils pluginUpgradeUtils;
    final IBeanResponseCallback listener;
    final Context context;

    PluginConfigCallback(PluginUpgradeUtils utils, IBeanResponseCallback callback, Context ctx) {
        pluginUpgradeUtils = utils;
        listener = callback;
        context = ctx;
    }

    @Override
    public void onBeanExecFailure(int beandId, int errorCode, String msg) {
        if (listener != null) {
            listener.onBeanExecFailure(beandId, errorCode, msg);
        }
        // Reset only after the listener has run, so a listener that reads isConfigInfoRequested
        // still sees the earlier value.
        pluginUpgradeUtils.configInfoRequested = false;
    }

    @Override
    public void onBeanExecSuccess(int beandId, Object obj, String rawdata) {
        if (!(obj instanceof PluginQueryResponse)) {
            if (listener != null) {
                listener.onBeanExecFailure(beandId, 0, "");
            }
        } else {
            PluginQueryResponse response = (PluginQueryResponse) obj;
            if (response != null && response.checkResponseValidity()) {
                pluginUpgradeUtils.updateFromResponse(response, context);
                pluginUpgradeUtils.configInfoRequested = true;
                // Reads back the JSON that updateFromResponse has just saved and replaces the map
                // entries with the freshly parsed objects.
                pluginUpgradeUtils.loadPluginConfig(context);
                if (listener != null) {
                    listener.onBeanExecSuccess(beandId, obj, rawdata);
                }
            } else if (listener != null) {
                listener.onBeanExecFailure(beandId, 0, "");
            }
        }
    }
}
