/*
 * Background worker that prepares a downloaded plugin apk and reports the outcome through a
 * ResultReceiver. onHandleIntent takes the plugin name, version code and receiver from the intent.
 * For the method string LOAG PLUGIN it unpacks native libraries, the manifest, assets and
 * classes.dex from <filesDir>/plugins/<name>.apk into <filesDir>/plugins/<name>. It then checks
 * that <name>.WalletPlugin can be instantiated through a fresh DexClassLoader. The result codes
 * are 0 for success and 1 for failure, and any other method gets -1 with the original intent. Each
 * of these sends is followed by killing the current process.
 */
package com.baidu.wallet.core.plugins.pluginmanager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.os.ResultReceiver;

import com.baidu.wallet.core.beans.BeanConstants;
import com.baidu.wallet.core.utils.FileCopyUtils;
import com.baidu.wallet.core.utils.PhoneUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class WalletPluginService extends IntentService
{
  public static final int REQUEST_LOAD_PLUGIN_SUCCESS = 0;
  public static final int REQUEST_LOAD_PLUGIN_FAILURE = 1;
  private String pluginName = "";

  private String versionCode = "";
  private DexClassLoader classLoader = null;
  private Context context = null;
  /**
   * Kept so a cancel result can return the request to the receiver.
   */
  private Intent originalIntent;
  private ResultReceiver callback;
  public static final String SERVICE_CALLBACK = "com.baidu.paysdk.core.plugins.service.SERVICE_CALLBACK";
  public static final String ORIGINAL_INTENT_EXTRA = "com.baidu.paysdk.core.plugins.service.ORIGINAL_INTENT_EXTRA";

  public WalletPluginService()
  {
    this("WalletPluginService");
  }

  public WalletPluginService(String name) {
    super(name);
  }

  private Bundle buildResultExtras() {
    Bundle extras = new Bundle();
    extras.putParcelable(ORIGINAL_INTENT_EXTRA, this.originalIntent);
    return extras;
  }

  // Unpacks native libraries, the manifest, assets and classes.dex of the plugin apk
  private boolean extractPlugin(File apkFile, File pluginDir) {
    // Any exception, such as an unreadable jar or a library entry refused by the path check, makes
    // the result false. Entries are written in jar order, so files written before a failure
    // remain. res/ and resources.arsc are not extracted; PluginEntry reads resources from the apk
    // itself.
    boolean result = true;
    JarFile jarFile = null;
    // Only libraries in the folder for the device's CPU are unpacked.
    String cpuPath = PhoneUtils.getSystemCPUInfo().getCpuPath();
    try {
      if (!pluginDir.exists()) {
        pluginDir.mkdir();
      }
      jarFile = new JarFile(apkFile);
      Enumeration entries = jarFile.entries();
      while (entries.hasMoreElements()) {
        JarEntry entry = (JarEntry)entries.nextElement();
        InputStream input;
        if (entry.getName().startsWith("lib/" + cpuPath + "/")) {
          input = jarFile.getInputStream(entry);
          // If cpuPath were armeabi, lib/armeabi/libfoo.so would be written as
          // <pluginDir>/libfoo.so, the folder PluginEntry.loadLibrary reads from.
          String fileName = entry.getName().substring(
                  entry.getName().indexOf(
                          "lib/" + cpuPath + "/") + ("lib/" + cpuPath + "/").length(),
                  entry.getName().length());
          File outFile = new File(pluginDir + "/" + fileName);
          // A name that resolves outside pluginDir, such as one containing ../, throws here and
          // fails the whole extraction.
          if (!outFile.getCanonicalPath().startsWith(pluginDir.getCanonicalPath() + File.separator))
            throw new IOException("library entry outside the plugin folder: " + entry.getName());
          FileCopyUtils.copyToFile(input, outFile);
        }
        else if (entry.getName().equals("AndroidManifest.xml")) {
          input = jarFile.getInputStream(entry);
          File outFile = new File(pluginDir + "/" + "AndroidManifest.xml");
          FileCopyUtils.copyToFile(input, outFile);
        } else if (entry.getName().startsWith("assets/")) {
          input = jarFile.getInputStream(entry);
          int index = entry.getName().lastIndexOf("/");
          // Asset subfolders are flattened: assets/img/a.png becomes <pluginDir>/assets/a.png, and
          // two assets with the same file name overwrite each other.
          String fileName = entry.getName().substring(index + 1,
                  entry.getName().length());
          File outFile;
          if (entry.getName().endsWith(".apk")) {
            // An .apk asset goes next to pluginDir instead: for pluginDir
            // <filesDir>/plugins/com.a.b and asset assets/x/c.apk, the file becomes
            // <filesDir>/plugins/c.apk.
            int pos = pluginDir.getCanonicalPath().lastIndexOf("/");
            String dir = pluginDir.getCanonicalPath().substring(0, pos + 1);
            outFile = new File(dir + fileName);
          } else {
            outFile = new File(pluginDir + "/" + "assets/"
                    + fileName);
          }
          FileCopyUtils.copyToFile(input, outFile);
        } else if (entry.getName().equals("classes.dex")) {
          input = jarFile.getInputStream(entry);
          File outFile = new File(pluginDir + "/" + "classes.dex");
          FileCopyUtils.copyToFile(input, outFile);
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      result = false;
    } finally {
      // The jar is closed even after a failure; an error while closing is only printed.
      if (jarFile != null)
        try {
          jarFile.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
    }

    return result;
  }

  private boolean preparePlugin(String pluginName) {
    String apkPath = getFilesDir() + "/plugins/" + pluginName + ".apk";
    String pluginDirPath = getFilesDir() + "/plugins/" + pluginName;
    File apkFile = new File(apkPath);
    File pluginDir = new File(pluginDirPath);
    // A missing apk fails without creating pluginDir.
    if (!apkFile.exists())
      return false;
    return extractPlugin(apkFile, pluginDir);
  }

  private void sendSuccessAndExit()
  {
    this.callback.send(REQUEST_LOAD_PLUGIN_SUCCESS, null);
    // Nothing in this process runs after the kill.
    Process.killProcess(Process.myPid());
  }

  private void handlePlugin(String pluginName) {
    // Extraction must succeed before any class check. With BeanConstants.isPluginSecurity set,
    // onSecurityPlugin is called instead of verifyPluginLoads.
    if (preparePlugin(pluginName)) {
      if (BeanConstants.isPluginSecurity)
        onSecurityPlugin();
      else if (verifyPluginLoads())
        sendSuccessAndExit();
      else
        sendFailureAndExit();
    }
    else
      sendFailureAndExit();
  }

  private void sendFailureAndExit()
  {
    this.callback.send(REQUEST_LOAD_PLUGIN_FAILURE, null);
    Process.killProcess(Process.myPid());
  }

  private boolean createClassLoader(String pluginName) {
    boolean result = true;
    String apkPath = getFilesDir() + "/plugins/" + pluginName + ".apk";
    try {
      // The optimized dex folder is <filesDir>/plugins/<name>_<versionCode>, apart from the folder
      // PluginEntry uses. PluginEntry.startLoadService sends no VERSION_CODE extra, so for its
      // requests versionCode is null and the folder name ends in _null.
      File optimizedDir = new File(getFilesDir(), "plugins/" + pluginName + "_" + this.versionCode);
      optimizedDir.mkdir();

      this.classLoader = new DexClassLoader(apkPath, optimizedDir.getAbsolutePath(), null, getClassLoader());

    } catch (Exception e) {
      e.printStackTrace();
      result = false;
    }

    return result;
  }

  private void sendCancelAndExit()
  {
    this.callback.send(-1, buildResultExtras());
    Process.killProcess(Process.myPid());
  }

  private void onSecurityPlugin()
  {
  }

  private boolean verifyPluginLoads()
  {
    boolean result = true;
    if (createClassLoader(this.pluginName))
      try {
        // Instantiating the entry class runs its static initializer and constructor here. An Error
        // or RuntimeException from them counts as failure, just like a missing class.
        this.classLoader.loadClass(this.pluginName + '.' + "WalletPlugin").newInstance();
      } catch (InstantiationException e) {
        e.printStackTrace();
        result = false;
      } catch (IllegalAccessException e) {
        e.printStackTrace();
        result = false;
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
        result = false;
      } catch (RuntimeException | Error e) {
        e.printStackTrace();
        result = false;
      }
    else {
      result = false;
    }
    return result;
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    // IntentService runs this on its worker thread, one intent at a time. The method string must
    // match the one sent by PluginEntry.startLoadService exactly; any other value is answered with
    // a cancel.
    this.context = getApplicationContext();
    this.originalIntent = intent;
    String method = intent.getStringExtra("com.baidu.paysdk.core.plugins.service.METHOD_EXTRA");
    this.pluginName = intent.getStringExtra("com.baidu.paysdk.core.plugins.service.PACKAGE_NAME");
    this.versionCode = intent.getStringExtra("com.baidu.paysdk.core.plugins.service.VERSION_CODE");
    this.callback = ((ResultReceiver)intent.getParcelableExtra(SERVICE_CALLBACK));
    if (method.equals("LOAG PLUGIN"))
      handlePlugin(this.pluginName);
    else
      sendCancelAndExit();
  }
}
