/*
 * Runs on a background thread over every stored app record, finding each record's live launcher
 * activity through its user serial, refreshing the fields the mode bits select and saving all
 * touched records in one saveAll call. Back on the main thread each record is paired with the
 * loaded app of the same component and user, and the pairs are applied together before the system
 * state is saved.
 */
package unnamed;

import android.content.pm.LauncherActivityInfo;
import android.os.AsyncTask;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.ComponentUserKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Drops what the stored app records cached from the system and builds it again: mode bit 1 the
 * labels (locale changed), bit 2 the icons. Runs on the stored records, so it works before the
 * apps are loaded; loaded apps take the new values. The system state is saved afterwards.
 */
public class CacheReset extends AsyncTask<CacheReset.Params, Void, CacheReset.Result> {

    public static void reset(AppComponents core, int mode) {
        new CacheReset().execute(new Params(core, mode));
    }

    @Override
    protected Result doInBackground(Params... params) {
        Params p = params[0];
        AppComponents core = p.core;
        List<AppRecord> changed = new ArrayList<>();
        try {
            ItemDatabase db = core.backgroundTasks.getItemDatabase();
            AppItemFactory factory = new AppItemFactory(core);
            // Example: mode 3 refreshes label and icon, mode 2 only the icon; a record whose
            // activity no longer resolves is left as stored and not passed on.
            for (AppRecord record : db.getAll()) {
                ComponentUserKey key = new ComponentUserKey(record.packageName, record.className,
                        core.packageTracker.getUserHandle(record.userSerial));
                LauncherActivityInfo info = core.launcherApps.getActivityInfo(key);
                if (info == null) {
                    continue;
                }
                if ((p.mode & 1) != 0) {
                    factory.refreshLabel(info, record);
                }
                if ((p.mode & 2) != 0) {
                    factory.refreshEntry(info, record);
                }
                // Added whatever the mode, so with mode 0 each resolvable record is saved back
                // unchanged.
                changed.add(record);
            }
            db.saveAll(changed);
        } catch (Exception e) {
            // On failure the records gathered so far still go to the main thread and are applied
            // there, whether or not they were saved.
            ErrorReporter.report(e);
        }
        return new Result(p, changed);
    }

    @Override
    protected void onPostExecute(Result result) {
        AppComponents core = result.params.core;
        LoadResult loaded = new LoadResult(result.records.size());
        for (AppRecord record : result.records) {
            AppItem app = core.appList.find(new ComponentUserKey(record.packageName, record.className,
                    core.packageTracker.getUserHandle(record.userSerial)));
            // Records with no loaded app, as before the first load, are dropped here; the
            // refreshed values are already in the store.
            if (app != null) {
                loaded.add(new LoadResult.Entry(app, record));
            }
        }
        loaded.apply();
        core.startup.saveSystemState();
    }

    public static class Params {
        final AppComponents core;
        final int mode;

        public Params(AppComponents core, int mode) {
            this.core = core;
            this.mode = mode;
        }
    }

    static class Result {
        final Params params;
        final List<AppRecord> records;

        Result(Params params, List<AppRecord> records) {
            this.params = params;
            this.records = records;
        }
    }
}
