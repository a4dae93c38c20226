/*
 * Rebuilds the stored shortcut table from scratch on a background thread, then tells
 * ShortcutLoader on the main thread that app shortcuts are loaded. The table is emptied first and
 * then filled from either per-user LauncherApps queries or ShortcutParser, depending on a platform
 * flag. The rows are written back in a single insertAll call.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.UserHandle;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.imported.ShortcutInfoBase;
import dralalio.launcher.util.Platform;

import java.util.ArrayList;
import java.util.List;
import timber.log.Timber;

public class LoadItemsTask extends AsyncTask<LoadItemsTask.Params, Object, LoadItemsTask.Result> {

    @Override
    protected LoadItemsTask.Result doInBackground(LoadItemsTask.Params[] params) {
        return loadItems(params);
    }

    @Override
    protected void onPostExecute(LoadItemsTask.Result result) {
        deliverResult(result);
    }

    protected LoadItemsTask.Result loadItems(LoadItemsTask.Params... params) {
        Timber.i("doInBackground");
        LoadItemsTask.Params par = params[0];
        AppComponents launcher = par.launcher;
        ShortcutDao dao = launcher.backgroundTasks.getShortcutDao();
        // Everything is deleted before the new list is read, so if a later step throws, the table
        // stays empty.
        dao.deleteAll();

        List<ShortcutDetails> shortcuts;
        if (Platform.PER_USER_SHORTCUTS) {
            shortcuts = new ArrayList<>();
            for (UserHandle user : launcher.packageTracker.getProfiles()) {
                shortcuts.addAll(launcher.launcherApps.getShortcutsForUser(user));
            }
        } else {
            shortcuts = ShortcutParser.getLauncherActivityShortcuts(launcher);
        }

        List<ShortcutRow> rows = new ArrayList<>(shortcuts.size());
        for (ShortcutDetails details : shortcuts) {
            // Disabled entries are dropped before the cast, so only enabled details need to be
            // ShortcutInfoBase; any other type throws ClassCastException.
            if (details.isEnabled()) {
                ShortcutRow shortcut = ShortcutRowFactory.create(
                        (ShortcutInfoBase) details, launcher, 0);
                // The factory can return null, and such entries are left out.
                if (shortcut != null) {
                    rows.add(shortcut);
                }
            }
        }

        dao.insertAll(rows);

        // The result carries only the params, because the rows are already in the DAO.
        return new Result(par);
    }

    protected void deliverResult(Result result) {
        super.onPostExecute(result);
        result.params.launcher.shortcutLoader.onAppShortcutsLoaded(result);
    }

    public static class Params {
        protected final AppComponents launcher;

        public Params(AppComponents launcher) {
            this.launcher = launcher;
        }
    }

    public static class Result {
        public Params params;

        public Result(Params params) {
            this.params = params;
        }
    }
}
