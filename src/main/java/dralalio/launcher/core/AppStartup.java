/*
 * Decides how the launcher boots and keeps boot, version and system state in SharedPreferences.
 * The constructor reads the stored state, then either loads right away without a BootController or
 * builds one first (initialize). Both paths rebuild the components and run a LoadTask.
 * completeSetup finishes startup: it marks the app ready, migrates prefs when the version changed
 * and no loader exists, and attaches the navigator. It then either starts the loader or reloads
 * apps and shortcuts. The system state string joins the locale with the SDK level, so a change in
 * either can trigger a cache reset.
 */
package dralalio.launcher.core;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import dralalio.launcher.ui.FirstStartScreen;
import dralalio.launcher.ui.HomeActivity;
import dralalio.launcher.util.SwitchCaseException;
import dralalio.launcher.util.LauncherUtils;

import java.util.Locale;

import unnamed.BootController;
import unnamed.AppReloader;
import unnamed.CacheReset;
import unnamed.LoadTask;
import unnamed.RemoteConfigHelper;

public class AppStartup {
    /**
     * Stored boot state; only BOOT_STATE_INITIAL and BOOT_STATE_NORMAL are accepted, and any other
     * value makes the constructor throw.
     */
    private static final String KEY_STATE = "dralalio.launcher.key.BOOT_STATE";
    private static final String KEY_VERSION = "dralalio.launcher.key.VERSION_NAME";

    public static final int BOOT_STATE_INITIAL = 0;
    public static final int BOOT_STATE_NORMAL = 1;

    private AppComponents components;

    private SharedPreferences prefs;

    private final int bootState;
    private final int currentVersion;
    /**
     * Version found in prefs, or currentVersion when none was stored, so it differs from
     * currentVersion only when prefs hold an older value.
     */
    private final int storedVersion;

    private String systemState;

    private BootController loader;
    private boolean ready;

    /**
     * Static, so it outlives each AppStartup in the process; completeSetup sets it to true, and it
     * changes the constructor's boot path and the flag given to BootController.
     */
    private static boolean sLoaded;

    public AppStartup(AppComponents components) {
        this.components = components;
        this.prefs = components.prefs;

        String systemKey = "dralalio.launcher.key.SYSTEM_STATE";
        // Falls back to the current state, so a first run does not count as a system change.
        systemState = prefs.getString(systemKey, currentSystemState());
        bootState = prefs.getInt(KEY_STATE, BOOT_STATE_INITIAL);

        currentVersion = 129;
        int value = prefs.getInt(KEY_VERSION, 0);
        // A stored 0 means no version was saved; writing the current one stops a fresh install
        // from running migrations.
        if (value == 0) {
            value = currentVersion;
            prefs.edit().putInt(KEY_VERSION, currentVersion).apply();
        }
        storedVersion = value;

        // Example: with NORMAL stored and no load yet in this process, startLoading runs and
        // loader stays null. If already loaded, NORMAL falls into INITIAL, and initialize builds a
        // BootController with true.
        switch (bootState) {
            case BOOT_STATE_NORMAL:
                if (!sLoaded) {
                    startLoading();
                    break;
                }
                // Falls through to a full initialization when already loaded.
            case BOOT_STATE_INITIAL:
                initialize();
                break;
            default:
                throw new SwitchCaseException(bootState);
        }
    }

    /**
     * Shows the first-start screen only when a loader exists, as set by initialize, reloadData or
     * setLoader.
     */
    public void showHome(HomeActivity home) {
        if (loader != null) {
            new FirstStartScreen(components, home, loader);
        }
    }

    public BootController getLoader() {
        return loader;
    }

    public void setLoader(BootController loader) {
        this.loader = loader;
    }

    /**
     * Each block runs for every stored version at or below its bound, so steps add up. Example:
     * stored 119 runs all three blocks, while stored 121 runs only the block for 125 and below.
     */
    public void migrate(int stored, int current) {
        if (stored <= 119) {
            components.prefs.edit()
                    .remove("dralalio.launcher.key.HIGH_USAGE_COUNT")
                    .apply();
        }
        if (stored <= 120) {
            {
                CacheReset.reset(components, 1);
            }
            {
                boolean limitMostUsedApps = components.prefs.getBoolean("dralalio.launcher.key.LIMIT_MOST_USED_APPS", false);
                components.iconLoader.setLimitMostUsedApps(limitMostUsedApps);
            }
        }
        if (stored <= 125) {
            // On devices below N_MR1 with the N shortcuts flag set, the flag moves to the BP
            // app-shortcuts key and the N key is cleared.
            if (!LauncherUtils.ATLEAST_N_MR1 && components.prefs.getBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)) {
                components.prefs.edit()
                        .putBoolean("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", true)
                        .putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)
                        .apply();
            }
        }

        // Saves the new version so the same migrations do not run again on the next start.
        prefs.edit().putInt(KEY_VERSION, current).apply();
    }

    public void initialize() {
        setLoader(new BootController(components, sLoaded));
        startLoading();
        // Runs after startLoading because the navigator is created inside initComponents.
        components.navigator.setLoading(true);
    }

    /**
     * Swaps in a new loader without rebuilding components or starting a LoadTask.
     */
    public void reloadData() {
        setLoader(new BootController(components, true));
        loader.launcher.navigator.setLoading(true);
    }

    public boolean getReady() {
        return ready;
    }

    private void startLoading() {
        components.initComponents();
        new LoadTask().execute(components);
    }

    public void completeSetup() {
        ready = true;
        sLoaded = true;

        // Migrates only on the path with no loader. Example: stored 120, current 129 and loader
        // null leads to migrate(120, 129).
        if (loader == null && storedVersion != currentVersion) {
            migrate(storedVersion, currentVersion);
        }

        components.scrollbar.refreshVisibility();

        components.navigator.attach(components);

        if (loader == null) {
            components.navigator.showSection(0, true);
        }

        {
            components.searchSession.markVisible();
            components.broadcastManager.init(components);

            components.searchSession.resumeSearch();
            components.viewModel.eventBus.setIntValue(25);
        }

        // With a loader, startup continues in BootController. Without one, the grid is reset and
        // apps and shortcuts are reloaded here.
        if (loader != null) {
            loader.start();
        } else {
            components.homeGrid.reset();
            AppReloader.reload(components);

            components.shortcutLoader.refreshDynamicShortcuts();
            components.legacyShortcuts.initPreviewsIfNeeded();
        }

        // Runs on both paths, after the loader start or the reload.
        components.homeGrid.refresh();

        RemoteConfigHelper.fetch(components);
    }

    /**
     * Does not save the new state, so isSystemChanged keeps returning true until saveSystemState
     * runs.
     */
    public void refreshIfChanged() {
        if (isSystemChanged()) {
            CacheReset.reset(components, 1);
        }
    }

    public long getLastUpdatedTime() {
        String key = "dralalio.launcher.key.LAST_UPDATED_DB_TIME";
        long time = prefs.getLong(key, 0);
        // 0 means no time was stored, so the current time is written and returned.
        if (time == 0) {
            time = touchLastUpdated();
        }
        return time;
    }

    public long touchLastUpdated() {
        long time = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("dralalio.launcher.key.LAST_UPDATED_DB_TIME", time).apply();
        return time;
    }

    public boolean isSystemChanged() {
        return !TextUtils.equals(currentSystemState(), systemState);
    }

    public void saveSystemState() {
        systemState = currentSystemState();
        String key = "dralalio.launcher.key.SYSTEM_STATE";
        prefs.edit().putString(key, systemState).apply();
    }

    /**
     * Yields values such as "en-US,fr-FR,28" from toLanguageTags on N and above, or "en_US,23"
     * from Locale.toString on older devices.
     */
    public String currentSystemState() {
        String locale;
        if (LauncherUtils.ATLEAST_N) {
            locale = components.context.getResources().getConfiguration().getLocales().toLanguageTags();
        } else {
            locale = Locale.getDefault().toString();
        }
        return locale + "," + Build.VERSION.SDK_INT;
    }
}
