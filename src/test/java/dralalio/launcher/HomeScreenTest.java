/*
 * Checks what the home screen shows and what its taps start: the clock and date row and their
 * formats, a redraw after a time change, the most-used card fed by launches from search, a
 * favourite's launch, the audio apps card that follows a headset plug, the notification access
 * card and the large FAB. Setup installs Alpha and Bravo, and home() builds HomeActivity, finishes
 * onboarding with the given favourites and empties the started-activity queue, so later reads of
 * that queue see only intents from the test's own taps. Tests that change preferences or system
 * settings do so before building home, except the time-change test, which changes them afterwards.
 */
package dralalio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import dralalio.launcher.ui.HomeActivity;

public class HomeScreenTest extends LauncherTest {

    /**
     * Read when the test instance is created and shared by every method of the test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ComponentName alpha;

    @Before
    public void installApps() {
        // Kept so the favourite tap can be checked against Alpha's exact launch component.
        alpha = TestDevice.addApp("Alpha", "com.example.alpha");
        TestDevice.addApp("Bravo", "com.example.bravo");
    }

    private Activity home(String... favourites) {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestDevice.finishOnboarding(home, favourites);
        // Clears any intents started during onboarding, which a test would otherwise read as its
        // own.
        shadowOf(app).clearNextStartedActivities();
        return home;
    }

    private static List<String> shown(Activity home) {
        return TestDevice.texts(home.findViewById(R.id.recycler_view));
    }

    @Test
    public void clockRowShowsTimeAndDateAndTheTimeOpensTheAlarms() {
        // The time is read before and after home is built, so a minute that turns over in between
        // still passes, for example 9:59 AM before and 10:00 AM after.
        String before = new SimpleDateFormat("h:mm a", Locale.US).format(new Date());
        Activity home = home("Alpha");
        String after = new SimpleDateFormat("h:mm a", Locale.US).format(new Date());
        String day = new SimpleDateFormat("EEEE", Locale.US).format(new Date());

        TextView time = home.findViewById(R.id.clock);
        TextView date = home.findViewById(R.id.date);
        String shownTime = time.getText().toString();
        assertTrue(shownTime, shownTime.equals(before) || shownTime.equals(after));
        // The date only has to contain the weekday name, such as "Monday".
        assertTrue(date.getText().toString(), date.getText().toString().contains(day));

        // Tapping the time must start the system's show-alarms action.
        time.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, started.getAction());
    }

    @Test
    public void clockFollowsTheDevice24HourSettingAndTheDateSetting() {
        // The device is set to 24-hour time and the launcher's date preference is turned off
        // before home is built.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("dralalio.launcher.key.SHOW_CALENDAR", false).apply();
        String before = new SimpleDateFormat("H:mm", Locale.US).format(new Date());
        Activity home = home("Alpha");
        String after = new SimpleDateFormat("H:mm", Locale.US).format(new Date());

        String shownTime = ((TextView) home.findViewById(R.id.clock)).getText().toString();
        // "H:mm" has no leading zero, so five past nine is "9:05".
        assertTrue(shownTime, shownTime.equals(before) || shownTime.equals(after));
        // With the date preference off the date view must be empty.
        assertEquals("", ((TextView) home.findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void aTimeChangeRightAfterTheFirstStartRedrawsTheClock() {
        Activity home = home("Alpha");
        // The 24-hour setting is changed after the first start and announced with a time-changed
        // broadcast; the clock must follow it.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        String before = new SimpleDateFormat("H:mm", Locale.US).format(new Date());
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        TestDevice.settle();
        String after = new SimpleDateFormat("H:mm", Locale.US).format(new Date());

        String shownTime = ((TextView) home.findViewById(R.id.clock)).getText().toString();
        assertTrue(shownTime, shownTime.equals(before) || shownTime.equals(after));
    }

    /**
     * Delta, Echo and Foxtrot are started from search, then a home press must show them in the
     * most-used card.
     */
    @Test
    @Config(qualifiers = "h640dp") // room for the whole most-used card below the clock row
    public void appsLaunchedFromSearchShowInTheMostUsedCardInTheSameSession() {
        TestDevice.addApp("Delta", "com.example.delta");
        TestDevice.addApp("Echo", "com.example.echo");
        TestDevice.addApp("Foxtrot", "com.example.foxtrot");
        // Turns the home search on before home is built; commit writes it at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("dralalio.launcher.key.HOME_SEARCH", true).commit();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        Activity home = controller.get();
        TestDevice.finishOnboarding(home, "Alpha");
        Intent homePress = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // The window is given focus first, so the home intents arrive at a focused home.
        controller.windowFocusChanged(true);
        // Home pressed at home opens the search; each app is found there and started
        controller.newIntent(homePress);
        TestDevice.settle();
        TextView query = home.findViewById(androidx.appcompat.R.id.search_src_text);
        // Foxtrot is started three times, Echo twice and Delta once, the reverse of their
        // alphabetical order, so the assertion can tell ordering by use from ordering by name.
        for (String label : Arrays.asList("Foxtrot", "Foxtrot", "Foxtrot", "Echo", "Echo", "Delta")) {
            query.setText(label);
            TestDevice.settle();
            TestDevice.clickRow(home, label);
        }
        // A second home press follows the launches, and the home list is read after it.
        controller.newIntent(homePress);
        TestDevice.settle();

        // most used first, not by name
        List<String> shown = shown(home);
        int first = shown.indexOf("Foxtrot");
        // The three apps must be next to each other starting at Foxtrot, in the order Foxtrot,
        // Echo, Delta.
        assertEquals(shown.toString(), Arrays.asList("Foxtrot", "Echo", "Delta"), shown.subList(first, first + 3));
    }

    @Test
    public void tappingAFavouriteStartsItsLaunchActivity() {
        Activity home = home("Alpha");
        TestDevice.clickRow(home, "Alpha");
        // The started intent must name Alpha's launch activity as its component.
        assertEquals(alpha, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void pluggingAHeadsetShowsTheAudioAppsCard() {
        // Player gets an activity that handles the app-music category, which marks it as an audio
        // app here.
        ComponentName player = TestDevice.addApp("Player", "com.example.player");
        IntentFilter music = new IntentFilter(Intent.ACTION_MAIN);
        music.addCategory(Intent.CATEGORY_APP_MUSIC);
        music.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, music);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("dralalio.launcher.key.HOME_SEARCH", true).commit();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        Activity home = controller.get();
        TestDevice.finishOnboarding(home, "Alpha");
        // Before any headset is plugged in, Player must not appear on home.
        assertFalse(shown(home).toString(), shown(home).contains("Player"));

        // A plug broadcast with state 1 must add Player and one gap row; state 0 later removes
        // both.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        TestDevice.settle();
        assertTrue(shown(home).toString(), shown(home).contains("Player"));
        assertEquals(1, gaps(home));
        // home built again keeps the gap
        TestDevice.searchAndBack(controller);
        assertTrue(shown(home).toString(), shown(home).contains("Player"));
        assertEquals(1, gaps(home));

        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        TestDevice.settle();
        assertFalse(shown(home).toString(), shown(home).contains("Player"));
        assertEquals(0, gaps(home));
    }

    /** The empty rows that part the audio card from the favourites. */
    private static int gaps(Activity home) {
        // Counts adapter items, not laid-out children, so rows scrolled out of view are counted
        // too.
        RecyclerView.Adapter<?> list = ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter();
        int gaps = 0;
        for (int i = 0; i < list.getItemCount(); i++) {
            // Each item of view type 7 is one gap row.
            gaps += list.getItemViewType(i) == 7 ? 1 : 0;
        }
        return gaps;
    }

    @Test
    public void notificationAccessCardLeadsToTheListenerSettings() {
        Activity home = home("Alpha");
        // The card does not open the settings itself; the change-settings button of its dialog
        // does.
        TestDevice.clickRow(home, home.getString(R.string.title_missing_notification_access));
        // the card asks first; its dialog's button opens the system's listener settings
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TestDevice.viewShowing(dialog, home.getString(R.string.title_change_settings)).performClick();
        TestDevice.settle();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void fabOpensGoogleSearchOrSaysNoAppTakesIt() {
        Activity home = home("Alpha");
        // With activity checks on, starting an intent that no activity resolves fails, and the
        // launcher must then show its activity_not_found toast.
        shadowOf(app).checkActivities(true);
        home.findViewById(R.id.large_fab).performClick();
        TestDevice.settle();
        assertEquals(app.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());

        // the Google app is installed: its search activity takes the FAB's intent
        String google = "com.google.android.googlequicksearchbox";
        // The Google app's search activity is registered with a main launcher filter, so the FAB's
        // intent now resolves to it.
        ComponentName search = new ComponentName(google, google + ".SearchActivity");
        TestDevice.addApp("Google", google);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(search);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(search, main);
        home.findViewById(R.id.large_fab).performClick();
        TestDevice.settle();
        // A second FAB tap must start exactly that search activity.
        assertEquals(search, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
