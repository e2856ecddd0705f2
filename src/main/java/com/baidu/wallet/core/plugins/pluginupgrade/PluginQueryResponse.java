/*
 * Holds the parsed plugin query result and decides whether it can be used; storeResponse keeps
 * nothing.
 */
package com.baidu.wallet.core.plugins.pluginupgrade;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.wallet.core.NoProguard;
import com.baidu.wallet.core.beans.IBeanResponse;

public class PluginQueryResponse implements IBeanResponse {
	
	public PluginInfo plugin = null;
	
	public static class PluginInfo implements NoProguard{
		//插件数据
		public PluginData[] data;
		//签名
		public String fingerprint;
	}

    @Override
    public boolean checkResponseValidity() {
        // Invalid when plugin or its data array is null, or when any entry is null or lacks a
        // name, url or version. A present but empty array counts as valid.
        boolean isValid = false;

		//检查所有插件数据是否有效
		if(plugin != null && plugin.data != null) {
			int count = plugin.data.length;
			boolean isDataOK = true;
			if(count > 0) {
				for(PluginData data : plugin.data) {
					if(data == null
							|| TextUtils.isEmpty(data.name)
							|| TextUtils.isEmpty(data.url)
							|| TextUtils.isEmpty(data.version)) {
						isDataOK = false;
						break;
					}
				}
			}

			isValid = isDataOK;
		}

		return isValid;
    }

    @Override
    public void storeResponse(Context context) {
    }
}
