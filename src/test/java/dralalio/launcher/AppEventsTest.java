/*
 * Robolectric tests of how the home screen reacts to package installs and removals and to
 * wallpaper colour changes. Before each test two apps are installed, HomeActivity is built, and
 * onboarding is finished with Bravo. Each test fires a system event through the Robolectric
 * shadows, settles the main looper, and reads the row texts that are showing. The wallpaper test
 * checks that a change to the lock-screen colours leaves the activity and its text colour alone,
 * while the same change to the system wallpaper recreates the activity with white text.
 */
package dralalio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.ui.HomeActivity;

public class AppEventsTest extends LauncherTest {

    private ActivityController<HomeActivity> controller;
    private Activity home;

    @Before
    public void homeWithBravoAsFavourite() {
        TestDevice.addApp("Alpha", "com.example.alpha");
        TestDevice.addApp("Bravo", "com.example.bravo");
        // setup() runs the activity through create, start and resume, so its views exist before
        // onboarding.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // Finishing onboarding with Bravo puts it in home's list, which
        // removedAppLeavesFavouritesAndAppList checks before removing it.
        TestDevice.finishOnboarding(home, "Bravo");
    }

    private static LauncherApps launcherApps() {
        // Taken from the Robolectric application, so shadowOf gives the shadow that can fire
        // package callbacks to the launcher.
        return RuntimeEnvironment.getApplication().getSystemService(LauncherApps.class);
    }

    private List<String> list() {
        return TestDevice.texts(home.findViewById(R.id.recycler_view));
    }

    /** Opens the list of all apps, as dragging the scrollbar to its section does. */
    private void openAppList() {
        LauncherApplication.getComponents(home.getApplication()).navigator.showSection(1);
        TestDevice.settle();
    }

    @Test
    public void installedAppShowsInAppListAndSearch() {
        TestDevice.addApp("Delta", "com.example.delta");
        // The app is registered with the package manager first, so when the added callback arrives
        // the launcher's reload can find it.
        shadowOf(launcherApps()).notifyPackageAdded("com.example.delta");
        TestDevice.settle();

        openAppList();
        assertTrue(list().toString(), list().contains("Delta"));
        TextView query = home.findViewById(R.id.toolbar_search_view).findViewById(R.id.search_src_text);
        query.requestFocus();
        TestDevice.settle();
        // Focusing the query field must switch the navigator to mode 5 before any typing.
        assertEquals(5, LauncherApplication.getComponents(home.getApplication()).navigator.getMode());
        query.setText("Del");
        TestDevice.settle();
        // "Del" matches Delta but not Alpha, which proves the list is filtered rather than just
        // showing everything.
        assertTrue(list().toString(), list().contains("Delta") && !list().contains("Alpha"));
    }

    @Test
    public void removedAppLeavesFavouritesAndAppList() {
        assertTrue(list().contains("Bravo"));
        Context context = RuntimeEnvironment.getApplication();
        // The package leaves the package manager before the callback is sent, so a reload no
        // longer finds it.
        shadowOf(context.getPackageManager()).removePackage("com.example.bravo");
        shadowOf(launcherApps()).notifyPackageRemoved("com.example.bravo");
        TestDevice.settle();
        assertFalse(list().toString(), list().contains("Bravo"));

        openAppList();
        assertTrue(list().toString(), list().contains("Alpha") && !list().contains("Bravo"));
    }

    /** The text colour of home's Bravo row. */
    private int bravoColour() {
        // Read through controller.get() rather than the home field, because the activity may have
        // been recreated.
        return ((TextView) TestDevice.viewShowing(controller.get().findViewById(R.id.recycler_view), "Bravo"))
                .getCurrentTextColor();
    }

    @Test
    public void darkSystemWallpaperColoursRecreateHomeWithLightText() {
        // A white system wallpaper that hints dark text gives the rows 0xDE000000: black at alpha
        // 0xDE, about 87%.
        WallpaperManagerShadow.setWallpaperColors(new WallpaperColors(Color.valueOf(Color.WHITE), null, null,
                WallpaperColors.HINT_SUPPORTS_DARK_TEXT), WallpaperManager.FLAG_SYSTEM);
        TestDevice.settle();
        int darkText = bravoColour();
        assertEquals(0xDE000000, darkText);

        WallpaperColors dark = new WallpaperColors(Color.valueOf(Color.BLACK), null, null,
                WallpaperColors.HINT_SUPPORTS_DARK_THEME);
        Activity before = controller.get();
        // Only the lock-screen colours change here, so the same activity must stay with its dark
        // text.
        WallpaperManagerShadow.setWallpaperColors(dark, WallpaperManager.FLAG_LOCK);
        TestDevice.settle();
        assertSame(before, controller.get());
        assertEquals(darkText, bravoColour());

        // The same dark colours on the system wallpaper must recreate the activity, and the new
        // instance shows white text.
        WallpaperManagerShadow.setWallpaperColors(dark, WallpaperManager.FLAG_SYSTEM);
        TestDevice.settle();
        assertNotSame(before, controller.get());
        assertEquals(Color.WHITE, bravoColour());
    }
}
