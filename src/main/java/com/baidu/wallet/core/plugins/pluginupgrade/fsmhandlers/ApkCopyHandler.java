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

    public ApkCopyHandler(Context paramContext, String paramString,
            StateMachine paramStateMachine) {
        this.context = paramContext;
        this.pluginsDir = (this.context.getFilesDir() + "/plugins/");
        this.pluginName = paramString;
        this.machine = paramStateMachine;
        this.context = paramContext;
    }

    private void copyDownloadedApk(String paramString) {
        PluginEntryRegistry.deletePlugin(context, paramString);
        String str1 = this.pluginsDir + paramString + ".apk";

        String str2 = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                + "/" + paramString + ".apk";

        File localFile1 = new File(this.pluginsDir);
        if (!localFile1.exists()) {
            localFile1.mkdirs();
        }
        try {
            FileCopyUtils.copy(new File(str2), new File(str1));
            new File(str2).delete();
            return;
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
            return;
        }
    }

    @Override
    public void handle() {
        copyDownloadedApk(pluginName);
        machine.sendEvent(EventEnum.EVENT_LOAD.getValue());
    }
}
