/*
 * Builds and sends the plugin config query. The caller first sets a JSON array of local plugin
 * names and versions. generateRequestParam turns that array into form parameters and adds the
 * device CPU path. execBean then sends the request to the configured plugin host and expects a
 * PluginQueryResponse back.
 */
package com.baidu.wallet.core.plugins.pluginupgrade;

import android.content.Context;

import com.baidu.wallet.core.DebugConfig;
import com.baidu.wallet.core.beans.BaseBean;
import com.baidu.wallet.core.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Title: 用到插件升级时，需要获取的插件配置文件
 * </p>
 * <p>
 * Description: 用到插件升级时，需要获取的插件配置文件
 * </p>
 */
public class PluginConfigRequest extends BaseBean {

    public PluginConfigRequest(Context context) {
        super(context);
    }

    /**
     * Defaults to empty. An empty or malformed string makes the JSONArray constructor throw, so
     * only the cpuinfo parameter is sent.
     */
    private String configJson = "";

    public void setConfigJson(String configJson) {
        this.configJson = configJson;
    }

    @Override
    public void execBean() {
        super.execBean(PluginQueryResponse.class);
    }

    @Override
    public List generateRequestParam() {
        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        // Falls back to an empty cpuinfo value when no CPU info object is available.
        String cpuPath = PhoneUtils.getSystemCPUInfo() != null ? PhoneUtils.getSystemCPUInfo().getCpuPath() : "";
        param.add(new BasicNameValuePair("cpuinfo", cpuPath));
        // 本地插件列表
        try {
            JSONArray localPluginInfoArray = new JSONArray(configJson);
            for (int i = 0; i < localPluginInfoArray.length(); i++) {
                JSONObject subObject = localPluginInfoArray.optJSONObject(i);
                // Each local entry becomes one parameter: for example, name "a.apk" with version
                // "1.2" gives plugin_info[a.apk]=1.2.
                param.add(new BasicNameValuePair("plugin_info["
                        + subObject.optString("name") + "]", subObject
                        .optString("version")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    @Override
    public int getBeanId() {
        return 0;
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return DebugConfig.getInstance(mContext).getWalletPluginHost();
    }
}
