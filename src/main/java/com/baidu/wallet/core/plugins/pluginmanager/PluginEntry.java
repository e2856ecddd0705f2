package com.baidu.wallet.core.plugins.pluginmanager;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.baidu.wallet.core.NoProguard;
import com.baidu.wallet.core.plugins.pluginfake.Plugin;
import com.baidu.wallet.core.plugins.pluginfake.PluginFakeComponent;
import com.baidu.wallet.core.utils.LogUtil;
import com.baidu.wallet.core.utils.SharedPreferencesUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class PluginEntry implements NoProguard {
    
    static final String TAG = PluginEntry.class.getSimpleName();
    String pluginName = "";
    private String pluginPath = "";
    Context context = null;
    private Plugin plugin = null;
    PluginLoadListener listener = null;
    private final HashMap components = new HashMap();
    private AssetManager assetManager;
    private ClassLoader classLoader;
    private Resources resources;
    private Resources.Theme theme;
    private boolean needUpdate = false;
    private boolean themeApplied = false;

    public PluginEntry(Context paramContext, String paramString) {
        this.context = paramContext;
        this.pluginName = paramString;
        this.pluginPath = (this.context.getFilesDir() + "/plugins/" + this.pluginName + ".apk");
        PluginEntryRegistry.savePluginName(this.context, this.pluginName);
        try {
            this.resources = createResources(this.pluginPath);
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        }
    }

    private void startLoadService(boolean paramBoolean1, boolean paramBoolean2) {
        Intent localIntent = new Intent(this.context, WalletPluginService.class);
        localIntent.putExtra("com.baidu.paysdk.core.plugins.service.METHOD_EXTRA", "LOAG PLUGIN");
        PluginEntry$1 local1 = new PluginEntry$1(this, null, paramBoolean1,
                paramBoolean2);
        localIntent.putExtra("com.baidu.paysdk.core.plugins.service.SERVICE_CALLBACK", local1);
        localIntent.putExtra("com.baidu.paysdk.core.plugins.service.PACKAGE_NAME", this.pluginName);
        this.context.startService(localIntent);
    }

    private boolean isLoaded() {
        return ((Boolean) SharedPreferencesUtils.getParam(this.context, "com.baidu.wallet.preferences_name", this.pluginName, false))
                .booleanValue();
    }

    private Resources createResources(String lookPath) throws IOException {
        Resources result;
        try {
            // addAssetPath is not public API, so it is called through reflection
            AssetManager localAssetManager = (AssetManager) AssetManager.class.newInstance();
            Method local = localAssetManager.getClass().getMethod("addAssetPath", new Class[] { String.class });
            local.invoke(localAssetManager, new Object[] { lookPath });
            this.assetManager = localAssetManager;
            Resources localResources1 = this.context.getResources();
            Resources localResources2 = new Resources(localAssetManager, localResources1.getDisplayMetrics(), localResources1.getConfiguration());
            this.theme = localResources2.newTheme();
            result = localResources2;
        } catch (Exception localException) {
            localException.printStackTrace();
            throw new IOException(localException.getMessage());
        }

        return result;
    }

    final boolean loadPlugin() {
        boolean result = true;
        try {
            this.classLoader = initClassLoader(this.pluginPath);
            LogUtil.d(TAG, "+++ load plugin " + this.pluginName + '.' + "WalletPlugin");
            this.plugin = ((Plugin) this.classLoader.loadClass(this.pluginName + '.' + "WalletPlugin").newInstance());
        } catch (InstantiationException localInstantiationException) {
            localInstantiationException.printStackTrace();
            result = false;
        } catch (IllegalAccessException localIllegalAccessException) {
            localIllegalAccessException.printStackTrace();
            result = false;
        } catch (ClassNotFoundException localClassNotFoundException) {
            localClassNotFoundException.printStackTrace();
            result = false;
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
            result = false;
        }

        return result;
    }

    public static void loadLibrary(boolean paramBoolean, Context paramContext, String paramString1, String paramString2) {
        String str1 = paramContext.getFilesDir() + "/plugins/" + paramString1;
        String str2 = "lib" + paramString2 + ".so";
        if (paramBoolean) {
            System.load(new File(str1, str2).getAbsolutePath());
        } else {
            System.loadLibrary(paramString2);
        }
    }

    PluginFakeComponent getComponent(String paramString) {
        PluginFakeComponent localComponent = (PluginFakeComponent) this.components.get(paramString);
        if (localComponent == null) {
            localComponent = loadComponent(paramString);
        }

        return localComponent;
    }

    protected void loadWithListener(boolean paramBoolean1, PluginLoadListener paramPluginLoadListener, boolean paramBoolean2, boolean paramBoolean3) {
        if (paramBoolean1) {
            loadPlugin();
        }
        if (paramPluginLoadListener != null) {
            this.listener = paramPluginLoadListener;
            if (this.plugin != null) {
                if (this.listener != null) {
                    this.listener.onLoadSuccess(this.pluginName, paramBoolean2, paramBoolean3);
                }

            } else if (!isLoaded()) {
                if (this.listener != null) {
                    this.listener.onLoadOngoing(this.pluginName, paramBoolean2);
                }
                startLoadService(paramBoolean2, paramBoolean3);
            } else if (loadPlugin()) {
                this.listener.onLoadSuccess(this.pluginName, paramBoolean2, paramBoolean3);
            } else {
                this.listener.onLoadFailure(this.pluginName, paramBoolean2, paramBoolean3);
            }
        }
    }

    public void clearListener() {
        this.listener = null;
    }

    public AssetManager getAssets() {
        return this.assetManager;
    }

    public ClassLoader getClassLoader() {
        return this.classLoader;
    }

    public Plugin getPlugin() {
        return this.plugin;
    }

    public Resources getResources() {
        return this.resources;
    }

    public Resources.Theme getTheme(Resources.Theme paramTheme) {
        if (!this.themeApplied) {
            this.themeApplied = true;
            this.theme.setTo(paramTheme);
        }
        return this.theme;
    }

    public ClassLoader initClassLoader(String paramString) throws IOException {
        ClassLoader result;
        try {
            File localFile = new File(this.context.getFilesDir(), "plugins/" + this.pluginName);
            localFile.mkdir();
            DexClassLoader localDexClassLoader = new DexClassLoader(paramString, localFile.getAbsolutePath(), null, this.context.getClassLoader());
            result = localDexClassLoader;
        } catch (Exception localException) {
            localException.printStackTrace();
            throw new IOException(localException.getMessage());
        }

        return result;
    }

    public boolean isNeedUpdate() {
        return this.needUpdate;
    }

    public void removeComponent(String paramString) {
        if ((this.components != null) && (this.components.size() > 0))
            this.components.remove(paramString);
    }

    public void setNeedUpdate(boolean paramBoolean) {
        this.needUpdate = paramBoolean;
    }

    private PluginFakeComponent loadComponent(String paramString) {
        PluginFakeComponent localComponent;
        try {
            localComponent = (PluginFakeComponent) this.classLoader.loadClass(this.pluginName + '.' + paramString).newInstance();
            this.components.put(paramString, localComponent);
        } catch (InstantiationException localInstantiationException) {
            localInstantiationException.printStackTrace();
            localComponent = null;
        } catch (IllegalAccessException localIllegalAccessException) {
            localIllegalAccessException.printStackTrace();
            localComponent = null;
        } catch (ClassNotFoundException localClassNotFoundException) {
            localClassNotFoundException.printStackTrace();
            localComponent = null;
        }
        return localComponent;
    }
}
