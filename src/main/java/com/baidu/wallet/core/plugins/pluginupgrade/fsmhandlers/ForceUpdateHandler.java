package com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers;

import android.content.Context;
import android.os.Environment;

import com.baidu.wallet.core.download.DownloadHelper;
import com.baidu.wallet.core.download.DownloadStatus;
import com.baidu.wallet.core.plugins.pluginmanager.PluginEntryRegistry;
import com.baidu.wallet.core.plugins.pluginupgrade.PluginData;
import com.baidu.wallet.core.plugins.pluginupgrade.PluginUpgradeUtils;
import com.baidu.wallet.core.statemachine.StateMachine;
import com.baidu.wallet.core.utils.NetworkUtils;

import java.io.File;

//强制升级插件处理
public class ForceUpdateHandler implements StateMachine.StateHandler {

	public static final String TAG = ForceUpdateHandler.class.getSimpleName();
	Context context;
	StateMachine machine;
	String pluginName;
	private String pluginsDir = "";

	private DownloadHelper.DownloadListener statusListener = new ForceDownloadStatusListener(
			this);

	public ForceUpdateHandler(Context paramContext, String paramString,
			StateMachine paramStateMachine) {
		this.machine = paramStateMachine;
		this.pluginName = paramString;
		this.context = paramContext;
		this.pluginsDir = (this.context.getFilesDir() + "/plugins/");
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private int resolveDownloadState(String paramString,
			DownloadHelper.DownloadListener paramDownloadListener) {
		int resolveDownloadStatus = 0; //0 已下载完成
		String str1 = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
				+ "/" + paramString + ".apk";
		File localFile = new File(str1);
		PluginData localPluginData = 	(PluginData) PluginUpgradeUtils.getInstance().getmUpdatePluginDatas().get(paramString);
		String version = "0";
		long pluginDownloadId = -1;
		
		
		if (localPluginData != null) {
			version = localPluginData.version;
			pluginDownloadId = localPluginData.pluginDownloadId;
		}
		
		
		if (localFile.exists()
				&& PluginUpgradeUtils.getInstance().equalsIgnoreCase(
						PluginUpgradeUtils.getVersionName(context, str1),
						version)) {
            resolveDownloadStatus = 0;
		} else {
			// 还未下载完成 判断downloadID是否存在
			if (pluginDownloadId > 0) {
				// downloadID存在 则监听下载进度
				DownloadHelper.getInstance(context).registerListener(context, pluginDownloadId,
						paramDownloadListener);
				resolveDownloadStatus = 2;//正在下载
			} else {
				// 还未下载
			    resolveDownloadStatus = 1;//未开始下载
			}
		}
		return  resolveDownloadStatus;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void restartDownloadIfStalled(String paramString) {
		long downloadId = -1;
		PluginData pluginData = (PluginData) PluginUpgradeUtils.getInstance()
				.getmUpdatePluginDatas().get(paramString);
		if (pluginData != null) {
			downloadId = pluginData.pluginDownloadId;
		}
		// 已经下载存在downloadID 但是下载状态是STATUS_PAUSED,重新触发下载
		DownloadStatus localStatus 
		    =
				new DownloadStatus(
				 downloadId);
		DownloadHelper
				.getInstance(context)
				.queryStatus(localStatus);
		if ((localStatus.getStatus() == 4)
				&& (NetworkUtils.isNetworkAvailable(context))) {
			// 重试下载时，需要将之前保存的DownloadId清除
			PluginUpgradeUtils.getInstance().updateDownloadId(pluginName, -1,
					context, pluginData.update);
			DownloadHelper.getInstance(context).removeDownload(downloadId);
			DownloadHelper.getInstance(context).unregisterListener(context, downloadId,
					statusListener);
			downloadId = DownloadHelper.getInstance(context).startDownload(pluginName, pluginData.url, false,
			        false, false);
			DownloadHelper.getInstance(context).registerListener(context,
					downloadId, statusListener);
			if (downloadId != -1) {
				PluginUpgradeUtils.getInstance().updateDownloadId(pluginName,
						downloadId, context, pluginData.update);
			}
		}
	}

	private void startOrLoad() {
		int state = resolveDownloadState(pluginName, statusListener);
        if (state == 0) {
            // 下载插件文件完成
            machine.sendEvent(EventEnum.EVENT_DOWNLOADCOMPLETE.getValue());
        } else if (state == 1){
            // 下载时异常或者未开始下载
            String localPluginApkFilePath = this.pluginsDir + this.pluginName
                + ".apk";
            File apkFile = new File(localPluginApkFilePath);
            boolean packageHasUpdate = PluginUpgradeUtils.getInstance()
                .isConfigInfoForceUpdate(pluginName);
            
            if(apkFile.exists()){
                PluginEntryRegistry.getInstance().createEntryAndLoad(false, context,
                        pluginName, packageHasUpdate, packageHasUpdate ? false : true, PluginUpgradeUtils.getInstance().getCurrentContext());
                
            }else{
                PluginUpgradeUtils.getInstance().getCurrentContext()
                .onDownloadFailure(
                        pluginName,
                        packageHasUpdate);
            }
            
        }
	}

	@Override
	public void handle() {
		if (!PluginUpgradeUtils.getInstance().isConfigInfoForceUpdate(
				pluginName)) {
			PluginEntryRegistry.getInstance().loadPlugin(false, context,
					pluginName, false, true,
					PluginUpgradeUtils.getInstance().getCurrentContext());
		} else {
			restartDownloadIfStalled(pluginName);
			PluginUpgradeUtils.getInstance().getCurrentContext()
					.onDownLoadStart(pluginName, true);
			startOrLoad();
		}
	}
}
