/*
 * Coordinates adding legacy shortcuts and app widgets to the home screen. init must run first,
 * since it creates the user manager, widget manager and widget host that later calls use. Picker
 * and configuration results arrive through onActivityResult, keyed by request code. A shortcut
 * flow stores a pending component, starts its create-shortcut activity and, on success, builds an
 * entity that ShortcutAddTask saves before onShortcutReady passes it to ShortcutAdder. Widget ids
 * go through WidgetAddTask in the same way, and initPreviewsIfNeeded starts PreviewInitTask while
 * its preference flag is unset.
 */
package dralalio.launcher.legacy_shortcuts;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.UserHandle;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.imported.LauncherAppWidgetHost;
import dralalio.launcher.ui.HomeActivity;
import dralalio.launcher.util.ComponentUserKey;
import dralalio.launcher.util.LauncherUtils;

import java.util.ArrayList;
import java.util.List;
import timber.log.Timber;

import unnamed.EntityFactory;
import unnamed.ErrorReporter;
import unnamed.ShortcutAdder;
import unnamed.ShortcutConfig;
import unnamed.ShortcutEntity;
import unnamed.WidgetEntity;

public class ShortcutsController implements ShortcutAddTask.Callback, WidgetAddTask.Callback {
    /**
     * Filled lazily by getWidgetProviders; null means the list has not been loaded yet.
     */
    private List<AppWidgetProviderInfo> cachedWidgetProviders = null;
    private AppComponents launcher;
    private UserManager userManager;
    private AppWidgetManager appWidgetManager;
    private LauncherAppWidgetHost widgetHost;
    /**
     * Set by setPendingShortcut and cleared by createShortcut after an attempt; createShortcut
     * shows an error instead of proceeding while it is null.
     */
    private ComponentUserKey pendingShortcut;

    public void init(AppComponents launcher) {
        this.launcher = launcher;
        Context context = launcher.context;
        userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        appWidgetManager = AppWidgetManager.getInstance(context);
        widgetHost = new LauncherAppWidgetHost(context, LauncherAppWidgetHost.APPWIDGET_HOST_ID);
    }

    /**
     * Starts and stops the widget host's updates with the launcher's receivers.
     */
    public void register() {
        widgetHost.startListening();
    }

    public void unregister() {
        widgetHost.stopListening();
    }

    public void initPreviewsIfNeeded() {
        Context context = launcher.context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The key matches the one PreviewInitTask.onPreviewsLoaded writes, so once a run
        // completes, later calls start nothing.
        if (!preferences.getBoolean("dralalio.launcher.key.PREVIEWS_INITIALIZED_V3", false)) {
            PreviewInitTask task = new PreviewInitTask();
            task.execute(new PreviewInitTask.PreviewInitParams(launcher));
        }
    }

    public List<AppWidgetProviderInfo> getWidgetProviders() {
        // The first loaded list is kept and returned on later calls. Nothing in this class resets
        // it, so providers installed afterwards do not appear through this method.
        if (cachedWidgetProviders == null)
            cachedWidgetProviders = loadWidgetProviders();
        return cachedWidgetProviders;
    }

    /**
     * Gets the activities that can create shortcuts.
     */
    public List<ShortcutConfig> getShortcutActivities() {
        List<ShortcutConfig> list = new ArrayList<>();
        PackageManager manager = launcher.context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        // Each resolved activity becomes one ShortcutConfig, in the order the package manager
        // returns them.
        List<ResolveInfo> activities = manager.queryIntentActivities(intent, 0);
        for (ResolveInfo info : activities) {
            list.add(new ShortcutConfig.FromActivity(info.activityInfo, manager));
        }
        return list;
    }

    private List<AppWidgetProviderInfo> loadWidgetProviders() {
        List<AppWidgetProviderInfo> list = new ArrayList<>();
        // Covers every profile of the current user, so providers from other profiles, such as a
        // work profile, are included.
        List<UserHandle> profiles = userManager.getUserProfiles();
        for (UserHandle profile : profiles) {
            list.addAll(appWidgetManager.getInstalledProvidersForProfile(profile));
        }
        return list;
    }

    /**
     * Callback from HomeActivity#onActivityResult.
     */
    public boolean onActivityResult(HomeActivity activity, int request, int result, Intent data) {
        // Returns true only when the request was handled here; a null data intent is never
        // consumed, even on a cancel.
        boolean consumed = false;
        if (data != null) {
            if (result == Activity.RESULT_OK) {
                // Codes 5398 and 5400 form a chain: the intent returned under 5398 is launched
                // with 5400, and its result then reaches createShortcut.
                switch (request) {
                    case 5397:
                        onShortcutIntent(data);
                        consumed = true;
                        break;
                    case 5398:
                        // The picked shortcut activity is started to return the shortcut.
                        try {
                            activity.startActivityForResult(data, 5400);
                        } catch (ActivityNotFoundException e) {
                            ErrorReporter.showActivityNotFound(activity);
                            ErrorReporter.report(e);
                        }
                        consumed = true;
                        break;
                    case 5399:
                        onWidgetPicked(data);
                        consumed = true;
                        break;
                    case 5400:
                        createShortcut(data);
                        consumed = true;
                        break;
                }
            } else if (result == Activity.RESULT_CANCELED) {
                // On cancel, a widget id carried in the result is deleted from the host so it does
                // not stay allocated; -1 marks an absent extra.
                int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                if (appWidgetId != -1)
                    widgetHost.deleteAppWidgetId(appWidgetId);
                consumed = true;
            }
        }
        return consumed;
    }

    public void onWidgetPicked(Intent data) {
        // getExtras is not null-checked, and a missing id reaches createWidget as -1.
        createWidget(data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    public void createWidget(int appWidgetId) {

        // Before startup is ready the widget is dropped without any message, unlike
        // createShortcut, which shows an error.
        if (!launcher.startup.getReady())
            return;

        Timber.d("createWidget");

        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
        WidgetEntity item = EntityFactory.newWidget(appWidgetId, info, launcher);

        WidgetAddTask task = new WidgetAddTask();
        WidgetAddTask.Params params = new WidgetAddTask.Params(this, launcher, item);
        task.execute(params);
    }

    public void createShortcut(Intent data) {

        // A missing pending component and an unready startup both show the same generic error and
        // leave pendingShortcut unchanged.
        if (pendingShortcut == null || !launcher.startup.getReady()) {
            ErrorReporter.showError(launcher.context);
            return;
        }

        // The user handle comes from the pending component, so the shortcut is tied to the profile
        // it was picked from.
        ShortcutEntity item = EntityFactory.newShortcut(data, launcher, 0, pendingShortcut.getUserHandle());
        if (item != null) {
            ShortcutAddTask task = new ShortcutAddTask();
            ShortcutAddTask.Params params = new ShortcutAddTask.Params(launcher, this, item);
            task.execute(params);
        } else {
            ErrorReporter.showError(launcher.context);
        }
        // Cleared after both a saved entity and a null one, so each pending component serves a
        // single result.
        pendingShortcut = null;
    }

    public void setPendingShortcut(ComponentUserKey shortcut) {
        pendingShortcut = shortcut;
        // The component is stored before the event is posted, so anything reacting to the event
        // already sees it.
        launcher.viewModel.eventBus.setIntValue(19);
    }

    /**
     * Starts an activity that will create a shortcut by returning with an intent.
     */
    public void startShortcutActivity(HomeActivity activity) {
        if (pendingShortcut == null)
            return;
        // When package checking is enabled, a component whose package the tracker reports as
        // unavailable gets an error instead of a launch.
        if (LauncherUtils.shouldVerifyPackages && !launcher.packageTracker.isAvailable(pendingShortcut.getPackageName())) {
            ErrorReporter.showError(activity);
        } else {
            try {
                // Uses the same request code, 5400, as the picker chain, so both paths end in
                // createShortcut.
                activity.startActivityForResult(new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(pendingShortcut.getComponentName()), 5400);
            } catch (ActivityNotFoundException e) {
                // A missing activity only shows a toast, while a SecurityException is also
                // reported.
                Toast.makeText(activity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            } catch (SecurityException e) {
                ErrorReporter.showError(activity);
                ErrorReporter.report(e);
            }
        }
    }

    @Override
    public void onWidgetReady(WidgetEntity item) {
    }

    @Override
    public void onShortcutReady(ShortcutEntity item) {
        // Only the construction is needed here; the created object is not kept.
        new ShortcutAdder(launcher, item);
    }

    public void onShortcutIntent(Intent intent) {
    }

    public void onShortcutCleared(ComponentUserKey shortcut) {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
