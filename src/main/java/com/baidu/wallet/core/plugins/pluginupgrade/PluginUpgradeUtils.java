/*
 * Singleton that keeps the plugin config cache, a map from plugin key to PluginData, in step with
 * the server and with preferences. getPluginConfigFromServer scans the plugin directory for APK
 * files and sends their names and versions in a PluginConfigRequest. Its callback merges the reply
 * through updateFromResponse, which then saves the whole map. loadPluginConfig reads the saved
 * array back into the map, and updateDownloadId records download ids in the same entries and saves
 * again. Ignore-update flags live in a separate preferences file, keyed by plugin key plus cached
 * version.
 */
package com.baidu.wallet.core.plugins.pluginupgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.wallet.core.NoProguard;
import com.baidu.wallet.core.beans.IBeanResponseCallback;
import com.baidu.wallet.core.plugins.pluginmanager.PluginEntry;
import com.baidu.wallet.core.plugins.pluginmanager.PluginEntryRegistry;
import com.baidu.wallet.core.plugins.pluginmanager.WalletPluginActivity;
import com.baidu.wallet.core.utils.JsonUtils;
import com.baidu.wallet.core.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Title: 检查插件更新工具类</p>
 * <p>
 * Description: 检查插件更新工具类</p>
 */
public final class PluginUpgradeUtils implements NoProguard {

    /**
     * 插件下载成功
     */
    public static final int DOWNLOAD_PLUGIN_DOWNLOAD_DONE = 0;
    /**
     * 插件下载失败
     */
    public static final int DOWNLOAD_PLUGIN_DOWNLOAD_FAIL = 1;
    /**
     * 正在下载文件
     */
    public static final int DOWNLOAD_PLUGIN_DOWNLOAD_START = 2;

    public static final String TAG = PluginUpgradeUtils.class.getSimpleName();
    //单例
    public static PluginUpgradeUtils mInstance = null;

    public static final String PLUGIN_DIR = "plugins";
    //插件根目录
    private String rootPluginDirectory = "";

    //插件config缓存,注意同时保存了下载id
    private HashMap pluginDatas = null;

    /**
     * Set true by the config callback after a valid reply, and reset to false when the request
     * fails.
     */
    boolean configInfoRequested = false;//标示是否已成功请求到插件配置信息

    /**
     * Only stored by setCurrentContext and returned by getCurrentContext.
     */
    private WalletPluginActivity currentActivity;

    private PluginUpgradeUtils() {
        pluginDatas = new HashMap();
        configInfoRequested = false;
    }

    /**
     * Parses the array written by savePluginConfig and puts each entry under its stored key field,
     * replacing any entry already held under that key. Entries that are missing from preferences
     * stay in the map, and an empty preference value changes nothing.
     */
    final void loadPluginConfig(Context context) {
        String pluginJson = (String) SharedPreferencesUtils.getParam(context, "com.baidu.wallet.preferences_name", "plugin_config", "");
        if (!TextUtils.isEmpty(pluginJson)) {
            try {
                PluginData[] datas = (PluginData[]) JsonUtils.fromJson(pluginJson,PluginData[].class);
                if (datas != null && datas.length > 0) {
                    for (PluginData data : datas) {
                        pluginDatas.put(data.key, data);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects response.plugin to be non-null, which checkResponseValidity ensures before the
     * callback calls this. An unknown key inserts the server object itself. A known key has its
     * fields overwritten in place, so the cached key and pluginDownloadId survive. The whole map
     * is saved even when the reply has no entries.
     */
    void updateFromResponse(PluginQueryResponse response,Context context) {
        PluginData[] datas = response.plugin.data;
        if (datas != null && datas.length > 0) {
            for (PluginData data : datas) {
                PluginData cacheData = (PluginData) pluginDatas.get(data.key);
                if (cacheData == null) {
                    pluginDatas.put(data.key, data);
                } else {
                    cacheData.url = data.url;
                    cacheData.version = data.version;
                    cacheData.name = data.name;
                    cacheData.info = data.info;
                    cacheData.update = data.update;
                    cacheData.size = data.size;
                    cacheData.icon_url = data.icon_url;
                }
                // Any update value other than "0" flags the registered plugin, so "1" and "2" both
                // mark it as needing an update.
                setPluginNeedUpdate(data.key, !"0".equalsIgnoreCase(data.update));//服务器返回的update不为"0"时需要更新
            }
        }
        savePluginConfig(context);
    }

    /**
     * 保存最新的插件配置信息到SharedPreferences
     */
    private void savePluginConfig(Context context) {
        // Writes nothing when the map is empty, so the older saved value stays. Each object is
        // written under its map key rather than its own key field, and the download id is included
        // so it survives a restart.
        if (pluginDatas != null && pluginDatas.size() > 0) {
            JSONArray array = new JSONArray();
            Iterator iterator = pluginDatas.keySet().iterator();
            try {
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    PluginData data = (PluginData) pluginDatas.get(key);
                    JSONObject obj = new JSONObject();
                    obj.put("name", data.name);
                    obj.put("key", key);
                    obj.put("version", data.version);
                    obj.put("url", data.url);
                    obj.put("info", data.info);
                    obj.put("update", data.update);
                    obj.put("size", data.size);
                    obj.put("pluginDownloadId", data.pluginDownloadId);
                    obj.put("icon_url", data.icon_url);
                    array.put(obj);
                }
                SharedPreferencesUtils.setParam(context, "com.baidu.wallet.preferences_name", "plugin_config", array.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty string when the directory is missing or holds no .apk files, and the
     * request then sends no plugin_info parameters.
     */
    private String getLocalPluginsJson(Context context) {
        // Calling getRootPluginDirectory here also fills rootPluginDirectory, which the per-file
        // path below relies on.
        File root = new File(getRootPluginDirectory(context));
        String result = "";
        if (root.isDirectory() && root.exists()) {
            File[] plugins = root
                    .listFiles(new ApkFileFilter(this));
            try {
                if (plugins.length > 0) {
                    JSONArray array = new JSONArray();
                    for (File file : plugins) {
                        JSONObject json = new JSONObject();
                        // The version is read from the archive itself, so it is "0" when the file
                        // cannot be parsed.
                        String version = getVersionName(context,rootPluginDirectory + file.getName());
                        json.put("name", file.getName());
                        json.put("version", version);
                        array.put(json);
                    }
                    result = array.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls get the same
     * object.
     */
    public static synchronized PluginUpgradeUtils getInstance() {
        if (mInstance == null) {
            mInstance = new PluginUpgradeUtils();
        }
        return mInstance;
    }

    /**
     * Reads the archive's package info through PackageManager without installing it, and returns
     * "0" when no info can be obtained.
     */
    public static String getVersionName(Context context, String path) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path,
                PackageManager.GET_ACTIVITIES);
        return packageInfo != null ? packageInfo.versionName : "0";
    }

    /**
     * Returns -1 whenever either argument is null; otherwise gives the usual case-insensitive
     * ordering.
     */
    public int compareToIgnoreCase(String str1, String str2) {
        if (str1 == null || str2 == null) {
            return -1;
        }
        return str1.compareToIgnoreCase(str2);
    }

    /**
     * A null first argument is never equal, even to another null.
     */
    public boolean equalsIgnoreCase(String str1, String str2) {
        if (str1 == null) {
            return false;
        }
        return str1.equalsIgnoreCase(str2);
    }

    public WalletPluginActivity getCurrentContext() {
        return currentActivity;
    }

    /**
     * 获取插件配置信息
     *
     * @param listener 请求结果回调
     */
    public void getPluginConfigFromServer(Context context, IBeanResponseCallback listener) {
        PluginConfigRequest request = new PluginConfigRequest(context);
        // The local scan must be set before execBean so that generateRequestParam can include it.
        request.setConfigJson(getLocalPluginsJson(context));
        // Registered before execBean so the reply is merged into this instance's cache.
        request.setResponseCallback(new PluginConfigCallback(this,listener,context));
        request.execBean();
    }

    /**
     * Cached after the first call as "<filesDir>/plugins/". The trailing slash lets file names be
     * appended directly.
     */
    public String getRootPluginDirectory(Context context) {
        if (TextUtils.isEmpty(rootPluginDirectory)) {
            rootPluginDirectory = context.getFilesDir() + "/" + PLUGIN_DIR + "/";
        }
        return rootPluginDirectory;
    }

    /**
     * Returns the live map, not a copy, so changes made through it affect what savePluginConfig
     * writes.
     */
    public HashMap getUpdatePluginDatas() {
        return pluginDatas;
    }

    /**
     * True only when the cached update value is "2", ignoring case; an unknown key gives false.
     */
    public boolean isConfigInfoForceUpdate(String key) {
        PluginData data = (PluginData) getUpdatePluginDatas().get(key);
        return data != null ? "2".equalsIgnoreCase(data.update) : false;
    }

    /**
     * The preference key joins the plugin key with its cached version: key "a" at version "1.2"
     * gives "a1.2". An ignore flag set for one version therefore stops applying once the cached
     * version changes. An unset flag defaults to false.
     */
    public boolean isIgnorePluginUpdate(Context context, String key) {
        Object obj = SharedPreferencesUtils.getParam(context, "Wallet_plugin_version_is_ignore", key + (pluginDatas.get(key) == null ? "" : ((PluginData) pluginDatas.get(key)).version), false);
        return (Boolean) obj;
    }

    public boolean isConfigInfoRequested() {
        return configInfoRequested;
    }

    public void setCurrentContext(WalletPluginActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * Uses the same key-plus-version name as isIgnorePluginUpdate, so the flag is tied to the
     * version cached right now.
     */
    public void setIgnorePluginUpdate(Context context, String key, boolean flag) {
        SharedPreferencesUtils.setParam(context, "Wallet_plugin_version_is_ignore", key + (pluginDatas.get(key) == null ? "" : ((PluginData) pluginDatas.get(key)).version), flag);
    }

    /**
     * An unknown key gets a placeholder entry with version "0", and an empty updateValue is stored
     * as "0". The whole map is saved at once so the download id persists.
     */
    public void updateDownloadId(String key, long downloadId, Context context, String updateValue) {
        PluginData pluginData = (PluginData) pluginDatas.get(key);
        if (pluginData == null) {
            PluginData data = new PluginData();
            data.key = key;
            data.version = "0";
            data.pluginDownloadId = downloadId;
            data.update = TextUtils.isEmpty(updateValue) ? "0" : updateValue;
            pluginDatas.put(key, data);
        } else {
            pluginData.key = key;
            pluginData.pluginDownloadId = downloadId;
            pluginData.update = TextUtils.isEmpty(updateValue) ? "0" : updateValue;
        }
        savePluginConfig(context);
    }

    /**
     * Plugins with no entry in PluginEntryRegistry are skipped without any effect.
     */
    private void setPluginNeedUpdate(String key, boolean needUpdate) {
        PluginEntry pluginEntry = (PluginEntry) PluginEntryRegistry.getInstance().getEntries().get(key);
        if (pluginEntry != null) {
            pluginEntry.setNeedUpdate(needUpdate);
        }
    }
}
