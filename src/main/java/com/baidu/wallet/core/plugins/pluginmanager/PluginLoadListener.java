package com.baidu.wallet.core.plugins.pluginmanager;

/**
 * Callbacks reported by PluginEntryRegistry while a named plugin is being loaded.
 */
public interface PluginLoadListener {

    /**
     * 插件加载开始
     *
     * @param pluginName     插件名称
     */
    void onLoadOngoing(String pluginName, boolean isShowInitView);

    /**
     * 插件加载成功
     *
     * @param pluginName     插件名称
     */
    void onLoadSuccess(String pluginName, boolean isForceUpdate, boolean isShowInitView);

    /**
     * 插件加载失败
     *
     * @param pluginName     插件名称
     */
    void onLoadFailure(String pluginName, boolean isForceUpdate, boolean isShowInitView);

}
