/*
 * Filename filter that accepts a name only when it ends in the exact, case-sensitive suffix
 * ".apk"; the local plugin scan uses it to pick out plugin archives.
 */
package com.baidu.wallet.core.plugins.pluginupgrade;

import java.io.File;
import java.io.FilenameFilter;

class ApkFileFilter implements FilenameFilter {

    final PluginUpgradeUtils pluginUpgradeUtils;

    ApkFileFilter(PluginUpgradeUtils utils) {
        pluginUpgradeUtils = utils;
    }

    @Override
    public boolean accept(File file, String filename) {
        if (filename.endsWith(".apk")) {
            return true;
        } else {
            return false;
        }
    }
}
