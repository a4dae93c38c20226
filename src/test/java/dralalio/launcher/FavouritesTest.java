/*
 * Checks three ways the home lists are edited: hiding an app through the hidden page's picker,
 * reordering favourites by dragging, and picking favourites from the card shown when there are
 * none. Each change must still be there after a restart. Setup installs three apps and builds
 * HomeActivity without finishing onboarding, so each test picks its own favourites. The
 * application's AppComponents navigator is used throughout to change section, read the current
 * mode and get the drag callback, and fab() taps the large button that opens and confirms the
 * pickers.
 */
package dralalio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.ui.HomeActivity;

public class FavouritesTest extends LauncherTest {

    /**
     * Replaced after a restart, because openHiddenPage and fab use this activity's views.
     */
    private Activity home;

    @Before
    public void installApps() {
        TestDevice.addApp("Alpha", "com.example.alpha");
        TestDevice.addApp("Bravo", "com.example.bravo");
        TestDevice.addApp("Charlie", "com.example.charlie");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * The components come from the application, so they are the same for a home rebuilt by
     * TestDevice.restart.
     */
    private static AppComponents app() {
        return LauncherApplication.getComponents(RuntimeEnvironment.getApplication());
    }

    private static List<String> shown(Activity activity) {
        return TestDevice.texts(activity.findViewById(R.id.recycler_view));
    }

    /** The app list, as the scrollbar opens it from home. */
    private static List<String> appList(Activity activity) {
        // Section 1 is shown by the navigator and the list is read after settling.
        app().navigator.showSection(1);
        TestDevice.settle();
        return shown(activity);
    }

    /** Scrolls the app list to its menu rows at the end and opens the hidden page. */
    private void openHiddenPage() {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // RecyclerView only lays out rows near the visible area, so the list is scrolled to its
        // last position first, where the menu rows are.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestDevice.settle();
        TestDevice.clickRow(home, home.getString(R.string.category_blacklist));
    }

    private void fab() {
        home.findViewById(R.id.large_fab).performClick();
        TestDevice.settle();
    }

    @Test
    public void appHiddenFromThePickerLeavesTheAppListUntilUnticked() {
        // Only Alpha is a favourite, so Bravo and Charlie are found only in the app list.
        TestDevice.finishOnboarding(home, "Alpha");
        assertTrue(appList(home).contains("Bravo"));
        openHiddenPage();
        // Opening the hidden page gives mode 2, the first FAB tap gives mode 10 for the picker,
        // and a second tap returns to mode 2 with the ticked app saved.
        assertEquals(2, app().navigator.getMode());
        fab();
        assertEquals(10, app().navigator.getMode());
        TestDevice.clickRow(home, "Bravo");
        fab();
        assertEquals(2, app().navigator.getMode());
        // The hidden page then lists Bravo only; Charlie was never ticked.
        assertTrue(shown(home).toString(), shown(home).contains("Bravo"));
        assertFalse(shown(home).contains("Charlie"));

        // After a restart the app list must leave out the hidden Bravo but still show Charlie.
        Activity later = TestDevice.restart();
        List<String> list = appList(later);
        assertFalse(list.toString(), list.contains("Bravo"));
        assertTrue(list.contains("Charlie"));

        // The picker shows it ticked; unticking it brings it back.
        home = later;
        openHiddenPage();
        fab();
        TestDevice.clickRow(home, "Bravo");
        fab();
        // Unticking empties Bravo from the hidden page and puts it back in the app list.
        assertFalse(shown(home).contains("Bravo"));
        assertTrue(appList(home).contains("Bravo"));
    }

    @Test
    public void favouritesDraggedToANewOrderKeepItAfterARestart() {
        // All three apps become favourites; the first assertion fixes their starting order before
        // any drag.
        TestDevice.finishOnboarding(home, "Alpha", "Bravo", "Charlie");
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), favourites(shown(home)));
        // Section 6 is the one in which the favourite rows are dragged here.
        app().navigator.showSection(6);
        TestDevice.settle();
        // Charlie is dragged to the top, over Bravo then Alpha.
        drag("Charlie", "Bravo");
        drag("Charlie", "Alpha");
        assertEquals(List.of("Charlie", "Alpha", "Bravo"), favourites(shown(home)));
        // The FAB must leave with mode 0 and keep the dragged order.
        fab();
        assertEquals(0, app().navigator.getMode());
        assertEquals(List.of("Charlie", "Alpha", "Bravo"), favourites(shown(home)));

        Activity later = TestDevice.restart();
        assertEquals(List.of("Charlie", "Alpha", "Bravo"), favourites(shown(later)));
    }

    @Test
    public void appsPickedFromTheNoFavouritesCardBecomeFavourites() {
        // Onboarding with no favourites shows a dialog; its negative button closes it and leaves
        // the no-favourites card on home.
        TestDevice.finishOnboarding(home);
        TestDevice.viewShowing(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                home.getString(R.string.dialog_no_favorites_negative)).performClick();
        TestDevice.settle();
        String card = home.getString(R.string.tutorial_no_favorites);
        // Back out of the card's picker leaves no first-start sheet behind.
        TestDevice.clickRow(home, card);
        // The card's picker runs in mode 9; backing out of it and building home again must show no
        // terms_container sheet.
        assertEquals(9, app().navigator.getMode());
        home.onBackPressed();
        TestDevice.settle();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestDevice.settle();
        assertEquals(null, home.findViewById(R.id.terms_container));

        // This time the card's picker is used to tick Bravo and Charlie and is confirmed with the
        // FAB.
        TestDevice.clickRow(home, card);
        TestDevice.clickRow(home, "Bravo");
        TestDevice.clickRow(home, "Charlie");
        fab();
        assertEquals(0, app().navigator.getMode());
        assertEquals(List.of("Bravo", "Charlie"), favourites(shown(home)));
        // The picked apps must be listed as Bravo then Charlie both now and on a restarted home.
        assertEquals(List.of("Bravo", "Charlie"), favourites(shown(TestDevice.restart())));
    }

    /**
     * Keeps only the three app labels, in the order shown, and drops every other text; for example
     * ["Card", "Bravo", "Clock", "Alpha"] gives ["Bravo", "Alpha"].
     */
    private static List<String> favourites(List<String> texts) {
        List<String> out = new ArrayList<>();
        for (String text : texts) {
            if (text.equals("Alpha") || text.equals("Bravo") || text.equals("Charlie")) {
                out.add(text);
            }
        }
        return out;
    }

    /** Long-presses the row (which starts the drag) and moves it over the target row. */
    private void drag(String label, String over) {
        // Both holders are found before the long press, while their rows are still among the
        // laid-out children.
        RecyclerView list = home.findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder dragged = holder(list, label);
        RecyclerView.ViewHolder target = holder(list, over);
        assertTrue(dragged.itemView.performLongClick());
        TestDevice.settle();
        ItemTouchHelper.Callback callback = app().navigator.getTouchCallback();
        // The callback must allow dragging this row at all (non-zero movement flags) and dropping
        // it onto the target, as ItemTouchHelper checks before a move.
        assertTrue(callback.getMovementFlags(list, dragged) != 0 && callback.canDropOver(list, dragged, target));
        // onMove must return true for the move to be taken.
        assertTrue(callback.onMove(list, dragged, target));
        // clearView ends the drag as ItemTouchHelper does when the finger lifts, and the list is
        // read only after that.
        callback.clearView(list, dragged);
        TestDevice.settle();
    }

    /**
     * Returns the holder of the first laid-out row that shows the label, or fails with every text
     * the list shows.
     */
    private static RecyclerView.ViewHolder holder(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (TestDevice.texts(row).contains(label)) {
                return list.getChildViewHolder(row);
            }
        }
        throw new AssertionError("No row shows " + label + ": " + TestDevice.texts(list));
    }
}
