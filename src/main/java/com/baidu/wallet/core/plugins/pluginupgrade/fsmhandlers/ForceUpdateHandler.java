/*
 * Runs the forced-update state. If the current config no longer marks the plugin as forced, it
 * simply loads the installed plugin. Otherwise it restarts a paused download, reports the download
 * start, and then chooses between download-complete, an already running download and a local
 * fallback. resolveDownloadState classifies the plugin as 0 (a downloaded APK whose version
 * matches the config), 2 (a download id exists, so the shared ForceDownloadStatusListener is
 * registered to finish the job) or 1 (nothing in progress). startOrLoad acts on 0 and 1 only; in
 * state 2 it waits for the listener's events.
 */
package com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers;

import android.app.DownloadManager;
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
	/**
	 * Internal install directory, set in the constructor from the app's files directory.
	 */
	private String pluginsDir = "";

	/**
	 * One listener per handler. The same instance is passed to every register and unregister call
	 * so that the calls match.
	 */
	private DownloadHelper.DownloadListener statusListener = new ForceDownloadStatusListener(
			this);

	public ForceUpdateHandler(Context context, String pluginName,
			StateMachine machine) {
		this.machine = machine;
		this.pluginName = pluginName;
		this.context = context;
		this.pluginsDir = (this.context.getFilesDir() + "/plugins/");
	}

	/**
	 * Return codes: 0 means already downloaded, 1 means not started, 2 means downloading.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private int resolveDownloadState(String name,
			DownloadHelper.DownloadListener listener) {
		int resolveDownloadStatus = 0; //0 已下载完成
		String downloadPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
				+ "/" + name + ".apk";
		File downloadFile = new File(downloadPath);
		PluginData data = 	(PluginData) PluginUpgradeUtils.getInstance().getUpdatePluginDatas().get(name);
		// Without config data the id stays -1, so in that case the result can only be 0 or 1.
		String version = "0";
		long pluginDownloadId = -1;
		
		
		if (data != null) {
			version = data.version;
			pluginDownloadId = data.pluginDownloadId;
		}
		
		
		// A downloaded file counts as complete only when its version name equals the configured
		// one. A leftover APK with another version falls through to the download-id check.
		if (downloadFile.exists()
				&& PluginUpgradeUtils.getInstance().equalsIgnoreCase(
						PluginUpgradeUtils.getVersionName(context, downloadPath),
						version)) {
            resolveDownloadStatus = 0;
		} else {
			// 还未下载完成 判断downloadID是否存在
			if (pluginDownloadId > 0) {
				// downloadID存在 则监听下载进度
				DownloadHelper.getInstance(context).registerListener(context, pluginDownloadId,
						listener);
				// After this registration, completion or failure arrives through
				// ForceDownloadStatusListener rather than through startOrLoad.
				resolveDownloadStatus = 2;//正在下载
			} else {
				// 还未下载
			    resolveDownloadStatus = 1;//未开始下载
			}
		}
		return  resolveDownloadStatus;
	}

	/**
	 * Queries the stored download. When it is paused and a network is available, it discards that
	 * download and starts a new one with the same name and URL.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void restartDownloadIfStalled(String name) {
		long downloadId = -1;
		PluginData pluginData = (PluginData) PluginUpgradeUtils.getInstance()
				.getUpdatePluginDatas().get(name);
		if (pluginData != null) {
			downloadId = pluginData.pluginDownloadId;
		}
		// 已经下载存在downloadID 但是下载状态是STATUS_PAUSED,重新触发下载
		DownloadStatus status 
		    =
				new DownloadStatus(
				 downloadId);
		// queryStatus fills the status object in place, and the object is read just below.
		DownloadHelper
				.getInstance(context)
				.queryStatus(status);
		// Retries only when the download is paused and a network is available. A paused download
		// with no network is left as it is.
		if ((status.getStatus() == DownloadManager.STATUS_PAUSED)
				&& (NetworkUtils.isNetworkAvailable(context))) {
			// 重试下载时，需要将之前保存的DownloadId清除
			PluginUpgradeUtils.getInstance().updateDownloadId(pluginName, -1,
					context, pluginData.update);
			// The old download is removed and its listener detached before a fresh download is
			// enqueued.
			DownloadHelper.getInstance(context).removeDownload(downloadId);
			DownloadHelper.getInstance(context).unregisterListener(context, downloadId,
					statusListener);
			downloadId = DownloadHelper.getInstance(context).startDownload(pluginName, pluginData.url, false,
			        false, false);
			// The listener is registered for the returned id. That id is stored only when it is
			// not -1, so a failed start leaves the stored id cleared.
			DownloadHelper.getInstance(context).registerListener(context,
					downloadId, statusListener);
			if (downloadId != -1) {
				PluginUpgradeUtils.getInstance().updateDownloadId(pluginName,
						downloadId, context, pluginData.update);
			}
		}
	}

	/**
	 * Acts on the classification: 0 advances the machine, 1 falls back to an installed APK or
	 * reports failure, and 2 does nothing here because the registered listener sends the events.
	 */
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
            // Passed to createEntryAndLoad both as it is and negated.
            boolean packageHasUpdate = PluginUpgradeUtils.getInstance()
                .isConfigInfoForceUpdate(pluginName);
            
            // With no download pending, an APK already in the plugins directory is loaded instead
            // of reporting a failure.
            if(apkFile.exists()){
                PluginEntryRegistry.getInstance().createEntryAndLoad(false, context,
                        pluginName, packageHasUpdate, !packageHasUpdate, PluginUpgradeUtils.getInstance().getCurrentContext());
                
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
		// When the current config does not mark the plugin as forced, it is loaded from what is
		// installed and no download work happens.
		if (!PluginUpgradeUtils.getInstance().isConfigInfoForceUpdate(
				pluginName)) {
			PluginEntryRegistry.getInstance().loadPlugin(false, context,
					pluginName, false, true,
					PluginUpgradeUtils.getInstance().getCurrentContext());
		} else {
			// Runs before startOrLoad, so resolveDownloadState sees the freshly stored download
			// id.
			restartDownloadIfStalled(pluginName);
			PluginUpgradeUtils.getInstance().getCurrentContext()
					.onDownLoadStart(pluginName, true);
			startOrLoad();
		}
	}
}
