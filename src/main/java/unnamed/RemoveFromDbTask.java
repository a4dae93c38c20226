/*
 * Deletes the stored app records of removed packages in the background and passes the removed apps
 * to the launcher apps callback on the main thread. Records are read into the result before their
 * rows are deleted, so the callback still receives items for apps that are no longer in the store.
 */
package unnamed;

import android.os.AsyncTask;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.PackageUser;

import java.util.ArrayList;
import java.util.List;

/**
 * A package was removed: its app records are deleted. The result lists the removed apps and goes
 * to LauncherAppsCallback.onRemoveFinished.
 */
public class RemoveFromDbTask extends AsyncTask<RemoveFromDbTask.RemoveParams, Void, RemoveFromDbTask.RemoveResult> {

    @Override
    protected RemoveResult doInBackground(RemoveParams... params) {
        RemoveParams p = params[0];
        AppComponents core = p.core;
        RemoveResult result = new RemoveResult(p);
        try {
            ItemDatabase db = core.backgroundTasks.getItemDatabase();
            for (PackageUser packageUser : p.packages) {
                // This read has to come before the delete below, or there would be nothing left to
                // report.
                for (AppRecord record : db.getForPackage(packageUser.getPackageName(), packageUser.getUserSerial())) {
                    result.items.add(new AppItem(core, record));
                }
                db.deletePackage(packageUser.getPackageName(), packageUser.getUserSerial());
            }
        } catch (Exception e) {
            // A failure stops the loop but still returns the result, holding the apps collected up
            // to that point.
            ErrorReporter.report(e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(RemoveResult result) {
        result.params.core.launcherApps.onRemoveFinished(result);
    }

    public static class RemoveParams {
        final AppComponents core;
        final List<PackageUser> packages;

        public RemoveParams(AppComponents core, List<PackageUser> packages) {
            this.core = core;
            this.packages = packages;
        }
    }

    public static class RemoveResult {
        /**
         * Kept so onPostExecute can reach the components from the result alone.
         */
        final RemoveParams params;
        public final List<LaunchableItem> items = new ArrayList<>();

        RemoveResult(RemoveParams params) {
            this.params = params;
        }
    }
}
