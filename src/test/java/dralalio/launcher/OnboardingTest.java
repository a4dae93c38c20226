/*
 * Walks the first start of the launcher and the starts after it, with four apps installed before
 * each test. A test starts HomeActivity, goes through TestDevice.finishOnboarding with the apps it
 * picks, and then reads the home list and checks for the terms container. When nothing is picked,
 * finishing raises a dialog instead. A start after a finished onboarding, whether a new Activity
 * or a restarted process, skips the terms and shows the stored favourites.
 */
package dralalio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import dralalio.launcher.ui.HomeActivity;

public class OnboardingTest extends LauncherTest {

    @Before
    public void installApps() {
        TestDevice.addApp("Alpha", "com.example.alpha");
        TestDevice.addApp("Bravo", "com.example.bravo");
        TestDevice.addApp("Charlie", "com.example.charlie");
        TestDevice.addApp("Zulu", "com.example.zulu");
    }

    /**
     * Texts shown by the home list's attached rows only.
     */
    private static List<String> homeList(Activity home) {
        return TestDevice.texts(home.findViewById(R.id.recycler_view));
    }

    @Test
    public void firstStartShowsTermsThenPickedFavouritesOnHome() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestDevice.settle();
        View terms = home.findViewById(R.id.terms_container);
        assertEquals(View.VISIBLE, terms.getVisibility());

        TestDevice.finishOnboarding(home, "Alpha", "Bravo");

        List<String> shown = homeList(home);
        assertTrue(shown.toString(), shown.contains("Alpha") && shown.contains("Bravo"));
        assertFalse(shown.toString(), shown.contains("Zulu"));
        // The terms container is removed from the view hierarchy, not just hidden, so findViewById
        // returns null.
        assertEquals(null, home.findViewById(R.id.terms_container));

        // A later start opens straight on home, with the same favourites.
        Activity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestDevice.settle();
        assertEquals(null, again.findViewById(R.id.terms_container));
        assertTrue(homeList(again).contains("Bravo"));
    }

    @Test
    public void noFavouritesPickedAsksFirst() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestDevice.finishOnboarding(home);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Finishing with no favourites picked raises a dialog whose title asks about the missing
        // favourites.
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(TestDevice.texts(dialog.getWindow().getDecorView())
                .contains(home.getString(R.string.dialog_no_favorites_title)));
    }

    @Test
    public void laterStartLoadsTheStoredAppsWithoutOnboarding() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestDevice.finishOnboarding(home, "Charlie");
        // The process starts again: the manifest's Application builds its parts anew from the store.
        Activity later = TestDevice.restart();
        assertEquals(null, later.findViewById(R.id.terms_container));
        assertTrue(homeList(later).toString(), homeList(later).contains("Charlie"));
    }
}
