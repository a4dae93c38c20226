package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Listener for app model changes that AppListManager registers. zones are the app lists the
 * screen shows; a change in one of them counts as a page change for the screen.
 */
public abstract class ScreenBase {

    private final List<Integer> zones;

    protected ScreenBase(Integer[] zones) {
        this.zones = zones == null
                ? Collections.<Integer>emptyList() : Arrays.asList(zones);
    }

    /** Whether the screen shows the list of this zone. */
    public boolean listensTo(int zone) {
        return zones.contains(zone);
    }

    public abstract void onItemsAdded(List<LaunchableItem> items);

    public abstract void onItemsRemoved(List<LaunchableItem> items);

    /** One of the screen's zones changed. */
    public void onPageChanged(int zone) {
    }

    public void onItemMoved(int zone, LaunchableItem item) {
        if (listensTo(zone)) {
            onPageChanged(zone);
        }
    }

    public void onItemAdded(int zone, LaunchableItem item) {
        if (listensTo(zone)) {
            onPageChanged(zone);
        }
    }

    public void onItemsReplaced(int zone, List<LaunchableItem> removed, List<LaunchableItem> added) {
        if (listensTo(zone)) {
            onPageChanged(zone);
        }
    }

    /** The user came back to the launcher. */
    public void onUserReturn() {
    }
}
