/*
 * Finds, on a background thread, which packages have app shortcuts that differ between the stored
 * table and the live LauncherApps list, then hands them to ShortcutLoader. computeChangedPackages
 * diffs the two lists and also sets the shortcutLoader field. deliverResult runs afterwards on the
 * main thread and reads that field, so it depends on the background pass having run first.
 */
package unnamed;

import android.os.AsyncTask;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.PackageUser;
import dralalio.launcher.util.UniqueArrayList;

import java.util.ArrayList;
import java.util.List;
import timber.log.Timber;

public class ChangedNscTask extends AsyncTask<ChangedNscTask.Params, Object, ChangedNscTask.Result> {

    private ShortcutLoader shortcutLoader;

    @Override
    protected Result doInBackground(Params[] params) {
        return computeChangedPackages(params);
    }

    @Override
    protected void onPostExecute(Result result) {
        deliverResult(result);
    }

    protected Result computeChangedPackages(Params... params) {
        AppComponents launcher = params[0].launcher;
        ShortcutDao dao = launcher.backgroundTasks.getShortcutDao();
        UniqueArrayList<PackageUser> changedPackages = new UniqueArrayList<>();

        List<ShortcutDetails> changedItems = new ArrayList<>();
        List<ShortcutDetails> storedNSCs = new ArrayList<>(dao.getAll());
        List<ShortcutDetails> realItems = launcher.launcherApps.getAllShortcuts();

        shortcutLoader = launcher.shortcutLoader;

        // Stored and live shortcuts match on id, package and user. A match with another timestamp
        // counts as updated, and a stored shortcut with no match counts as removed. Matched live
        // entries are taken out of realItems, so whatever is left afterwards is new. Example:
        // stored a and b against live a (newer) and c gives a, b and c as changed.
        for (ShortcutDetails stored : storedNSCs) {
            Timber.i("user: %s", stored.getUserId());
            int realItemIndex = -1;
            int index = 0;
            for (ShortcutDetails check : realItems) {
                if (stored.getId().equals(check.getId())
                        && stored.getPackageName().equals(check.getPackageName())
                        && stored.getUserId() == check.getUserId()) {
                    realItemIndex = index;
                    if (stored.getLastChangedTime() != check.getLastChangedTime()) {
                        Timber.i("updated: %s", check);
                        changedItems.add(check);
                    }
                    break;
                }
                index++;
            }
            if (realItemIndex >= 0) {
                // Removing from realItems requires getAllShortcuts to return a mutable list.
                realItems.remove(realItemIndex);
            } else {
                Timber.i("removed: %s", stored);
                changedItems.add(stored);
            }
        }

        if (!realItems.isEmpty()) {
            Timber.i("added: %s", realItems);
            changedItems.addAll(realItems);
        }

        for (ShortcutDetails details : changedItems) {
            // Only package and user are kept, so several changed shortcuts of one app reduce to a
            // single PackageUser entry.
            changedPackages.add(new PackageUser(details.getPackageName(), details.getUserId()));
        }

        Timber.i("packagesWithChangedNSCs: %s", changedPackages);
        return new Result(changedPackages);
    }

    protected void deliverResult(Result result) {
        super.onPostExecute(result);

        shortcutLoader.onShortcutsChanged(result.packages);
    }

    public static class Params {
        protected final AppComponents launcher;

        public Params(AppComponents launcher) {
            this.launcher = launcher;
        }
    }

    public static class Result {
        public final UniqueArrayList<PackageUser> packages;

        public Result(UniqueArrayList<PackageUser> packages) {
            this.packages = packages;
        }
    }
}
