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
  private Intent originalIntent;
  private ResultReceiver callback;
  public static final String SERVICE_CALLBACK = "com.baidu.paysdk.core.plugins.service.SERVICE_CALLBACK";
  public static final String ORIGINAL_INTENT_EXTRA = "com.baidu.paysdk.core.plugins.service.ORIGINAL_INTENT_EXTRA";

  public WalletPluginService()
  {
    this("WalletPluginService");
  }

  public WalletPluginService(String paramString) {
    super(paramString);
  }

  private Bundle buildResultExtras() {
    Bundle localBundle = new Bundle();
    localBundle.putParcelable(ORIGINAL_INTENT_EXTRA, this.originalIntent);
    return localBundle;
  }

  // Unpacks native libraries, the manifest, assets and classes.dex of the plugin apk
  private boolean extractPlugin(File paramFile1, File paramFile2) {
    boolean result = true;
    JarFile localJarFile = null;
    String str = PhoneUtils.getSystemCPUInfo().getCpuPath();
    try {
      if (!paramFile2.exists()) {
        paramFile2.mkdir();
      }
      localJarFile = new JarFile(paramFile1);
      Enumeration localEnumeration = localJarFile.entries();
      while (localEnumeration.hasMoreElements()) {
        JarEntry localJarEntry = (JarEntry)localEnumeration.nextElement();
        InputStream localInputStream;
        if (localJarEntry.getName().startsWith("lib/" + str + "/")) {
          localInputStream = localJarFile.getInputStream(localJarEntry);
          String fileName = localJarEntry.getName().substring(
                  localJarEntry.getName().indexOf(
                          "lib/" + str + "/") + ("lib/" + str + "/").length(),
                  localJarEntry.getName().length());
          File localFile = new File(paramFile2 + "/" + fileName);
          if (!localFile.getCanonicalPath().startsWith(paramFile2.getCanonicalPath() + File.separator))
            throw new IOException("library entry outside the plugin folder: " + localJarEntry.getName());
          FileCopyUtils.copyToFile(localInputStream, localFile);
        }
        else if (localJarEntry.getName().equals("AndroidManifest.xml")) {
          localInputStream = localJarFile.getInputStream(localJarEntry);
          File localFile = new File(paramFile2 + "/" + "AndroidManifest.xml");
          FileCopyUtils.copyToFile(localInputStream, localFile);
        } else if (localJarEntry.getName().startsWith("assets/")) {
          localInputStream = localJarFile.getInputStream(localJarEntry);
          int index = localJarEntry.getName().lastIndexOf("/");
          String fileName = localJarEntry.getName().substring(index + 1,
                  localJarEntry.getName().length());
          File localFile;
          if (localJarEntry.getName().endsWith(".apk")) {
            int pos = paramFile2.getCanonicalPath().lastIndexOf("/");
            String dir = paramFile2.getCanonicalPath().substring(0, pos + 1);
            localFile = new File(dir + fileName);
          } else {
            localFile = new File(paramFile2 + "/" + "assets/"
                    + fileName);
          }
          FileCopyUtils.copyToFile(localInputStream, localFile);
        } else if (localJarEntry.getName().equals("classes.dex")) {
          localInputStream = localJarFile.getInputStream(localJarEntry);
          File localFile = new File(paramFile2 + "/" + "classes.dex");
          FileCopyUtils.copyToFile(localInputStream, localFile);
        }
      }
    }
    catch (Exception localException) {
      localException.printStackTrace();
      result = false;
    } finally {
      if (localJarFile != null)
        try {
          localJarFile.close();
        } catch (Exception localException) {
          localException.printStackTrace();
        }
    }

    return result;
  }

  private boolean preparePlugin(String paramString) {
    String str1 = getFilesDir() + "/plugins/" + paramString + ".apk";
    String str2 = getFilesDir() + "/plugins/" + paramString;
    File localFile1 = new File(str1);
    File localFile2 = new File(str2);
    if (!localFile1.exists())
      return false;
    return extractPlugin(localFile1, localFile2);
  }

  private void sendSuccessAndExit()
  {
    this.callback.send(0, null);
    Process.killProcess(Process.myPid());
  }

  private void handlePlugin(String paramString) {
    if (preparePlugin(paramString)) {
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
    this.callback.send(1, null);
    Process.killProcess(Process.myPid());
  }

  private boolean createClassLoader(String paramString) {
    boolean result = true;
    String str = getFilesDir() + "/plugins/" + paramString + ".apk";
    try {
      File localFile = new File(getFilesDir(), "plugins/" + paramString + "_" + this.versionCode);
      localFile.mkdir();

      System.currentTimeMillis();

      this.classLoader = new DexClassLoader(str, localFile.getAbsolutePath(), null, getClassLoader());

    } catch (Exception localException) {
      localException.printStackTrace();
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
        this.classLoader.loadClass(this.pluginName + '.' + "WalletPlugin").newInstance();
      } catch (InstantiationException localInstantiationException) {
        localInstantiationException.printStackTrace();
        result = false;
      } catch (IllegalAccessException localIllegalAccessException) {
        localIllegalAccessException.printStackTrace();
        result = false;
      } catch (ClassNotFoundException localClassNotFoundException) {
        localClassNotFoundException.printStackTrace();
        result = false;
      } catch (RuntimeException | Error localError) {
        localError.printStackTrace();
        result = false;
      }
    else {
      result = false;
    }
    return result;
  }

  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    this.context = getApplicationContext();
    this.originalIntent = paramIntent;
    String str = paramIntent.getStringExtra("com.baidu.paysdk.core.plugins.service.METHOD_EXTRA");
    this.pluginName = paramIntent.getStringExtra("com.baidu.paysdk.core.plugins.service.PACKAGE_NAME");
    this.versionCode = paramIntent.getStringExtra("com.baidu.paysdk.core.plugins.service.VERSION_CODE");
    this.callback = ((ResultReceiver)paramIntent.getParcelableExtra("com.baidu.paysdk.core.plugins.service.SERVICE_CALLBACK"));
    if (str.equals("LOAG PLUGIN"))
      handlePlugin(this.pluginName);
    else
      sendCancelAndExit();
  }
}
