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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.ui.HomeActivity;
import dralalio.launcher.util.ComponentUserKey;
import unnamed.WidgetEntity;

/** Shortcut-config activities and widget providers: the catalogue, a created shortcut, a picked widget. */
@RunWith(RobolectricTestRunner.class)
public class LegacyShortcutsTest {

    private final ComponentName config = new ComponentName("com.example.notes", "com.example.notes.NewNote");
    private final ComponentName provider = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
    private HomeActivity home;
    private AppComponents launcher;

    @Before
    public void firstStart() {
        Context context = RuntimeEnvironment.getApplication();
        TestDevice.addApp("Notes", config.getPackageName());
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = config.getPackageName();
        activity.name = config.getClassName();
        activity.nonLocalizedLabel = "New note";
        activity.exported = true;
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CREATE_SHORTCUT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(config, filter);

        TestDevice.addApp("Clock", provider.getPackageName());
        AppWidgetProviderInfo widget = new AppWidgetProviderInfo();
        widget.provider = provider;
        widget.providerInfo = new ActivityInfo();
        widget.providerInfo.packageName = provider.getPackageName();
        widget.providerInfo.name = provider.getClassName();
        widget.providerInfo.nonLocalizedLabel = "Clock";
        widget.providerInfo.applicationInfo = context.getApplicationInfo();
        shadowOf(AppWidgetManager.getInstance(context)).addInstalledProvider(widget);
        shadowOf(AppWidgetManager.getInstance(context)).addInstalledProvidersForProfile(Process.myUserHandle(), widget);

        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestDevice.settle();
        home.findViewById(R.id.button_positive).performClick();
        TestDevice.settle();
        launcher = LauncherApplication.getComponents(home.getApplication());
    }

    @Test
    public void catalogueHoldsTheConfigActivityAndTheWidgetProvider() {
        await(() -> launcher.prefs.getBoolean("dralalio.launcher.key.PREVIEWS_INITIALIZED_V3", false));
        assertEquals(List.of("Clock " + provider.flattenToString(), "New note " + config.flattenToString()),
                rows("SELECT label, packageName || '/' || className FROM legacy_shortcuts ORDER BY label"));
    }

    @Test
    public void shortcutResultIsStored() {
        // The picked config activity is started for request 5400 (event 19).
        launcher.legacyShortcuts.setPendingShortcut(new ComponentUserKey(config, Process.myUserHandle()));
        TestDevice.settle();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(5400, started.requestCode);
        assertEquals(config, started.intent.getComponent());

        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("notes://note/1"))
                .setComponent(new ComponentName(config.getPackageName(), "com.example.notes.MainActivity"));
        Intent result = new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, open)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Shopping list");
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, result);
        await(() -> !rows("SELECT label, intentUri FROM legacy_shortcuts WHERE type = 0").isEmpty());

        assertEquals(List.of("Shopping list " + open.toUri(Intent.URI_INTENT_SCHEME)),
                rows("SELECT label, intentUri FROM legacy_shortcuts WHERE type = 0"));
    }

    @Test
    public void pickedWidgetIsStoredWithItsId() {
        // The platform's picker binds the id and returns it for request 5399.
        shadowOf(AppWidgetManager.getInstance(home)).bindAppWidgetId(7, provider);
        shadowOf(home).callOnActivityResult(5399, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        await(() -> launcher.backgroundTasks.widgetStore().get(7) != null);

        WidgetEntity stored = launcher.backgroundTasks.widgetStore().get(7);
        assertEquals(7, stored.id);
        assertEquals(provider, new ComponentName(stored.packageName, stored.className));
    }

    /** Settles until the background store tasks are done, for at most ~10 s. */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            TestDevice.settle();
        }
    }

    private List<String> rows(String sql) {
        List<String> out = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(home.getDatabasePath("launcher_store.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0) + " " + c.getString(1));
            }
        } finally {
            db.close();
        }
        return out;
    }
}
