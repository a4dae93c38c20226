/*
 * Looks up the stored shortcuts of one app item on a background thread and hands them to the reply
 * controller on the main thread. The item's component key supplies the package, class and user,
 * and the user is turned into a serial number for the DAO query. Each returned row becomes a
 * ShortcutItem.
 */
package unnamed;

import android.os.AsyncTask;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.ComponentUserKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import timber.log.Timber;

public class LoadPopupItemsTask extends AsyncTask<LoadPopupItemsTask.Params, Object,
        LoadPopupItemsTask.Result> {

    @Override
    protected Result doInBackground(Params[] params) {
        return loadPopupItems(params);
    }

    @Override
    protected void onPostExecute(Result result) {
        deliverResult(result);
    }

    protected Result loadPopupItems(Params... params) {
        Timber.i("doInBackground");
        Params p = params[0];
        AppComponents launcher = p.launcher;
        ShortcutDao dao = launcher.backgroundTasks.getShortcutDao();

        ComponentUserKey key = p.item.getComponentKey();
        List<ShortcutRow> shortcuts = dao.getShortcuts(
                key.getPackageName(),
                key.getClassName(),
                launcher.packageTracker.getSerialNumber(key.getUserHandle()),
                16);

        List<ShortcutItem> launchableItems = new ArrayList<>(shortcuts.size());
        for (ShortcutRow shortcut : shortcuts) {
            launchableItems.add(new ShortcutItem(launcher, shortcut));
        }

        // extraItems is always an immutable empty list, so a consumer that adds to it gets
        // UnsupportedOperationException.
        List<PopupEntry> iconPackItems = Collections.emptyList();

        return new Result(
                p,
                launchableItems,
                iconPackItems
        );
    }

    protected void deliverResult(Result result) {
        super.onPostExecute(result);
        // The result carries the original params, including the AppItem the shortcuts were loaded
        // for.
        result.params.launcher.replyController.onReplyResult(result);
    }

    public static class Params {
        AppComponents launcher;
        /**
         * Must not be null, because loadPopupItems calls getComponentKey on it without a check.
         */
        public AppItem item;

        public Params(AppComponents launcher, AppItem item) {
            this.launcher = launcher;
            this.item = item;
        }
    }

    public static class Result {
        public Params params;
        public List<ShortcutItem> items;
        public List<PopupEntry> extraItems;

        public Result(Params params, List<ShortcutItem> items, List<PopupEntry> extraItems) {
            this.params = params;
            this.items = items;
            this.extraItems = extraItems;
        }
    }
}
