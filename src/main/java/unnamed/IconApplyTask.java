package unnamed;

import android.content.pm.LauncherActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.ComponentUserKey;

/**
 * On a background thread, it finds the app's stored record, builds its icon from the given
 * drawable (null restores the app's own icon) and saves it. On the main thread, it applies the
 * result and reloads the database.
 */
public class IconApplyTask extends AsyncTask<IconApplyTask.Params, Void, IconApplyTask.Result> {

    @Override
    protected Result doInBackground(Params... params) {
        Params p = params[0];
        AppComponents launcher = p.launcher;
        ItemDatabase db = launcher.backgroundTasks.getItemDatabase();
        ComponentUserKey key = p.item.getComponentKey();
        AppRecord record = db.find(key.getPackageName(), key.getClassName(), launcher.packageTracker.getSerial(key.getUserHandle()));
        LauncherActivityInfo info = launcher.launcherApps.getActivityInfo(key);
        if (record == null || info == null) {
            return new Result(p, null);
        }
        // The picker grid keeps showing its drawable: draw a copy.
        Drawable icon = p.icon;
        if (icon != null && icon.getConstantState() != null) {
            icon = icon.getConstantState().newDrawable().mutate();
        }
        if (!new AppItemFactory(launcher).setIcon(info, record, icon)) {
            return new Result(p, null);
        }
        LoadResult result = new LoadResult(1);
        result.add(new LoadResult.Entry(p.item, record));
        try {
            db.save(record);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        return new Result(p, result);
    }

    @Override
    protected void onPostExecute(Result result) {
        if (result.loadResult != null) {
            result.loadResult.apply();
            result.params.launcher.navigator.reload();
        }
    }

    public static class Params {
        final AppComponents launcher;
        final AppItem item;
        final Drawable icon;

        public Params(AppComponents launcher, AppItem item, Drawable icon) {
            this.launcher = launcher;
            this.item = item;
            this.icon = icon;
        }
    }

    protected static class Result {
        final Params params;
        final LoadResult loadResult;

        Result(Params params, LoadResult loadResult) {
            this.params = params;
            this.loadResult = loadResult;
        }
    }
}
