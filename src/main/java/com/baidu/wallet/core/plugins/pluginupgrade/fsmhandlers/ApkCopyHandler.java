/*
 * Moves a finished plugin download from the app's external Downloads folder into the internal
 * plugins directory, then moves the state machine on to loading. When the machine runs this
 * handler, handle copies the APK for the name given at construction and then sends the load event.
 * The plugin's registry entry is deleted before the copy, so the new APK replaces the old one.
 */
package com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers;

import android.content.Context;
import android.os.Environment;

import com.baidu.wallet.core.plugins.pluginmanager.PluginEntryRegistry;
import com.baidu.wallet.core.statemachine.StateMachine;
import com.baidu.wallet.core.utils.FileCopyUtils;

import java.io.File;
import java.io.IOException;

/**
 * 
 * 复制下载完成的APK
 */
public class ApkCopyHandler implements StateMachine.StateHandler {
    public final String TAG = ApkCopyHandler.class.getSimpleName();
    protected StateMachine machine;
    private String pluginsDir = "";
    private Context context;
    private String pluginName = "";

    public ApkCopyHandler(Context context, String pluginName,
            StateMachine machine) {
        this.context = context;
        // Internal install directory. The trailing slash lets later code append "name.apk"
        // directly.
        this.pluginsDir = (this.context.getFilesDir() + "/plugins/");
        this.pluginName = pluginName;
        this.machine = machine;
    }

    private void copyDownloadedApk(String pluginName) {
        // Removes the previously registered plugin before its APK is overwritten.
        PluginEntryRegistry.deletePlugin(context, pluginName);
        String installPath = this.pluginsDir + pluginName + ".apk";

        String downloadPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                + "/" + pluginName + ".apk";

        File pluginsDirFile = new File(this.pluginsDir);
        if (!pluginsDirFile.exists()) {
            pluginsDirFile.mkdirs();
        }
        // The downloaded file is deleted only after a successful copy. On an IOException both
        // files stay where they are and the failure is only logged.
        try {
            FileCopyUtils.copy(new File(downloadPath), new File(installPath));
            new File(downloadPath).delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handle() {
        copyDownloadedApk(pluginName);
        // The load event is sent whether or not the copy succeeded.
        machine.sendEvent(EventEnum.EVENT_LOAD.getValue());
    }
}
