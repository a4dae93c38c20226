/*
 * Brings the stored shortcuts of each changed package and user in line with what the platform now
 * reports, off the main thread. For each entry the old rows are deleted first, and then only
 * enabled shortcuts are written back, so a package whose user is gone ends with no rows. The
 * params object is returned unchanged as the result.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.List;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.imported.ShortcutInfoBase;
import dralalio.launcher.util.PackageUser;
import dralalio.launcher.util.UniqueArrayList;
import timber.log.Timber;

/**
 * Replaces the stored shortcuts of the changed packages with their current platform shortcuts,
 * then reloads the per-activity counts.
 */
public class NShortcutsChangeTask extends AsyncTask<NShortcutsChangeTask.NShortcutsChangeParams, Void,
        NShortcutsChangeTask.NShortcutsChangeParams> {

    @Override
    protected NShortcutsChangeParams doInBackground(NShortcutsChangeParams... params) {
        NShortcutsChangeParams p = params[0];
        AppComponents launcher = p.launcher;
        ShortcutDao dao = launcher.backgroundTasks.getShortcutDao();
        for (PackageUser packageUser : p.packages) {
            // Rows are replaced rather than compared, so shortcuts the platform no longer reports
            // disappear.
            dao.deletePackage(packageUser.getPackageName(), packageUser.getUserSerial());
            // A user that is gone keeps no shortcuts.
            UserHandle user = launcher.packageTracker.getUserHandle(packageUser.getUserSerial());
            if (user == null)
                continue;
            List<ShortcutRow> rows = new ArrayList<>();
            for (ShortcutDetails details : launcher.launcherApps.getShortcutsForPackage(packageUser.getPackageName(), user)) {
                // Same filter as LoadItemsTask.
                if (details.isEnabled()) {
                    ShortcutRow row = ShortcutRowFactory.create((ShortcutInfoBase) details, launcher, 0);
                    // A null result from the factory leaves the shortcut out instead of storing an
                    // empty row.
                    if (row != null)
                        rows.add(row);
                }
            }
            // Each package is written in its own transaction, separate from its delete above; an
            // empty list writes nothing.
            dao.insertAll(rows);
        }
        Timber.i("shortcuts refreshed: %s", p.packages);
        return p;
    }

    public static class NShortcutsChangeParams {
        final AppComponents launcher;
        final UniqueArrayList<PackageUser> packages;

        public NShortcutsChangeParams(AppComponents launcher, UniqueArrayList<PackageUser> packages) {
            this.launcher = launcher;
            this.packages = packages;
        }
    }
}
