/*
 * Plain record for one plugin's config entry. It is filled from the server reply or from JSON
 * saved in preferences, and pluginDownloadId stays -1 until a download id is recorded.
 */
package com.baidu.wallet.core.plugins.pluginupgrade;

import com.baidu.wallet.core.NoProguard;

public class PluginData implements NoProguard {

    public String name = "";
    
    public String version = "";
    
    public String url = "";
    
    public long pluginDownloadId = -1;
    
    public String info = "";
    
    //如果是icon，则该处为icon下载地址
    public String icon_url = "";
    
    //更新标识，"0"表示无需更新，"2"表示强制更新
    public String update = "0";
    
    //用于唯一标识插件，数据存储在map中的key
    public String key  = "";
    
    //插件大小
    public String size = "0";
}
