/*
 * Process-wide registry that holds, per plugin name, one PluginEntry and one upgrade state
 * machine. startInit drives the state-machine path: the machine is built on first use with one
 * handler per transition, then fed the init event, and resetPlugin rewinds it. loadPlugin is the
 * direct path, which reuses a cached entry or creates and registers one before loading.
 * deletePlugin removes a plugin's files on disk and then writes its preference value.
 */
package com.baidu.wallet.core.plugins.pluginmanager;

import android.content.Context;

import com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers.ApkCopyHandler;
import com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers.EventEnum;
import com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers.ForceUpdateHandler;
import com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers.ForceUpdateLoadHandler;
import com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers.LocalPluginHandler;
import com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers.PluginStartHandler;
import com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers.PluginUpdateHandler;
import com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers.PluginUpgradeHandler;
import com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers.StatusEnum;
import com.baidu.wallet.core.statemachine.StateMachine;
import com.baidu.wallet.core.utils.LogUtil;
import com.baidu.wallet.core.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.HashMap;

public final class PluginEntryRegistry {
    /**
     * Lazily created by getInstance; it is public, so code elsewhere can read or replace it
     * directly.
     */
    public static PluginEntryRegistry instance = null;
    private static String TAG = PluginEntryRegistry.class.getSimpleName();
    /**
     * Maps plugin name to PluginEntry; createEntryAndLoad fills it, and loadPlugin and
     * PluginManagerFacade read it.
     */
    private HashMap entries = null;
    /**
     * Maps plugin name to its StateMachine, so each plugin keeps one machine and its current state
     * across startInit calls.
     */
    private HashMap stateMachines;

    private PluginEntryRegistry() {
        this.entries = new HashMap();
        this.stateMachines = new HashMap();
    }

    /**
     * Synchronized so two threads calling at once cannot each build a separate registry.
     */
    public static synchronized PluginEntryRegistry getInstance() {
        if (null == instance) {
            instance = new PluginEntryRegistry();
        }
        return instance;
    }

    /**
     * Removes <files dir>/plugins/<name>.apk and the <name> folder beside it. Only files directly
     * inside the folder are deleted; File.delete fails on a non-empty directory, so a nested
     * subfolder with content, and with it the folder, would remain.
     */
    public static void deletePlugin(Context context, String pluginName) {
        String pluginPath = context.getFilesDir() + "/plugins/";
        File plugin = new File(pluginPath + pluginName + ".apk");
        if (plugin.exists()) {
            plugin.delete();
        }
        plugin = new File(pluginPath + pluginName);
        if (plugin.isDirectory() && plugin.exists()) {
            File[] files = plugin.listFiles();
            for (File temp : files)
                temp.delete();
        }
        LogUtil.d(TAG, "+++ now delete " + pluginPath + pluginName);
        plugin.delete();
        // Runs even when nothing existed on disk, so the preference is written on every call.
        savePluginName(context, pluginName);
    }

    /**
     * Passes the plugin name with the value false to SharedPreferencesUtils.setParam; deletePlugin
     * calls it after removing files.
     */
    public static void savePluginName(Context context, String pluginName) {
        SharedPreferencesUtils.setParam(context, "com.baidu.wallet.preferences_name", pluginName, false);
    }

    /**
     * Starts in ORIGINAL; each Transition is read as from-state, to-state, event and handler.
     * ORIGINAL goes to INIT on init. From INIT, a load event reaches LOAD, while silent and forced
     * download events both reach DOWNLOADING through different handlers. In DOWNLOADING, init
     * stays put through ForceUpdateHandler, and download-complete reaches DOWNLOADCOMPLETE, whose
     * load event reaches LOAD. Every handler except the last one is also given the machine itself.
     */
    private StateMachine createStateMachine(Context context, String pluginName) {
        StateMachine stateMachine = new StateMachine(StatusEnum.ORIGINAL.getValue());
        StateMachine.Transition trans = stateMachine.new Transition(StatusEnum.ORIGINAL.getValue(), StatusEnum.INIT.getValue(), EventEnum.EVENT_INIT.getValue(), new LocalPluginHandler(context, pluginName, stateMachine));
        stateMachine.addTransition(trans);
        trans = stateMachine.new Transition(StatusEnum.INIT.getValue(), StatusEnum.DOWNLOADING.getValue(), EventEnum.EVENT_SLIENTDOWNLOAD.getValue(), new PluginUpdateHandler(context, pluginName, stateMachine));
        stateMachine.addTransition(trans);
        trans = stateMachine.new Transition(StatusEnum.INIT.getValue(), StatusEnum.LOAD.getValue(), EventEnum.EVENT_LOAD.getValue(), new PluginStartHandler(context, pluginName, stateMachine));
        stateMachine.addTransition(trans);
        trans = stateMachine.new Transition(StatusEnum.INIT.getValue(), StatusEnum.DOWNLOADING.getValue(), EventEnum.EVENT_FORCEDOWNLOAD.getValue(), new PluginUpgradeHandler(context, pluginName, stateMachine));
        stateMachine.addTransition(trans);
        trans = stateMachine.new Transition(StatusEnum.DOWNLOADING.getValue(), StatusEnum.DOWNLOADING.getValue(), EventEnum.EVENT_INIT.getValue(), new ForceUpdateHandler(context, pluginName, stateMachine));
        stateMachine.addTransition(trans);
        trans = stateMachine.new Transition(StatusEnum.DOWNLOADING.getValue(), StatusEnum.DOWNLOADCOMPLETE.getValue(), EventEnum.EVENT_DOWNLOADCOMPLETE.getValue(), new ApkCopyHandler(context, pluginName, stateMachine));
        stateMachine.addTransition(trans);
        trans = stateMachine.new Transition(StatusEnum.DOWNLOADCOMPLETE.getValue(), StatusEnum.LOAD.getValue(), EventEnum.EVENT_LOAD.getValue(), new ForceUpdateLoadHandler(context, pluginName));
        stateMachine.addTransition(trans);
        return stateMachine;
    }

    /**
     * The context is captured only when the machine is first built; later calls reuse the stored
     * machine and handlers and ignore the new context. Only ORIGINAL and DOWNLOADING have an
     * EVENT_INIT transition registered, so once the machine leaves those states, resetPlugin is
     * needed before init can run again.
     */
    public void startInit(Context context, String pluginName) {
        StateMachine stateMachine = (StateMachine) stateMachines.get(pluginName);
        if (null == stateMachine) {
            stateMachine = createStateMachine(context, pluginName);
            stateMachines.put(pluginName, stateMachine);
        }
        stateMachine.sendEvent(EventEnum.EVENT_INIT.getValue());
    }

    /**
     * Unknown plugin names are ignored. DismissKeyListener reaches this through
     * PluginManagerFacade when the dialog is closed by a key.
     */
    public void resetPlugin(String pluginName) {
        StateMachine stateMachine = (StateMachine) stateMachines.get(pluginName);
        if (null != stateMachine) {
            stateMachine.setState(StatusEnum.ORIGINAL.getValue());
        }
    }

    /**
     * There are three cases. With no entry, one is created, registered and loaded. If the entry
     * already holds a plugin and a listener is given, success is reported at once without
     * reloading. Otherwise, when the plugin is not loaded or no listener is given, the entry is
     * asked to load again.
     */
    public void loadPlugin(boolean newThread, Context context, String pluginName, boolean isLaunchCheckout, boolean isFromUpgrade, PluginLoadListener pluginLoadListener) {
        PluginEntry entry = (PluginEntry) getInstance().getEntries().get(pluginName);
        if (null == entry) {
            createEntryAndLoad(newThread, context, pluginName, isLaunchCheckout, isFromUpgrade, pluginLoadListener);
        } else if (null != entry.getPlugin() && null != pluginLoadListener) {
            pluginLoadListener.onLoadSuccess(pluginName, isLaunchCheckout, isFromUpgrade);
        } else {
            entry.loadWithListener(newThread, pluginLoadListener, isLaunchCheckout, isFromUpgrade);
        }
    }

    /**
     * Returns the live shared map, not a copy; callers add entries to it directly.
     */
    public HashMap getEntries() {
        if (null == entries) {
            entries = new HashMap();
        }
        return entries;
    }

    public void createEntryAndLoad(boolean newThread, Context context, String pluginName, boolean isLaunchCheckout, boolean isFromUpgrade,
                                   PluginLoadListener pluginLoadListener) {
        // The listener hears onLoadOngoing before the entry exists, with isLaunchCheckout as its
        // flag.
        if (null != pluginLoadListener) {
            pluginLoadListener.onLoadOngoing(pluginName, isLaunchCheckout);
        }
        PluginEntry entry = new PluginEntry(context, pluginName);
        // The entry is registered before loading starts, so a loadPlugin call arriving meanwhile
        // finds it instead of creating a second one.
        getInstance().getEntries().put(pluginName, entry);
        entry.loadWithListener(newThread, pluginLoadListener, isLaunchCheckout, isFromUpgrade);
    }

}
