/*
 * Covers one full flow in a single test. It registers an activity that answers
 * ACTION_CREATE_SHORTCUT and an app widget provider with the emulated package and widget managers,
 * then starts home. It waits until the launcher's catalogue rows appear in the legacy_shortcuts
 * table, returns a created shortcut, then a picked widget, and checks what each one stores. await
 * drives the main looper until a condition holds. rows reads the launcher's SQLite file directly,
 * so the checks see what was committed rather than what is held in memory.
 */
package dralalio.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Process;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.ui.HomeActivity;
import dralalio.launcher.util.ComponentUserKey;
import unnamed.WidgetEntity;

/** Shortcut-config activities and widget providers: the catalogue, a created shortcut, a picked widget. */
public class LegacyShortcutsTest extends LauncherTest {

    @Test
    public void catalogueThenCreatedShortcutAndPickedWidgetAreStored() {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName config = new ComponentName("com.example.notes", "com.example.notes.NewNote");
        TestDevice.addApp("Notes", config.getPackageName());
        // nonLocalizedLabel gives the catalogue the label "New note" without any resources;
        // exported lets other apps start the activity.
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = config.getPackageName();
        activity.name = config.getClassName();
        activity.nonLocalizedLabel = "New note";
        activity.exported = true;
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activity);
        // The filter carries CATEGORY_DEFAULT as well, so the activity also answers an
        // ACTION_CREATE_SHORTCUT query that asks for default-category matches only.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CREATE_SHORTCUT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(config, filter);

        ComponentName provider = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
        TestDevice.addApp("Clock", provider.getPackageName());
        AppWidgetProviderInfo widget = new AppWidgetProviderInfo();
        widget.provider = provider;
        widget.providerInfo = new ActivityInfo();
        widget.providerInfo.packageName = provider.getPackageName();
        widget.providerInfo.name = provider.getClassName();
        widget.providerInfo.nonLocalizedLabel = "Clock";
        widget.providerInfo.applicationInfo = context.getApplicationInfo();
        // The provider is registered both as installed and under the current user's profile, so a
        // lookup by either route finds it.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        widgets.addInstalledProvider(widget);
        widgets.addInstalledProvidersForProfile(Process.myUserHandle(), widget);

        // First start: the catalogue is built once the apps are loaded.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestDevice.settle();
        // Accepts the first-start screen so the launcher goes on to load the apps.
        home.findViewById(R.id.button_positive).performClick();
        AppComponents launcher = LauncherApplication.getComponents(home.getApplication());
        await(() -> launcher.prefs.getBoolean("dralalio.launcher.key.PREVIEWS_INITIALIZED_V3", false));
        // Rows come back ordered by label, so Clock comes before New note. Each row reads "label
        // package/class", which is the same form as flattenToString, for example "Clock
        // com.example.clock/com.example.clock.ClockWidget".
        assertEquals(List.of("Clock " + provider.flattenToString(), "New note " + config.flattenToString()),
                rows("SELECT label, packageName || '/' || className FROM legacy_shortcuts ORDER BY label"));

        // The picked config activity is started for request 5400 (event 19); its result is stored.
        launcher.legacyShortcuts.setPendingShortcut(new ComponentUserKey(config, Process.myUserHandle()));
        TestDevice.settle();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(5400, started.requestCode);
        assertEquals(config, started.intent.getComponent());
        // The shortcut the config activity hands back opens another activity of the same app with
        // a data URI.
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("notes://note/1"))
                .setComponent(new ComponentName(config.getPackageName(), "com.example.notes.MainActivity"));
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, open).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Shopping list"));
        String created = "SELECT label, intentUri FROM legacy_shortcuts WHERE type = 0";
        await(() -> !rows(created).isEmpty());
        // The stored intentUri must equal the intent: URI form of the returned intent, and the
        // stored label comes from EXTRA_SHORTCUT_NAME rather than from the activity's label.
        assertEquals(List.of("Shopping list " + open.toUri(Intent.URI_INTENT_SCHEME)), rows(created));

        // The platform's picker binds widget 7 and returns it for request 5399 (nothing here starts it).
        widgets.bindAppWidgetId(7, provider);
        shadowOf(home).callOnActivityResult(5399, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        // The widget row is written on a background task, so the test polls the store rather than
        // reading it once.
        await(() -> launcher.backgroundTasks.widgetStore().get(7) != null);
        WidgetEntity stored = launcher.backgroundTasks.widgetStore().get(7);
        assertEquals(provider, new ComponentName(stored.packageName, stored.className));
    }

    /** Settles until the background store tasks are done, for at most 40 rounds. */
    private static void await(BooleanSupplier done) {
        // At most 40 settles. If the condition is still false after that, the method returns
        // anyway and the assertion that follows fails.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            TestDevice.settle();
        }
    }

    /** The first two columns of each row the query finds in the app's store. */
    private static List<String> rows(String sql) {
        List<String> out = new ArrayList<>();
        Context context = RuntimeEnvironment.getApplication();
        // Opens the database file by path, read-only, on each call, so each read sees what the app
        // has written so far.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("launcher_store.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                // The first two columns are joined by one space; a null column shows as "null".
                out.add(c.getString(0) + " " + c.getString(1));
            }
        } finally {
            db.close();
        }
        return out;
    }
}
