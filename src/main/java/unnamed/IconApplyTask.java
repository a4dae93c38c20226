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
        AppComponents core = p.core;
        ItemDatabase db = core.backgroundTasks.getItemDatabase();
        ComponentUserKey key = p.item.getComponentKey();
        AppItem2 record = db.find(key.getPackageName(), key.getClassName(), core.packageTracker.getSerial(key.getUserHandle()));
        LauncherActivityInfo info = core.launcherApps.getActivityInfo(key);
        if (record == null || info == null) {
            return new Result(p, null);
        }
        // The picker grid keeps showing its drawable: draw a copy.
        Drawable icon = p.icon;
        if (icon != null && icon.getConstantState() != null) {
            icon = icon.getConstantState().newDrawable().mutate();
        }
        if (!new AppItemFactory(core).setIcon(info, record, icon)) {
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
        if (result.result != null) {
            result.result.apply();
            result.params.core.navigator.reload();
        }
    }

    public static class Params {
        final AppComponents core;
        final AppItem item;
        final Drawable icon;

        public Params(AppComponents core, AppItem item, Drawable icon) {
            this.core = core;
            this.item = item;
            this.icon = icon;
        }
    }

    protected static class Result {
        final Params params;
        final LoadResult result;

        Result(Params params, LoadResult result) {
            this.params = params;
            this.result = result;
        }
    }
}
