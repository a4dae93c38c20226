/*
 * Drives the launcher under Robolectric to check the long-press details popup, renaming an app
 * from it, and the shortcut list in an app's notification popup. Setup installs two apps, gives
 * Bravo two dynamic shortcuts and finishes onboarding with Bravo as a favourite, so each test
 * starts from a home list that shows Bravo. The helpers build on each other: openDetails
 * long-presses a home row and builds DetailsActivity from the intent home started, and rename goes
 * one step further to RenameAppActivity. Both helpers read the shared home field, which the rename
 * test points at a rebuilt home partway through.
 */
package dralalio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.net.Uri;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.details.DetailsActivity;
import dralalio.launcher.notification.NotificationListener;
import dralalio.launcher.ui.HomeActivity;
import dralalio.launcher.ui.RenameAppActivity;

/** The details popup from a long press, renaming through it, and an app's shortcuts in its popup. */
public class DetailsTest extends LauncherTest {

    /**
     * Bravo's package is used as the shortcuts' package, as their intents' target and as the
     * posting package of the test notification, so all of them belong to the same app.
     */
    private static final String BRAVO = "com.example.bravo";
    /**
     * Reassigned inside a test once home is rebuilt, because openDetails and rename always
     * long-press rows of this activity.
     */
    private Activity home;

    @Before
    public void homeWithBravo() {
        TestDevice.addApp("Alpha", "com.example.alpha");
        ComponentName bravo = TestDevice.addApp("Bravo", BRAVO);
        LauncherApps apps = RuntimeEnvironment.getApplication().getSystemService(LauncherApps.class);
        // LauncherApps answers shortcut queries only for a caller that holds the shortcut host
        // permission, so without this the popup would list no shortcuts.
        shadowOf(apps).setHasShortcutHostPermission(true);
        // Ranks 0 and 1 fix the order the popup test expects: "New chat" above "Call Ann".
        addShortcut(apps, bravo, "new_chat", "New chat", 0);
        addShortcut(apps, bravo, "call_ann", "Call Ann", 1);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Makes Bravo a favourite so that openDetails finds a home row showing its label.
        TestDevice.finishOnboarding(home, "Bravo");
    }

    private static void addShortcut(LauncherApps apps, ComponentName activity, String id, String label, int rank) {
        ShortcutInfo info = new ShortcutInfo.Builder(RuntimeEnvironment.getApplication(), id)
                .setActivity(activity).setShortLabel(label).setRank(rank)
                .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("bravo://" + id)).setPackage(BRAVO)).build();
        // ShortcutInfo.Builder takes its package from the context it is given, which is this test
        // application, so the package is overwritten to make the shortcut Bravo's.
        ReflectionHelpers.setField(info, "mPackageName", BRAVO);
        shadowOf(apps).addDynamicShortcut(info);
    }

    private static List<String> homeList(Activity home) {
        return TestDevice.texts(home.findViewById(R.id.recycler_view));
    }

    /** The first row of the list that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Only rows laid out as children are searched, and the first match wins, so the label must
        // be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestDevice.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The message lists every text the list shows, so a failure names what was there instead.
        throw new AssertionError("No row shows " + text + ": " + TestDevice.texts(list));
    }

    /** Long-presses the row that shows the label; the popup HomeActivity starts for event 2. */
    private DetailsActivity openDetails(String label) {
        assertTrue(row(home.findViewById(R.id.recycler_view), label).performLongClick());
        TestDevice.settle();
        // getNextStartedActivity removes the intent from the queue, so each intent can be read
        // only once.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started intent so the popup gets whatever extras home put in it for the
        // pressed app.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, started).setup().get();
        TestDevice.settle();
        return details;
    }

    /** Opens the rename screen from the details popup's "Rename" row. */
    private RenameAppActivity rename(String label) {
        DetailsActivity details = openDetails(label);
        TestDevice.clickRow(details, home.getString(R.string.app_options_rename));
        // The rename screen's intent is the next one started after the "Rename" row is tapped.
        Intent started = shadowOf(details).getNextStartedActivity();
        RenameAppActivity rename = Robolectric.buildActivity(RenameAppActivity.class, started).setup().get();
        TestDevice.settle();
        return rename;
    }

    @Test
    public void detailsShowTheAppAndRenameReachesEveryList() {
        DetailsActivity details = openDetails("Bravo");
        List<String> shown = TestDevice.texts(details.findViewById(R.id.root_view));
        // The assertion message prints the whole popup text list if the label or either option row
        // is missing.
        assertTrue(shown.toString(), shown.contains("Bravo")
                && shown.contains(home.getString(R.string.app_options_rename))
                && shown.contains(home.getString(R.string.app_options_edit_icon)));
        // The info button must open the system's app details page for Bravo, so the expected
        // string reads "android.settings.APPLICATION_DETAILS_SETTINGS package:com.example.bravo".
        details.findViewById(R.id.info_button).performClick();
        TestDevice.settle();
        Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + BRAVO,
                info.getAction() + " " + info.getData());
        // A tap on the popup's root view, not on any row, must close the popup.
        details.findViewById(R.id.root_view).performClick();
        TestDevice.settle();
        assertTrue(details.isFinishing());

        RenameAppActivity rename = rename("Bravo");
        ((EditText) rename.findViewById(R.id.edit_text)).setText("My B");
        // The positive button saves "My B"; the checks that follow look at the home list, at
        // section 1, and at the search in section 5.
        rename.findViewById(R.id.button_positive).performClick();
        TestDevice.settle();
        assertTrue(homeList(home).toString(), homeList(home).contains("My B"));
        LauncherApplication.getComponents(home.getApplication()).navigator.showSection(1);
        TestDevice.settle();
        assertTrue(homeList(home).toString(), homeList(home).contains("My B"));
        // The old label must be gone from section 1, so the new label replaces it rather than
        // being added next to it.
        assertFalse(homeList(home).contains("Bravo"));
        LauncherApplication.getComponents(home.getApplication()).navigator.showSection(5);
        ((SearchView) home.findViewById(R.id.toolbar_search_view)).setQuery("my", false);
        TestDevice.settle();
        assertTrue(homeList(home).toString(), homeList(home).contains("My B"));

        // A freshly built HomeActivity must show the new label, which shows the rename outlived
        // the first activity.
        Activity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestDevice.settle();
        assertTrue(homeList(again).toString(), homeList(again).contains("My B"));

        // rename long-presses a row of home, so home must be the new instance before looking up
        // "My B".
        home = again;
        rename = rename("My B");
        // Restore and then save must bring back the app's own label, "Bravo".
        rename.findViewById(R.id.restore_button).performClick();
        rename.findViewById(R.id.button_positive).performClick();
        TestDevice.settle();
        assertTrue(homeList(home).toString(), homeList(home).contains("Bravo"));
    }

    @Test
    public void appPopupListsItsShortcutsAndTapStartsOne() {
        // The listener is created and connected before anything is posted, as the system would do.
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        listener.onListenerConnected();
        // A chat notification posted by Bravo; its key, built from these fields, is what the
        // ranking below must match.
        StatusBarNotification sbn = new StatusBarNotification(BRAVO, BRAVO, 7, null, 10123, 0,
                new Notification.Builder(home, "chat").setSmallIcon(android.R.drawable.ic_dialog_info)
                        .setContentTitle("Ann").setContentText("Hi").build(),
                Process.myUserHandle(), null, System.currentTimeMillis());
        // ranked as the system does: default importance, badge allowed
        NotificationListenerService.Ranking ranking = new NotificationListenerService.Ranking();
        // The ranking is paired with the notification only through this key, so it must equal
        // sbn.getKey().
        ReflectionHelpers.setField(ranking, "mKey", sbn.getKey());
        ReflectionHelpers.setField(ranking, "mImportance", NotificationManager.IMPORTANCE_DEFAULT);
        ReflectionHelpers.setField(ranking, "mShowBadge", true);
        // Replaces the shadow's empty ranking map with one holding this single ranking, so
        // rankings read from the listener now include this notification.
        ReflectionHelpers.setField(shadowOf(listener), "emptyRankingMap", ReflectionHelpers.callConstructor(
                NotificationListenerService.RankingMap.class, ClassParameter.from(
                        NotificationListenerService.Ranking[].class, new NotificationListenerService.Ranking[]{ranking})));
        // The notification is both added to the active list and passed to onNotificationPosted, so
        // it is present however the launcher looks it up.
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
        TestDevice.settle();

        // The expand button on Bravo's row opens the popup that lists its notification and
        // shortcuts.
        row(home.findViewById(R.id.recycler_view), "Bravo").findViewById(R.id.expand_button).performClick();
        TestDevice.settle();
        View popup = home.findViewById(R.id.notification_root_view);
        List<String> shown = TestDevice.texts(popup);
        // Both shortcuts must be shown, and "New chat" (rank 0) must come before "Call Ann" (rank
        // 1).
        assertTrue(shown.toString(), shown.indexOf("New chat") >= 0 && shown.indexOf("New chat") < shown.indexOf("Call Ann"));

        row(popup.findViewById(R.id.recycler_view), "Call Ann").performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("bravo://call_ann"), started.getData());
    }
}
