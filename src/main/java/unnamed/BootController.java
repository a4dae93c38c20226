package unnamed;

import dralalio.launcher.core.AppComponents;

/**
 * With skipBoot set, start() does nothing and finishBoot leaves out the home-list fill and the
 * boot-state write. Loading is still switched off and page 0 is still shown.
 */
public class BootController {

    private final boolean skipBoot;

    public final androidx.lifecycle.n<Float> progress = new androidx.lifecycle.n<>();

    public final androidx.lifecycle.n<Boolean> finished = new androidx.lifecycle.n<>();

    public AppComponents launcher;

    public BootController(AppComponents launcher, boolean skipBoot) {
        this.launcher = launcher;
        this.skipBoot = skipBoot;
    }

    public boolean isSkipBoot() {
        return skipBoot;
    }

    public void start() {
        if (!skipBoot) {
            BootSequence.start(launcher, this);
        }
    }

    public void onBootFinished(BootSequence.BootResult result) {
        finished.a(true);
        new WhitelistUpdateTask().execute(
                new WhitelistUpdateTask.WhitelistUpdateParams[]{new WhitelistUpdateTask.WhitelistUpdateParams(launcher)});
        launcher.homeGrid.refresh(true);
        launcher.historyTracker.loadCounts();
        launcher.historyTracker.loadItems();

        launcher.legacyShortcuts.load();
    }

    /**
     * Loaded items must be applied before getItems() copies them into the home list. The startup
     * controller is cleared last, after loading is off and page 0 is set.
     */
    public void finishBoot() {
        LauncherModel database = launcher.database;
        database.applyLoadedItems();

        if (!skipBoot) {
            launcher.launcherLayout.homeItems.setItems(database.getItems());
            launcher.startupFlow.setItemCount(launcher.launcherLayout.homeItems.getItems().size());
            launcher.prefs.edit().putInt("dralalio.launcher.key.BOOT_STATE", 1).apply();
        }
        database.setLoading(false);
        database.setPage(0, true);
        launcher.startup.setBootController((BootController) null);
    }
}
