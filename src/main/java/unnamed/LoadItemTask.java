/*
 * Relabels one app item in the background. The task finds the item's stored record by package,
 * class and user id, sets the new label through the item factory and saves the record. On the main
 * thread it then applies a load result holding that one entry, reloads the navigator and starts a
 * whitelist update. When the record or the activity info is missing, the result carries null and
 * the main-thread step does nothing. A failed save is reported, but the result is still returned
 * and applied.
 */
package unnamed;

import android.content.pm.LauncherActivityInfo;
import android.os.AsyncTask;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.ComponentUserKey;

public class LoadItemTask extends AsyncTask<LoadItemTask.LoadItemParams, Void, LoadItemTask.LoadItemResult> {

    @Override
    protected LoadItemResult doInBackground(LoadItemParams[] array) {
        return loadItem(array);
    }

    protected LoadItemResult loadItem(LoadItemParams[] array) {
        LoadItemParams params = array[0];

        AppComponents core = params.core;
        ItemDatabase db = core.backgroundTasks.getItemDatabase();

        AppItemFactory itemFactory = new AppItemFactory(core);

        AppItem source = params.item;
        ComponentUserKey componentKey = source.getComponentKey();
        // The user handle is turned into a numeric user id for the lookup, together with the
        // package and class names.
        AppRecord item = db.find(componentKey.getPackageName(), componentKey.getClassName(), core.packageTracker.getUserId(componentKey.getUserHandle()));
        if (item != null) {
            LauncherActivityInfo info = core.launcherApps.getActivityInfo(componentKey);

            // The label is changed only when both the stored record and the activity info exist.
            if (info != null) {
                itemFactory.setCustomLabel(info, item, params.label);

                LoadResult result = new LoadResult(1);
                result.add(new LoadResult.Entry(source, item));

                // A failed save does not stop the change: the in-memory record already holds the
                // new label and is still applied.
                try {
                    db.save(item);
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }

                return new LoadItemResult(params, result);
            }
        }

        return new LoadItemResult(params, null);
    }

    @Override
    protected void onPostExecute(LoadItemResult result) {
        onItemLoaded(result);
    }

    /**
     * Runs on the main thread. Results without an entry are ignored; otherwise the new entry is
     * applied before the navigator reloads and the whitelist update starts.
     */
    protected void onItemLoaded(LoadItemResult result) {
        super.onPostExecute(result);

        if (result.result != null) {
            result.result.apply();

            AppComponents core = result.params.core;
            core.navigator.reload();

            // A new task instance is made each time, since an AsyncTask can be executed only once.
            new WhitelistUpdateTask().execute(new WhitelistUpdateTask.WhitelistUpdateParams(core));
        }
    }

    public static class LoadItemParams {
        final AppComponents core;
        final AppItem item;
        final CharSequence label;

        public LoadItemParams(AppComponents core, AppItem source, CharSequence label) {
            this.core = core;
            this.item = source;
            this.label = label;
        }
    }

    protected static class LoadItemResult {
        final LoadItemParams params;
        final LoadResult result;

        public LoadItemResult(LoadItemParams p, LoadResult r) {
            params = p;
            result = r;
        }
    }
}
