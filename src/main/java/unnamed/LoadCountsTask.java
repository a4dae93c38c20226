/*
 * Reads launch counts from the shortcut DAO on a background thread and gives them to
 * ShortcutLoader.setShortcutMap on the main thread, keyed by component and user.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.os.AsyncTask;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.ComponentUserKey;

import java.util.HashMap;
import timber.log.Timber;

public class LoadCountsTask extends AsyncTask<LoadCountsTask.Params, Object, LoadCountsTask.Result> {

    @Override
    protected Result doInBackground(Params[] params) {
        return loadCounts(params);
    }

    @Override
    protected void onPostExecute(Result result) {
        deliverResult(result);
    }

    protected Result loadCounts(Params... params) {
        Timber.i("doInBackground");
        Params p = params[0];
        ShortcutDao dao = p.launcher.backgroundTasks.getShortcutDao();
        PackageTracker packageTracker = p.launcher.packageTracker;
        Cursor cursor = null;
        try {
            cursor = dao.queryLaunchCounts();
        } catch (SQLiteCantOpenDatabaseException e) {
            // cursor stays null and an empty result is returned
        }
        // If the database cannot be opened or the query returns no cursor, the result is an empty
        // map, so the loader still receives a result.
        if (cursor == null) {
            return new Result(p, new HashMap<>());
        }
        int size = cursor.getCount();
        cursor.moveToFirst();
        HashMap<ComponentUserKey, Integer> counts = new HashMap<>(size);
        // For each row, the first two columns are read as strings for the key, the third as a user
        // serial that packageTracker turns into a UserHandle, and the fourth as the count. A later
        // row with an equal key replaces the earlier one.
        for (int i = 0; i < size; i++) {
            ComponentUserKey key = new
                            ComponentUserKey(cursor.getString(0),
                    cursor.getString(1),
                    packageTracker.getUserHandle(cursor.getLong(2)));
            counts.put(key, cursor.getInt(3));
            cursor.moveToNext();
        }
        cursor.close();
        return new Result(p, counts);
    }

    protected void deliverResult(Result result) {
        super.onPostExecute(result);
        result.params.launcher.shortcutLoader.setShortcutMap(result.counts);

    }

    public static class Params {

        AppComponents launcher;

        public Params(AppComponents launcher) {
            this.launcher = launcher;
        }
    }

    public static class Result {
        public Params params;
        /**
         * This field is private, but deliverResult can still read it because Java lets an outer
         * class reach a nested class's private members.
         */
        private HashMap<ComponentUserKey, Integer> counts;

        public Result(Params params, HashMap<ComponentUserKey, Integer> counts) {
            this.params = params;
            this.counts = counts;
        }
    }
}
