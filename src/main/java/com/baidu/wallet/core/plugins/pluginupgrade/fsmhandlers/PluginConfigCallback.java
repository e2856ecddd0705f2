/*
 * Receives the result of the plugin configuration request, which the handler starts when no plugin
 * data is cached yet. Both outcomes first dismiss the progress dialog shown before the request. A
 * failure reports a load failure. A success builds and shows the update dialog with the handler's
 * retry and cancel listeners.
 */
package com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers;

import com.baidu.wallet.core.beans.IBeanResponseCallback;
import com.baidu.wallet.core.plugins.pluginupgrade.PluginUpgradeUtils;
import com.baidu.wallet.core.utils.GlobalUtils;

class PluginConfigCallback implements IBeanResponseCallback {

    final PluginUpgradeHandler handler;

    PluginConfigCallback(PluginUpgradeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onBeanExecFailure(int stateCode, int requestCode, String msg) {
        GlobalUtils.safeDismissDialog(PluginUpgradeUtils
                .getInstance().getCurrentContext(), 0);

        PluginUpgradeUtils.getInstance().getCurrentContext().onLoadFailure(handler.pluginName, true, false);
    }

    @Override
    public void onBeanExecSuccess(int stateCode, Object result, String msg) {
        GlobalUtils.safeDismissDialog(PluginUpgradeUtils
                .getInstance().getCurrentContext(), 0);
        PluginUpgradeUtils.getInstance().getCurrentContext().createDialog();
        PluginUpgradeUtils.getInstance().getCurrentContext().showDialog(
                handler.retryClickListener, handler.cancelClickListener, true);
    }
}
