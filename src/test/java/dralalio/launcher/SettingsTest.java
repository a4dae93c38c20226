/*
 * Drives the launcher's settings screens from a home activity that has finished onboarding with
 * "Alpha" as its only favourite. The static helpers open settings from the intent home issues,
 * find rows by the text they show, click through sub-screens and answer dialogs; WeatherTest
 * reuses them. Each test then checks a stored preference, a summary, home's views or the intent
 * that settings started. After each step, TestDevice.settle lets queued and background work finish
 * so that the assertions see the result.
 */
package dralalio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import dralalio.launcher.settings.ModernPreferencesActivity;
import dralalio.launcher.ui.HomeActivity;
import dralalio.launcher.ui.WebViewActivity;

public class SettingsTest extends LauncherTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void startHome() {
        TestDevice.addApp("Alpha", "com.example.alpha");
        // setup() takes home through create, start and resume; the controller is kept so tests can
        // drive home's lifecycle and fetch a recreated instance.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        TestDevice.finishOnboarding(home, "Alpha");
        // Onboarding may start activities, so the record of started activities is emptied here;
        // later reads then see only what the test itself caused.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Opens settings as home does (event 1) and starts the activity it asked for. */
    static Activity openSettings(HomeActivity home) {
        home.openSettings();
        // Robolectric only records the intent, so settings is built from it by hand, which keeps
        // its extras.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ModernPreferencesActivity.class.getName(), intent.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(ModernPreferencesActivity.class, intent).setup().get();
        TestDevice.settle();
        return settings;
    }

    /** The row of the settings list that shows the given text, scrolled into view. */
    static View settingsRow(Activity settings, String text) {
        RecyclerView list = settings.findViewById(R.id.settings_recycler);
        // RecyclerView binds only the rows it lays out, so each position is scrolled to and the
        // looper idled before its holder is read; an unbound row gives null and is skipped.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            // The whole text must equal one shown text, and the first matching row wins, so a
            // sub-screen and a switch with the same title are told apart only by the screen
            // currently showing.
            if (row != null && TestDevice.texts(row.itemView).contains(text)) {
                return row.itemView;
            }
        }
        throw new AssertionError("No settings row shows " + text + ": " + TestDevice.texts(list));
    }

    /** Clicks the settings rows with the given texts in turn (sub-screens, collapsed groups, the row). */
    static void clickSettings(Activity settings, String... texts) {
        for (String text : texts) {
            settingsRow(settings, text).performClick();
            // A click may open a sub-screen or expand a group, so work is settled before the next
            // text is looked up.
            TestDevice.settle();
        }
    }

    /** Clicks the clickable view around the text view showing the given text, in the latest dialog. */
    static void clickInDialog(String text) {
        View found = TestDevice.viewShowing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull(text, found);
        // The match is a text view; its parents are walked up to the first clickable one, the
        // dialog's row, which must exist.
        while (!found.isClickable()) {
            found = (View) found.getParent();
        }
        found.performClick();
        TestDevice.settle();
    }

    @Test
    public void showClockOffRemovesTheClockRowFromHome() {
        TextView clock = home.findViewById(R.id.clock);
        assertFalse(clock.getText().toString().isEmpty());
        Activity settings = openSettings(home);
        // Show clock sits under Features, then Advanced; the click turns it off.
        clickSettings(settings, "Features", "Advanced", "Show clock");
        // Home is drawn anew (the activity is recreated): its clock shows no time.
        HomeActivity again = controller.get();
        assertNotSame(home, again);
        clock = again.findViewById(R.id.clock);
        assertEquals("", clock.getText().toString());
    }

    @Test
    public void textColourModeDialogSavesTheModeAndItsSummary() {
        Activity settings = openSettings(home);
        clickSettings(settings, "Look", "Advanced", "Text color on wallpaper");
        clickInDialog("Dark text");
        // The test ties "Dark text" to entry 2 of the values array, so reordering that array
        // changes what is expected; -1 tells a missing key apart.
        int dark = app.getResources().getIntArray(R.array.text_color_mode_value)[2];
        assertEquals(dark, PreferenceManager.getDefaultSharedPreferences(app)
                .getInt("dralalio.launcher.key.DARK_TEXT_MODE", -1));
        assertTrue(TestDevice.texts(settingsRow(settings, "Text color on wallpaper")).contains("Dark text"));
    }

    @Test
    public void logoStaysHiddenOnceTheBarIsCollapsed() {
        Activity settings = openSettings(home);
        ((AppBarLayout) settings.findViewById(R.id.settings_appbar)).setExpanded(false, false);
        TestDevice.settle();
        assertEquals(0f, settings.findViewById(R.id.settings_logo).getAlpha(), 0f);
    }

    @Test
    public void faqRowOpensTheFaqPage() {
        Activity settings = openSettings(home);
        clickSettings(settings, "Help and feedback", "Frequently asked questions");
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        Activity faq = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("Frequently asked questions", faq.getTitle().toString());
        WebView web = (WebView) ((ViewGroup) faq.findViewById(android.R.id.content)).getChildAt(0);
        // The page must be loaded as data from the faq_text string, read from the first child of
        // the content view.
        assertEquals(faq.getString(R.string.faq_text), shadowOf(web).getLastLoadData().data);
    }

    @Test
    public void shareRowStartsAShareChooser() {
        Activity settings = openSettings(home);
        clickSettings(settings, "Share the launcher");
        // The chooser wraps an ACTION_SEND intent whose text must carry the store link.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.play_store_link)));
    }

    /** Opens settings in the platform's order: home pauses, settings comes up, home stops. */
    private ActivityController<ModernPreferencesActivity> openSettingsOverStoppedHome() {
        // Home pauses before settings starts and stops only after settings is up; the caller gets
        // the settings controller so it can end that activity itself.
        controller.pause();
        home.openSettings();
        ActivityController<ModernPreferencesActivity> settings = Robolectric.buildActivity(
                ModernPreferencesActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        controller.stop();
        TestDevice.settle();
        return settings;
    }

    @Test
    public void withHomeStoppedBackStepsBackAndTheNextVisitShowsTheStoredSwitch() {
        ActivityController<ModernPreferencesActivity> first = openSettingsOverStoppedHome();
        clickSettings(first.get(), "Features", "Weather");
        // From the Weather sub-screen, Back returns to Features instead of finishing.
        first.get().onBackPressed();
        TestDevice.settle();
        assertFalse(first.get().isFinishing());
        clickSettings(first.get(), "Search button");
        // The first Back leaves Features for the top screen; the second finishes settings.
        first.get().onBackPressed();
        first.get().onBackPressed();
        assertTrue(first.get().isFinishing());
        // The return to home follows the platform's order: settings pauses, home restarts and
        // resumes, then settings stops and is destroyed.
        first.pause();
        controller.restart().resume();
        first.stop().destroy();
        TestDevice.settle();

        Activity second = openSettingsOverStoppedHome().get();
        clickSettings(second, "Features");
        CompoundButton searchButton = settingsRow(second, "Search button").findViewById(android.R.id.checkbox);
        // One click from the switch's starting state must leave it checked on a fresh visit, so
        // the value was stored, not only shown.
        assertTrue(searchButton.isChecked());
    }
}
