/*
 * Rebuilds the stored shortcut and widget preview entries in the background, then records a
 * preference flag once the run finishes. doInBackground gathers shortcut-creating activities and
 * widget providers from the launcher's legacy shortcut controller and turns each into an entity.
 * It then replaces the stored rows and returns the params wrapped in a result. onPostExecute runs
 * on the main thread and passes the result to onPreviewsLoaded, which sets the flag that
 * ShortcutsController checks before starting this task.
 */
package dralalio.launcher.legacy_shortcuts;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import dralalio.launcher.core.AppComponents;
import timber.log.Timber;
import unnamed.EntityFactory;
import unnamed.ErrorReporter;
import unnamed.ShortcutConfig;
import unnamed.ShortcutEntity;
import unnamed.ShortcutStore;

public class PreviewInitTask extends AsyncTask<
        PreviewInitTask.PreviewInitParams,
        Void,
        PreviewInitTask.PreviewInitResult> {

    @Override
    protected PreviewInitResult doInBackground(PreviewInitParams... array) {
        Timber.d("doInBackground");
        // Only the first params object is used, so execute must be given at least one.
        PreviewInitParams params = array[0];
        AppComponents launcher = params.launcher;
        ShortcutStore shortcutStore = launcher.backgroundTasks.shortcutStore();
        List<ShortcutConfig> shortcuts = launcher.legacyShortcuts.getShortcutActivities();
        List<AppWidgetProviderInfo> widgets = launcher.legacyShortcuts.getWidgetProviders();
        // Sized for the largest possible result; shortcut entities that come back null are
        // skipped, so the final list may be shorter.
        List<ShortcutEntity> shortcutEntityList = new ArrayList<>(shortcuts.size() + widgets.size());
        PackageManager manager = launcher.context.getPackageManager();
        for (ShortcutConfig info : shortcuts) {
            // Checked once per item so a cancelled task stops early. Returning null skips the
            // store write, and for a cancelled task AsyncTask calls onCancelled instead of
            // onPostExecute, so the flag stays unset.
            if (isCancelled())
                return null;
            ShortcutEntity shortcutEntity = EntityFactory.fromShortcutConfig(launcher, info);
            if (shortcutEntity != null)
                shortcutEntityList.add(shortcutEntity);
        }
        for (AppWidgetProviderInfo widget : widgets) {
            if (isCancelled())
                return null;
            // Widget entities are added without the null check applied to shortcut entities.
            shortcutEntityList.add(EntityFactory.fromWidgetProvider(launcher, manager, widget));
        }
        Timber.d("shortcutEntityList: %s", shortcutEntityList);
        try {
            // The delete and the insert share one try, so if the delete throws nothing is
            // inserted. Either failure is only reported, and the result is still returned.
            shortcutStore.deleteTypes(3, 2);
            shortcutStore.insertAll(shortcutEntityList);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        return new PreviewInitResult(params);
    }

    @Override
    protected void onPostExecute(PreviewInitResult result) {
        onPreviewsLoaded(result);
    }

    protected void onPreviewsLoaded(PreviewInitResult result) {
        super.onPostExecute(result);
        Context context = result.params.launcher.context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit()
                .putBoolean("dralalio.launcher.key.PREVIEWS_INITIALIZED_V3", true)
                .apply();
    }

    public static class PreviewInitParams {
        AppComponents launcher;

        public PreviewInitParams(AppComponents launcher) {
            this.launcher = launcher;
        }
    }

    public static class PreviewInitResult {
        PreviewInitParams params;

        public PreviewInitResult(PreviewInitParams params) {
            this.params = params;
        }
    }
}
