/*
 * Holds one downloaded plugin apk for the host. The constructor builds a Resources object over
 * <filesDir>/plugins/<name>.apk. loadPlugin creates a DexClassLoader over the same apk and
 * instantiates its <name>.WalletPlugin class, and getComponent then instantiates other classes
 * from that loader and caches them by class name. loadWithListener picks the path: it reports
 * success when the plugin object already exists, starts WalletPluginService when the preference
 * flag for this name is false, or else loads in place. getAssets, getResources, getTheme and
 * getClassLoader give the plugin's own assets, resources and classes to the code that runs its
 * components.
 */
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
    /**
     * Cache of component instances keyed by the short class name passed to getComponent; only
     * loadComponent fills it, and only on success.
     */
    private final HashMap components = new HashMap();
    private AssetManager assetManager;
    private ClassLoader classLoader;
    private Resources resources;
    /**
     * Created from the plugin Resources in createResources and given the host theme's attributes
     * once, in getTheme.
     */
    private Resources.Theme theme;
    private boolean needUpdate = false;
    private boolean themeApplied = false;

    public PluginEntry(Context context, String pluginName) {
        this.context = context;
        this.pluginName = pluginName;
        // For plugin com.a.b this is <filesDir>/plugins/com.a.b.apk; the service extracts into the
        // folder with the same path minus .apk.
        this.pluginPath = (this.context.getFilesDir() + "/plugins/" + this.pluginName + ".apk");
        PluginEntryRegistry.savePluginName(this.context, this.pluginName);
        try {
            // When createResources throws, the exception is only printed, resources stays null and
            // the constructor still completes.
            this.resources = createResources(this.pluginPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks WalletPluginService to unpack and check the apk; the method string must equal the one
     * onHandleIntent compares against, and the receiver carries both flags back with the result.
     */
    private void startLoadService(boolean isLaunchCheckout, boolean isFromUpgrade) {
        Intent intent = new Intent(this.context, WalletPluginService.class);
        intent.putExtra("com.baidu.paysdk.core.plugins.service.METHOD_EXTRA", "LOAG PLUGIN");
        PluginLoadResultReceiver receiver = new PluginLoadResultReceiver(this, null, isLaunchCheckout,
                isFromUpgrade);
        intent.putExtra(WalletPluginService.SERVICE_CALLBACK, receiver);
        intent.putExtra("com.baidu.paysdk.core.plugins.service.PACKAGE_NAME", this.pluginName);
        this.context.startService(intent);
    }

    private boolean isLoaded() {
        // Reads a boolean stored under the plugin name in the named preferences file, default
        // false, so a plugin never recorded there counts as not yet prepared.
        return (Boolean) SharedPreferencesUtils.getParam(this.context, "com.baidu.wallet.preferences_name", this.pluginName, false);
    }

    private Resources createResources(String lookPath) throws IOException {
        Resources result;
        try {
            // addAssetPath is not public API, so it is called through reflection
            AssetManager assets = AssetManager.class.newInstance();
            Method addAssetPath = assets.getClass().getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assets, lookPath);
            this.assetManager = assets;
            Resources hostResources = this.context.getResources();
            // Sharing the host's display metrics and configuration makes plugin resources resolve
            // for the same density, locale and orientation as the host.
            Resources pluginResources = new Resources(assets, hostResources.getDisplayMetrics(), hostResources.getConfiguration());
            this.theme = pluginResources.newTheme();
            result = pluginResources;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }

        return result;
    }

    /**
     * Returns false when the loader cannot be built or the class is missing or cannot be
     * instantiated; on success both classLoader and plugin are set. A ClassCastException, if the
     * class is not a Plugin, is not among the caught types and propagates.
     */
    final boolean loadPlugin() {
        boolean result = true;
        try {
            this.classLoader = initClassLoader(this.pluginPath);
            LogUtil.d(TAG, "+++ load plugin " + this.pluginName + '.' + "WalletPlugin");
            // For plugin name com.a.b the entry class loaded is com.a.b.WalletPlugin.
            this.plugin = ((Plugin) this.classLoader.loadClass(this.pluginName + '.' + "WalletPlugin").newInstance());
        } catch (InstantiationException e) {
            e.printStackTrace();
            result = false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            result = false;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * With fromPlugin true, library foo and plugin com.a.b this loads
     * <filesDir>/plugins/com.a.b/libfoo.so, the folder where WalletPluginService.extractPlugin
     * writes native libraries; otherwise the normal library search path is used.
     */
    public static void loadLibrary(boolean fromPlugin, Context context, String pluginName, String libraryName) {
        String libraryDir = context.getFilesDir() + "/plugins/" + pluginName;
        String fileName = "lib" + libraryName + ".so";
        if (fromPlugin) {
            System.load(new File(libraryDir, fileName).getAbsolutePath());
        } else {
            System.loadLibrary(libraryName);
        }
    }

    /**
     * A failed load is not cached, so a later call for the same name tries again; loadComponent
     * needs the classLoader from a successful loadPlugin first.
     */
    PluginFakeComponent getComponent(String className) {
        PluginFakeComponent component = (PluginFakeComponent) this.components.get(className);
        if (component == null) {
            component = loadComponent(className);
        }

        return component;
    }

    /**
     * With newThread true the plugin is loaded synchronously first and the result is ignored, so
     * the branches below see the updated plugin field. Nothing is reported when pluginLoadListener
     * is null, and both flags reach the listener callbacks and the service receiver unchanged.
     */
    protected void loadWithListener(boolean newThread, PluginLoadListener pluginLoadListener, boolean isLaunchCheckout, boolean isFromUpgrade) {
        if (newThread) {
            loadPlugin();
        }
        if (pluginLoadListener != null) {
            this.listener = pluginLoadListener;
            if (this.plugin != null) {
                if (this.listener != null) {
                    this.listener.onLoadSuccess(this.pluginName, isLaunchCheckout, isFromUpgrade);
                }

            } else if (!isLoaded()) {
                // Not yet prepared: report ongoing, then let the service unpack the apk; the final
                // outcome comes through the receiver, not from this method.
                if (this.listener != null) {
                    this.listener.onLoadOngoing(this.pluginName, isLaunchCheckout);
                }
                startLoadService(isLaunchCheckout, isFromUpgrade);
            } else if (loadPlugin()) {
                this.listener.onLoadSuccess(this.pluginName, isLaunchCheckout, isFromUpgrade);
            } else {
                this.listener.onLoadFailure(this.pluginName, isLaunchCheckout, isFromUpgrade);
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

    /**
     * The host theme is copied only on the first call; later calls return the same theme even for
     * a different hostTheme. theme exists only if createResources succeeded.
     */
    public Resources.Theme getTheme(Resources.Theme hostTheme) {
        if (!this.themeApplied) {
            this.themeApplied = true;
            this.theme.setTo(hostTheme);
        }
        return this.theme;
    }

    public ClassLoader initClassLoader(String apkPath) throws IOException {
        ClassLoader result;
        try {
            // The optimized dex goes into <filesDir>/plugins/<name>, the folder the service
            // extracts into. The host class loader is the parent, so host types such as Plugin are
            // shared by both sides.
            File optimizedDir = new File(this.context.getFilesDir(), "plugins/" + this.pluginName);
            optimizedDir.mkdir();
            result = new DexClassLoader(apkPath, optimizedDir.getAbsolutePath(), null, this.context.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }

        return result;
    }

    public boolean isNeedUpdate() {
        return this.needUpdate;
    }

    /**
     * Dropping the cached instance makes the next getComponent build a fresh one.
     */
    public void removeComponent(String className) {
        if ((this.components != null) && (this.components.size() > 0))
            this.components.remove(className);
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    private PluginFakeComponent loadComponent(String className) {
        PluginFakeComponent component;
        try {
            // For component Foo in plugin com.a.b this loads com.a.b.Foo.
            component = (PluginFakeComponent) this.classLoader.loadClass(this.pluginName + '.' + className).newInstance();
            this.components.put(className, component);
        } catch (InstantiationException e) {
            e.printStackTrace();
            component = null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            component = null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            component = null;
        }
        return component;
    }
}
