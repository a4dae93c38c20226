/*
 * doInBackground works through each package and user pair. It loads the stored records keyed by
 * class name and matches each current launcher activity against them, and the records left
 * unmatched are deleted at once. New and refreshed records are gathered and written in one saveAll
 * after the loop, so an exception before that point skips the save while deletions already made
 * stay. onPostExecute, on the main thread, passes the result with its counts and lists to the
 * launcher apps object.
 */
package unnamed;

import android.content.pm.LauncherActivityInfo;
import android.os.AsyncTask;
import android.os.UserHandle;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.PackageUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A package was added, changed or became available: its launcher activities are written to the
 * app table (new ones inserted, known ones refreshed) and activities it no longer has are
 * deleted. The result goes to LauncherAppsCallback.onInsertFinished.
 */
public class InsertToDbTask extends AsyncTask<InsertToDbTask.InsertParams, Void, InsertToDbTask.InsertResult> {

    @Override
    protected InsertResult doInBackground(InsertParams... params) {
        InsertParams p = params[0];
        AppComponents core = p.core;
        InsertResult result = new InsertResult(p);
        try {
            ItemDatabase db = core.backgroundTasks.getItemDatabase();
            AppItemFactory factory = new AppItemFactory(core);
            List<AppRecord> toSave = new ArrayList<>();
            for (PackageUser packageUser : p.packages) {
                UserHandle user = core.packageTracker.getUserHandle(packageUser.getUserSerial());
                // A serial with no current user handle is skipped, and its stored records are left
                // untouched.
                if (user == null) {
                    continue;
                }
                Map<String, AppRecord> stored = new HashMap<>();
                for (AppRecord record : db.getForPackage(packageUser.getPackageName(), packageUser.getUserSerial())) {
                    // Keyed by class name alone, so two records with the same class name keep only
                    // the later one in the map.
                    stored.put(record.className, record);
                }
                // New activities are numbered after all loaded apps plus this package's stored
                // records. For example, 30 loaded apps and 2 stored records give the new ones 32,
                // 33, and so on.
                int order = p.appCount + stored.size();
                for (LauncherActivityInfo info : core.launcherApps.getActivityList(packageUser.getPackageName(), user)) {
                    // Removing each match leaves only vanished activities in the map, and those
                    // are deleted below.
                    AppRecord record = stored.remove(info.getComponentName().getClassName());
                    if (record == null) {
                        record = factory.createAppItem(info, order++);
                        // When the factory builds no record, the activity is left out: it is not
                        // counted, saved or reported.
                        if (record == null) {
                            continue;
                        }
                        result.inserted++;
                        // a new app can change which apps head their category
                        result.whitelistNeedsUpdate = true;
                    } else {
                        // A known record is updated in place and then saved together with the new
                        // ones.
                        AppReloader.refresh(core, factory, info, record);
                    }
                    toSave.add(record);
                    // Every current activity, new or refreshed, is listed as changed.
                    result.changed.add(new AppItem(core, record));
                }
                for (AppRecord gone : stored.values()) {
                    // Deletion happens right away, before the final save.
                    db.delete(gone.packageName, gone.className, gone.userSerial);
                    result.removed.add(new AppItem(core, gone));
                }
            }
            db.saveAll(toSave);
        } catch (Exception e) {
            // Any failure is reported, and the partly filled result is still delivered.
            ErrorReporter.report(e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(InsertResult result) {
        result.params.core.launcherApps.onInsertFinished(result);
    }

    public interface Callback {
        void onFinished();
    }

    public static class InsertParams {
        final AppComponents core;
        final List<PackageUser> packages;
        final Callback callback;
        // new apps are placed after the loaded ones
        final int appCount;

        /** The default callback records when the app table last changed. */
        public InsertParams(final AppComponents core, List<PackageUser> packages) {
            this(core, packages, new Callback() {
                @Override
                public void onFinished() {
                    core.startup.touchLastUpdated();
                }
            });
        }

        public InsertParams(AppComponents core, List<PackageUser> packages, Callback callback) {
            this.core = core;
            this.packages = packages;
            this.callback = callback;
            // Read when the params are built on the caller's thread, before the task runs, so apps
            // loaded later do not shift the numbering.
            this.appCount = core.appList.getApps().size();
        }
    }

    public static class InsertResult {
        final InsertParams params;
        public final Callback callback;
        /**
         * Counts only newly created records, not refreshed ones.
         */
        public int inserted;
        public final List<LaunchableItem> changed = new ArrayList<>();
        public final List<LaunchableItem> removed = new ArrayList<>();
        public boolean whitelistNeedsUpdate;

        InsertResult(InsertParams params) {
            this.params = params;
            this.callback = params.callback;
        }
    }
}
