package unnamed;

import android.content.ComponentName;
import android.content.pm.LauncherActivityInfo;
import android.os.AsyncTask;
import android.os.UserHandle;
import android.text.TextUtils;

import dralalio.launcher.core.AppComponents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Full reload: brings the stored app records in line with the launcher activities of every
 * profile (new apps are added, updated ones refreshed, gone ones deleted) and hands the loaded
 * items to the app model.
 */
public class AppReloader extends AsyncTask<AppReloader.Params, Void, AppReloader.Result> {

    public static void reload(AppComponents core) {
        reload(core, null);
    }

    /** onDone runs on the main thread once the model holds the loaded apps. */
    public static void reload(AppComponents core, Runnable onDone) {
        new AppReloader().execute(new Params(core, onDone));
    }

    @Override
    protected Result doInBackground(Params... params) {
        Params p = params[0];
        AppComponents core = p.core;
        List<AppItem> items = new ArrayList<>();
        try {
            ItemDatabase db = core.backgroundTasks.getItemDatabase();
            AppItemFactory factory = new AppItemFactory(core);

            Map<String, AppRecord> stored = new HashMap<>();
            for (AppRecord record : db.getAll()) {
                stored.put(keyOf(record.packageName, record.className, record.userSerial), record);
            }

            List<AppRecord> loaded = new ArrayList<>();
            List<AppRecord> toSave = new ArrayList<>();
            int order = stored.size();
            for (UserHandle user : core.packageTracker.getUsers()) {
                long serial = core.packageTracker.getSerial(user);
                for (LauncherActivityInfo info : core.launcherApps.getActivityList(null, user)) {
                    ComponentName cn = info.getComponentName();
                    AppRecord record = stored.remove(keyOf(cn.getPackageName(), cn.getClassName(), serial));
                    if (record == null) {
                        record = factory.createAppItem(info, order++);
                        if (record == null) {
                            continue;
                        }
                        toSave.add(record);
                    } else if (refresh(core, factory, info, record)) {
                        toSave.add(record);
                    }
                    loaded.add(record);
                }
            }
            for (AppRecord gone : stored.values()) {
                db.delete(gone.packageName, gone.className, gone.userSerial);
            }
            db.saveAll(toSave);

            for (AppRecord record : loaded) {
                items.add(new AppItem(core, record));
            }
        } catch (Exception e) {
            // a failed load leaves the model as it is
            ErrorReporter.report(e);
            items = null;
        }
        return new Result(p, items);
    }

    /**
     * The label is read again every time (it can change without a new version); a new app version
     * also gets its icon built again. Returns true when the record changed.
     */
    static boolean refresh(AppComponents core, AppItemFactory factory, LauncherActivityInfo info, AppRecord record) {
        CharSequence label = record.label;
        factory.refreshLabel(info, record);
        int versionCode = AppItemFactory.getVersionCode(core.context.getPackageManager(), record.packageName);
        if (versionCode == record.versionCode && record.icon != null) {
            return !TextUtils.equals(label, record.label);
        }
        record.versionCode = versionCode;
        factory.refreshEntry(info, record);
        return true;
    }

    static String keyOf(String packageName, String className, long userSerial) {
        return packageName + "/" + className + "#" + userSerial;
    }

    @Override
    protected void onPostExecute(Result result) {
        AppComponents core = result.params.core;
        if (result.items != null) {
            core.appList.setApps(result.items);
        }
        if (result.params.onDone != null) {
            result.params.onDone.run();
        }
    }

    public static class Params {
        final AppComponents core;
        final Runnable onDone;

        public Params(AppComponents core, Runnable onDone) {
            this.core = core;
            this.onDone = onDone;
        }
    }

    static class Result {
        final Params params;
        final List<AppItem> items;

        Result(Params params, List<AppItem> items) {
            this.params = params;
            this.items = items;
        }
    }
}
