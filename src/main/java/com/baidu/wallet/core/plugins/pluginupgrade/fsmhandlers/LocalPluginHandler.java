/*
 * Makes sure a plugin's APK sits in the internal plugins directory, then picks the next
 * state-machine event. It copies the bundled assets APK when none is installed, or replaces the
 * installed APK with the asset when the asset's version is higher, and then installs any
 * downloaded APK whose version differs from the installed one. With fetched config data for the
 * plugin, it compares versions and sends force download, silent download or load. Without that
 * data, it loads an existing APK and requests the config from the server, or forces a download
 * when no APK is available.
 */
package com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers;

import android.content.Context;
import android.os.Environment;

import com.baidu.wallet.core.plugins.pluginmanager.PluginEntryRegistry;
import com.baidu.wallet.core.plugins.pluginupgrade.PluginData;
import com.baidu.wallet.core.plugins.pluginupgrade.PluginUpgradeUtils;
import com.baidu.wallet.core.statemachine.StateMachine;
import com.baidu.wallet.core.utils.FileCopyUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * 本地资源文件 ＡＰＫ处理插件
 */
public class LocalPluginHandler implements StateMachine.StateHandler {

	protected Context context;
	protected String pluginName;
	protected StateMachine machine;
	private String pluginsDir = "";

	private static final String TAG = LocalPluginHandler.class.getSimpleName();

	public LocalPluginHandler(Context context, String pluginName,
			StateMachine machine) {
		this.context = context;
		this.pluginsDir = (this.context.getFilesDir() + "/plugins/");
		this.pluginName = pluginName;
		this.machine = machine;
	}

	/**
	 * Copies assets/plugins/name.apk into the plugins directory. Returns false when the asset is
	 * missing or the copy fails, and the exception is only logged.
	 */
	private boolean copyFromAssets(String pluginName) {
		boolean isCopySuccess = false;
		String targetFilePath = this.pluginsDir + pluginName + ".apk";
		String filePath = "plugins/" + pluginName + ".apk";
		InputStream input = null;
		try {
			input = this.context.getAssets().open(filePath);
			if (input != null) {
				File pluginsDirFile = new File(this.pluginsDir);
				if (!pluginsDirFile.exists()) {
					pluginsDirFile.mkdir();
				}
				isCopySuccess = FileCopyUtils.copyToFile(input,
						new File(targetFilePath));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed in finally on both success and failure.
			if (input != null) {
				try {
					input.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return isCopySuccess;
	}

	/**
	 * Order matters: assets are installed first, a downloaded APK can then override them, and only
	 * after that is the installed version compared with the config.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void decideNextEvent() {
		boolean hasPluginApk = false;
		// An existing install counts as present even if the asset step fails, because the result
		// of copyAssetIfNewer is not used.
		if (hasInstalledApk(pluginName)) {
			copyAssetIfNewer(pluginName);
			hasPluginApk = true;
		} else {
			hasPluginApk = copyFromAssets(pluginName);
		}
		if (hasDownloadedUpdate(pluginName)) {
			installDownloadedApk(pluginName);
		}
		// The config-driven branch needs both a completed config request and data for this plugin.
		if (PluginUpgradeUtils.getInstance().isConfigInfoRequested()
				&& (getPluginData(pluginName) != null)) {

			// 有最新的配置文件
			// 判断插件是否需要升级
			if (isVersionOutdated(pluginName)) {
				// 插件需要升级
				if (PluginUpgradeUtils.getInstance().isConfigInfoForceUpdate(
						pluginName)
						|| !hasPluginApk) {
					// 如果文件没有或者最新入口配置强制升级
					machine.sendEvent(EventEnum.EVENT_FORCEDOWNLOAD.getValue());

				} else {
					// 有插件apk,且文件不是强制升级
					machine.sendEvent(EventEnum.EVENT_SLIENTDOWNLOAD.getValue());
				}

			} else {
				// The installed version matches the config, or the config's update field is "0",
				// so no download is needed.
				machine.sendEvent(EventEnum.EVENT_LOAD.getValue());
			}
		} else {
			// Without usable config data, an existing APK is loaded and the config is fetched, and
			// any result is left for a later run. With no APK, a forced download is requested.
			if (hasPluginApk) {
				machine.sendEvent(EventEnum.EVENT_LOAD.getValue());
				// 无配置文件，要拉取最新文件 本次不做处理
				PluginUpgradeUtils.getInstance().getPluginConfigFromServer(
						context, null);
			} else {
				// With no APK and no config data, a forced download is the only way forward.
				machine.sendEvent(EventEnum.EVENT_FORCEDOWNLOAD.getValue());

			}
		}
	}

	/**
	 * Only the presence of the installed APK is checked. It decides between the asset-upgrade step
	 * and a first copy from assets.
	 */
	private boolean hasInstalledApk(String pluginName) {
		String targetFilePath = this.pluginsDir + pluginName + ".apk";
		File apkFile = new File(targetFilePath);
		return apkFile.exists();
	}

	/**
	 * 拷贝本地Assets里面的插件文件
	 */
	private boolean copyAssetIfNewer(String pluginName) {
		// The asset is copied to a _backup.apk temp file so its version can be read. The installed
		// APK is replaced only when the asset's version name compares greater, for example asset
		// 2.1 over installed 2.0.
		String filePath = "plugins/" + pluginName + ".apk";
		String tempFilePath = this.pluginsDir + pluginName + "_backup.apk";
		String curFilePath = this.pluginsDir + pluginName + ".apk";
		// Starts true and is later set only by the backup copy. A missing asset throws before that
		// assignment, so in that case the method still returns true.
		boolean copySuccess = true;
		InputStream is = null;
		try {
			is = this.context.getAssets().open(filePath);
			if (is != null) {
				File pluginsDirFile = new File(this.pluginsDir);
				if (!pluginsDirFile.exists()) {
					pluginsDirFile.mkdir();
				}
				File backupFile = new File(tempFilePath);
				copySuccess = FileCopyUtils.copyToFile(is, backupFile);
				String assetVersionName = PluginUpgradeUtils.getVersionName(
						context, tempFilePath);
				String localVersionName = PluginUpgradeUtils.getVersionName(
						context, curFilePath);
				if(PluginUpgradeUtils.getInstance().compareToIgnoreCase(assetVersionName,
						localVersionName) > 0){
				    //存在新版本插件，删除原有apk 然后替换
				    PluginEntryRegistry.deletePlugin(context, pluginName); //开始升级删除老的插件
				    // The old plugin is deleted first, then the asset is copied over it.
				    FileCopyUtils.copy(backupFile, new File(curFilePath));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The temp file is deleted whether or not the replacement happened.
			new File(tempFilePath).delete();
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return copySuccess;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private PluginData getPluginData(String pluginName) {
		return (PluginData) PluginUpgradeUtils.getInstance()
				.getUpdatePluginDatas().get(pluginName);
	}

	/**
	 * Outdated means the installed version name differs from the configured one, unless the
	 * config's update field is "0". For example, installed 1.2 against configured 1.3, with update
	 * not "0", gives true.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private boolean isVersionOutdated(String pluginName) {
		boolean versionOutDate = false;
		String apkPath = this.pluginsDir + pluginName + ".apk";
		String localVersion = PluginUpgradeUtils.getVersionName(this.context,
				apkPath);
		PluginData data = getPluginData(pluginName);
		String targetVersion = "";
		boolean selfUpdate = false;
		if (data != null) {
			targetVersion = data.version;
			selfUpdate = "0".equalsIgnoreCase(data.update);
		}
		if ((selfUpdate)
				|| PluginUpgradeUtils.getInstance().equalsIgnoreCase(
						localVersion, targetVersion)) {
			versionOutDate = false;
		} else {
			versionOutDate = true;
		}
		return versionOutDate;
	}

	/**
	 * True when a downloaded APK exists and its version name differs from the installed one,
	 * whether it is higher or lower.
	 */
	private boolean hasDownloadedUpdate(String pluginName) {

		String targetFilePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
				+ "/" + pluginName + ".apk";
		File downloadFile = new File(targetFilePath);
		String installFilePath = pluginsDir + pluginName + ".apk";
		String installVersionCode = PluginUpgradeUtils.getVersionName(context,
				installFilePath);
		String downloadVersionCode = PluginUpgradeUtils.getVersionName(context,
				targetFilePath);
		return downloadFile.exists() && !PluginUpgradeUtils.getInstance().equalsIgnoreCase(downloadVersionCode,
                installVersionCode);
	}

	/**
	 * Deletes the registered plugin, copies the download over the installed APK, then deletes the
	 * download. On an IOException the downloaded file is kept.
	 */
	private void installDownloadedApk(String pluginName) {
		PluginEntryRegistry.deletePlugin(context, pluginName); //开始升级删除老的插件
		String curFilePath = this.pluginsDir + pluginName + ".apk";

		String downloadFilePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
				+ "/" + pluginName + ".apk";

		try {
			FileCopyUtils.copy(new File(downloadFilePath),
					new File(curFilePath));
			new File(downloadFilePath).delete();
			return;
		} catch (IOException e) {
			e.printStackTrace();

		}
	}

	@Override
	public void handle() {
		decideNextEvent();
	}
}
