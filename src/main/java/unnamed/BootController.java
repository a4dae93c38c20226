/*
 * Runs the launcher's boot sequence unless told to skip it, reports through two LiveData fields,
 * and then hands the loaded results to the home screen.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;

import dralalio.launcher.core.AppComponents;

public class BootController {

    private final boolean skipBoot;

    public final MutableLiveData<Float> progress = new MutableLiveData<>();

    public final MutableLiveData<Boolean> finished = new MutableLiveData<>();

    public AppComponents launcher;

    public BootController(AppComponents launcher, boolean skipBoot) {
        this.launcher = launcher;
        this.skipBoot = skipBoot;
    }

    public boolean isSkipBoot() {
        return skipBoot;
    }

    public void start() {
        // With skipBoot set, start does nothing, and finishBoot below skips setting home items,
        // logging favorites and writing the boot state.
        if (!skipBoot) {
            BootSequence.start(launcher, this);
        }
    }

    public void onBootFinished(BootSequence.BootResult result) {
        // LiveData.setValue must run on the main thread, so this callback has to be delivered
        // there.
        finished.setValue(true);
        new WhitelistUpdateTask().execute(
                new WhitelistUpdateTask.WhitelistUpdateParams[]{new WhitelistUpdateTask.WhitelistUpdateParams(launcher)});
        launcher.homeGrid.refresh(true);
        launcher.shortcutLoader.loadCounts();
        launcher.shortcutLoader.loadShortcutsIfNeeded();

        launcher.legacyShortcuts.initPreviewsIfNeeded();
    }

    public void finishBoot() {
        LauncherNavigator navigator = launcher.navigator;
        // Pending navigator state is committed before takePending reads it below.
        navigator.commitPending();

        if (!skipBoot) {
            launcher.appList.homeItems.setItems(navigator.takePending());
            launcher.analytics.logAddedToFavorites(launcher.appList.homeItems.getItems().size());
            // The boot state is written only after a boot that actually ran, never when it was
            // skipped.
            launcher.prefs.edit().putInt("dralalio.launcher.key.BOOT_STATE", 1).apply();
        }
        navigator.setLoading(false);
        navigator.showSection(0, true);
        launcher.startup.setLoader(null);
    }
}
