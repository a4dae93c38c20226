/*
 * Robolectric tests of the app list: its letter headers, the alphabet scrollbar, tapping a row to
 * launch an app, the toolbar search, and search opened by the home button. The setup installs four
 * apps. Each test gets its activity from home(), which finishes onboarding and clears the launches
 * made so far, so started() only sees what the test itself launches. The scrollbar is driven by
 * synthetic touches. The touch position lives in the shared fingerY field, so lift releases the
 * finger where slideAlphabetTo left it.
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
import android.content.pm.LauncherApps;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import dralalio.launcher.ui.HomeActivity;

/** The app list, its alphabet scrollbar and the search in the toolbar. */
public class AppListTest extends LauncherTest {

    /**
     * The test application, used for the shadows that record started activities and for system
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ComponentName bravo;
    private ComponentName zulu;
    /**
     * The y of the finger's most recent touch on the scrollbar. touch and lift both read it.
     */
    private float fingerY;

    @Before
    public void installApps() {
        TestDevice.addApp("Alpha", "com.example.alpha");
        bravo = TestDevice.addApp("Bravo", "com.example.bravo");
        TestDevice.addApp("Charlie", "com.example.charlie");
        zulu = TestDevice.addApp("Zulu", "com.example.zulu");
    }

    private Activity home(ActivityController<HomeActivity> controller) {
        Activity home = controller.setup().get();
        TestDevice.finishOnboarding(home, "Bravo");
        // Clears launches made during setup and onboarding, so started() returns only those the
        // test causes.
        shadowOf(app).clearNextStartedActivities();
        return home;
    }

    private static List<String> shown(Activity home) {
        return TestDevice.texts(home.findViewById(R.id.recycler_view));
    }

    /** Puts a finger on the foot of the alphabet and slides it up until the list shows the letter. */
    private void slideAlphabetTo(Activity home, String letter) {
        View bar = home.findViewById(R.id.scroll_view);
        int action = MotionEvent.ACTION_DOWN;
        // The finger starts 2 px above the bar's bottom and moves up 10 px a step: a bar 500 px
        // high gives 498, 488 and so on. Only the first event is DOWN; the rest are MOVE.
        for (fingerY = bar.getHeight() - 2; fingerY > 0; fingerY -= 10) {
            touch(bar, action);
            action = MotionEvent.ACTION_MOVE;
            // Moves the main looper's clock 100 ms forward, so the scrollbar's delayed work runs
            // before the list is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The first row shown is the letter's header when the list has jumped to that letter.
            if (shown(home).get(0).equals(letter)) {
                return;
            }
        }
        // Reached when y drops to 0 or below without the header ever appearing.
        throw new AssertionError("The alphabet has no " + letter);
    }

    private void lift(Activity home) {
        touch(home.findViewById(R.id.scroll_view), MotionEvent.ACTION_UP);
        TestDevice.settle();
    }

    private void touch(View bar, int action) {
        long now = SystemClock.uptimeMillis();
        // x is 2 px inside the bar's right edge, so every touch lands on the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, bar.getWidth() - 2, fingerY, 0));
    }

    private ComponentName started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Null when nothing has been started since the last clear.
        return intent == null ? null : intent.getComponent();
    }

    @Test
    public void listShowsEveryAppUnderItsLetterAndATapLaunchesIt() {
        Activity home = home(Robolectric.buildActivity(HomeActivity.class));
        slideAlphabetTo(home, "A");
        lift(home);
        // A header row comes before each letter's apps, and only the first eight rows are
        // compared.
        assertEquals(Arrays.asList("A", "Alpha", "B", "Bravo", "C", "Charlie", "Z", "Zulu"),
                shown(home).subList(0, 8));
        TestDevice.clickRow(home, "Zulu");
        assertEquals(zulu, started());
    }

    @Test
    public void slidingOnTheAlphabetJumpsToTheLetterUnderTheFinger() {
        for (char c = 'D'; c < 'Z'; c++) {
            // Adds one app for each letter from D to Y (22 apps, since c < 'Z' stops before Z), so
            // the list is long and Z needs scrolling to reach.
            TestDevice.addApp(c + "-app", "com.example.app" + c);
        }
        Activity home = home(Robolectric.buildActivity(HomeActivity.class));
        slideAlphabetTo(home, "Z");
        // while the finger rests on Z only its rows show, and the handle beside it reads Z
        assertEquals(Arrays.asList("Z", "Zulu"), shown(home));
        Canvas canvas = new Canvas();
        home.findViewById(R.id.scrollbar_handle).draw(canvas);
        // The first text drawn by the handle is the letter it shows.
        assertEquals("Z", shadowOf(canvas).getDrawnTextEvent(0).text);
        lift(home);
        // After the finger lifts, the list stays at Z: Zulu is still shown and Alpha has scrolled
        // away.
        assertTrue(shown(home).toString(), shown(home).contains("Zulu"));
        assertFalse(shown(home).toString(), shown(home).contains("Alpha"));
    }

    @Test
    public void appInstalledAtHomeGetsItsLetterInTheAlphabet() {
        Activity home = home(Robolectric.buildActivity(HomeActivity.class));
        slideAlphabetTo(home, "A");
        lift(home);
        // Back leaves the list, so the install below happens while home is showing.
        home.onBackPressed();
        TestDevice.settle();
        TestDevice.addApp("Delta", "com.example.delta");
        shadowOf(app.getSystemService(LauncherApps.class)).notifyPackageAdded("com.example.delta");
        TestDevice.settle();
        slideAlphabetTo(home, "D");
        assertEquals(Arrays.asList("D", "Delta"), shown(home));
    }

    @Test
    public void typingLeavesTheMatchingAppsAndATapLaunchesOne() {
        Activity home = home(Robolectric.buildActivity(HomeActivity.class));
        slideAlphabetTo(home, "A");
        lift(home);
        // the list's button opens the search in the toolbar
        home.findViewById(R.id.large_fab).performClick();
        TestDevice.settle();
        TextView query = home.findViewById(androidx.appcompat.R.id.search_src_text);
        assertTrue(query.isShown());
        // Typing in two steps, "b" and then "r", checks that the filter follows each edit. "br"
        // matches only Bravo.
        query.setText("b");
        TestDevice.settle();
        query.append("r");
        TestDevice.settle();
        assertEquals(Arrays.asList("Bravo"), shown(home));
        TestDevice.clickRow(home, "Bravo");
        assertEquals(bravo, started());
    }

    @Test
    public void eachSearchSubmitLandsOnTheList() {
        Activity home = home(Robolectric.buildActivity(HomeActivity.class));
        slideAlphabetTo(home, "A");
        lift(home);
        TextView query = home.findViewById(androidx.appcompat.R.id.search_src_text);
        // "zu" doesn't match Alpha, so seeing both Alpha and Zulu after each submit shows that a
        // submit lands on the full list, not a filtered one.
        for (String text : Arrays.asList("a", "zu")) {
            home.findViewById(R.id.large_fab).performClick();
            TestDevice.settle();
            query.setText(text);
            query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            TestDevice.settle();
            assertTrue(text + " " + shown(home), shown(home).containsAll(Arrays.asList("Alpha", "Zulu")));
        }
    }

    @Test
    public void homePressOpensTheSearchWhereInfotestOpensTheTasksScreen() {
        // The preference is set before the activity is built, so home reads it at startup.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("dralalio.launcher.key.HOME_SEARCH", true).commit();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
        Activity home = home(controller);
        // Home pressed while the launcher's window has the focus
        controller.windowFocusChanged(true);
        // A HOME intent arriving while the window has focus stands for pressing Home again.
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        TestDevice.settle();
        TextView query = home.findViewById(androidx.appcompat.R.id.search_src_text);
        assertTrue(query.isShown());
        // Submitting "/infotest" must put the row with the tutorial_recently_used text in the list
        // instead of searching apps.
        query.setText("/infotest");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestDevice.settle();
        assertTrue(shown(home).toString(), shown(home).contains(home.getString(R.string.tutorial_recently_used)));
    }
}
