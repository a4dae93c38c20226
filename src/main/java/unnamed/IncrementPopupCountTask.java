/*
 * On a background thread, it raises the stored launch count by one and saves the record. On the
 * main thread, it applies the result, which holds at most one entry, to the loaded item.
 */
package unnamed;

import android.os.AsyncTask;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.ComponentUserKey;

/**
 * Counts one launch of an app in its stored record; the loaded app then takes the new count, so
 * the most-used list can reorder.
 */
public class IncrementPopupCountTask extends AsyncTask<IncrementPopupCountTask.Params, Void, LoadResult> {

    @Override
    protected LoadResult doInBackground(Params... params) {
        Params p = params[0];
        LoadResult result = new LoadResult(1);
        // Items other than apps get an empty result and touch no record.
        if (!(p.item instanceof AppItem)) {
            return result;
        }
        AppItem app = (AppItem) p.item;
        try {
            ItemDatabase db = p.core.backgroundTasks.getItemDatabase();
            ComponentUserKey key = app.getComponentKey();
            // The lookup uses the user serial kept in the item's own record rather than one
            // derived from a user handle.
            AppRecord record = db.find(key.getPackageName(), key.getClassName(), app.record.userSerial);
            if (record != null) {
                record.launchCount++;
                db.save(record);
                result.add(new LoadResult.Entry(app, record));
            }
        } catch (Exception e) {
            // A failure is reported and the result is returned as filled so far. Because add
            // follows save, a failed save leaves the result without an entry.
            ErrorReporter.report(e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(LoadResult result) {
        result.apply();
    }

    public static class Params {
        final AppComponents core;
        final LaunchableItem item;

        public Params(AppComponents core, LaunchableItem item) {
            this.core = core;
            this.item = item;
        }
    }
}
