/*
 * Starts the background tasks that load, refresh and react to changes in app shortcuts, and keeps
 * a per-component, per-user count map that is saved and read back through the shortcut DAO.
 * Loading is controlled by an in-memory session flag and two preference flags.
 * loadShortcutsIfNeeded reads the flags. onAppShortcutsLoaded sets the flag that matches the
 * platform. resetShortcutFlags clears both flags and loads again. Change notifications start a
 * change task only once startup reports ready.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.HashMap;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.ComponentUserKey;
import dralalio.launcher.util.PackageUser;
import dralalio.launcher.util.Platform;
import dralalio.launcher.util.UniqueArrayList;
import timber.log.Timber;

/**
 * Decides once per session which shortcut loading task to start. init() must run before any other
 * method, since it sets prefs and launcherApps.
 */
public class ShortcutLoader {
    private AppComponents launcher;
    private LauncherAppsCallback launcherApps;

    private boolean shortcutsInitialized;
    private SharedPreferences prefs;

    /**
     * Counts keyed by component and user; save passes them to the DAO as launch counts, and
     * setShortcutMap can replace the whole map.
     */
    private HashMap<ComponentUserKey, Integer> shortcutMap = new HashMap<>();

    public HashMap<ComponentUserKey, Integer> getShortcutMap() {
        return shortcutMap;
    }

    public void setShortcutMap(HashMap<ComponentUserKey, Integer> shortcutMap) {
        this.shortcutMap = shortcutMap;
    }

    /**
     * Reads the saved counts; the map arrives through setShortcutMap.
     */
    public void loadCounts() {
        new LoadCountsTask().execute(new LoadCountsTask.Params(launcher));
    }

    /**
     * Stores the counts (off the main thread), for loadCounts to read back.
     */
    public void save() {
        // The copy is made on the calling thread, so the background save works on a snapshot that
        // later edits or a setShortcutMap call cannot change.
        final HashMap<ComponentUserKey, Integer> counts = new HashMap<>(shortcutMap);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> launcher.backgroundTasks.getShortcutDao()
                .saveLaunchCounts(counts, launcher.packageTracker));
    }

    public void refreshDynamicShortcuts() {
        new ChangedNscTask().execute(new ChangedNscTask.Params(launcher));
    }


    public void loadShortcutsIfNeeded() {
        // Runs at most once until resetShortcutFlags clears shortcutsInitialized. Without shortcut
        // permission nothing starts and the flag stays false, so a later call can try again.
        if (!shortcutsInitialized && launcherApps.hasShortcutPermission()) {
            if (Platform.supportsNShortcuts) {
                // onAppShortcutsLoaded sets this flag. Either way LoadItemsTask rebuilds the table
                // from the platform's shortcuts.
                if (prefs.getBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)) {
                    new LoadItemsTask()
                            .execute(new LoadItemsTask.Params(launcher));
                } else {
                    loadLegacyShortcuts();
                }
            } else {
                // On platforms without N shortcuts, nothing is loaded once the BP flag is set.
                if (!prefs.getBoolean("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", false)) {
                    loadLegacyShortcuts();
                }
            }
            // Set even when no task was started, as on the non-N path with its flag already true.
            shortcutsInitialized = true;
        }
    }

    /**
     * Starts the same LoadItemsTask as the N path when its flag is set.
     */
    private void loadLegacyShortcuts() {
        new LoadItemsTask()
                .execute(new LoadItemsTask.Params(launcher));
    }

    public void resetShortcutFlags() {
        // apply writes to disk later, but the in-memory preferences change at once, so the
        // loadShortcutsIfNeeded call below sees both flags as false.
        prefs.edit().putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)
                .putBoolean("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", false)
                .apply();
        shortcutsInitialized = false;
        loadShortcutsIfNeeded();
    }

    public void init(AppComponents launcher) {
        this.launcher = launcher;
        this.launcherApps = launcher.launcherApps;
        prefs = PreferenceManager.getDefaultSharedPreferences(launcher.context);
    }

    public void onAppShortcutsLoaded(LoadItemsTask.Result result) {
        // Picks the key with the same Platform test that loadShortcutsIfNeeded uses; the result
        // argument is not read.
        prefs.edit()
                .putBoolean(Platform.supportsNShortcuts ? "dralalio.launcher.key.N_SHORTCUTS_INITIALIZED" : "dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", true)
                .apply();
    }

    public void onShortcutsChanged(UniqueArrayList<PackageUser> packageUsers) {
        Timber.d("onNShortcutsChanged: %s", packageUsers);
        // Notifications that arrive before startup is ready, and empty lists, are dropped rather
        // than queued.
        if (launcher.startup.getReady() && !packageUsers.isEmpty()) {
            new NShortcutsChangeTask()
                    .execute(new NShortcutsChangeTask.NShortcutsChangeParams(launcher, packageUsers));
        }
    }
}
