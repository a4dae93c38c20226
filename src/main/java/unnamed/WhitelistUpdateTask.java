package unnamed;

import android.os.AsyncTask;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.ComponentUserKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorts the stored apps into whitelist, greylist and the rest again (AppItemFactory's groups),
 * since installs change which apps answer a category. Changed records are saved and the loaded
 * apps take the new groups.
 */
public class WhitelistUpdateTask extends AsyncTask<WhitelistUpdateTask.WhitelistUpdateParams, Void, LoadResult> {

    @Override
    protected LoadResult doInBackground(WhitelistUpdateParams... params) {
        AppComponents core = params[0].core;
        List<AppItem> apps = params[0].apps;
        LoadResult result = new LoadResult(apps.size());
        try {
            ItemDatabase db = core.backgroundTasks.getItemDatabase();
            AppItemFactory factory = new AppItemFactory(core);
            List<AppRecord> changed = new ArrayList<>();
            for (AppItem app : apps) {
                ComponentUserKey key = app.getComponentKey();
                AppRecord record = db.find(key.getPackageName(), key.getClassName(), app.record.userSerial);
                if (record != null && factory.updateGroup(record)) {
                    changed.add(record);
                    result.add(new LoadResult.Entry(app, record));
                }
            }
            db.saveAll(changed);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return new LoadResult(0);
        }
        return result;
    }

    @Override
    protected void onPostExecute(LoadResult result) {
        result.apply();
    }

    public static class WhitelistUpdateParams {
        final AppComponents core;
        // taken on the main thread, where the model lives
        final List<AppItem> apps;

        public WhitelistUpdateParams(AppComponents core) {
            this.core = core;
            this.apps = core.appList.getApps();
        }
    }
}
