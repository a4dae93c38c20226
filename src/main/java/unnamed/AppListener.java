package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One list of the app model (all apps, favourites, hidden, most used ...), kept by AppListManager
 * under a zone id. It is also told when items change, so it can restore its order.
 */
public class AppListener {

    private final AppListManager manager;
    private final int zone;
    private final Comparator<LaunchableItem> order;
    private List<LaunchableItem> items = Collections.emptyList();

    public AppListener(AppListManager manager, int zone, Comparator<LaunchableItem> order) {
        this.manager = manager;
        this.zone = zone;
        this.order = order;
    }

    public int getZone() {
        return zone;
    }

    public List<LaunchableItem> getItems() {
        return items;
    }

    public boolean contains(LaunchableItem item) {
        return items.contains(item);
    }

    public int indexOf(LaunchableItem item) {
        return items.indexOf(item);
    }

    /** Changed items may sort differently now; lists without an order keep theirs. */
    public void onItemsChanged(List<LaunchableItem> changed) {
        if (order != null && !items.isEmpty()) {
            List<LaunchableItem> sorted = new ArrayList<>(items);
            Collections.sort(sorted, order);
            items = Collections.unmodifiableList(sorted);
        }
    }

    /**
     * The user's new content for this list (favourites in their order); it is stored and the
     * screens are told.
     */
    public void setItems(List<LaunchableItem> newItems) {
        manager.onListEdited(this, new ArrayList<>(newItems));
    }

    /** The apps ticked in the hide picker, which lists every app, become this list. */
    public void setPendingItems(List<LaunchableItem> pending) {
        manager.onListEdited(this, new ArrayList<>(pending));
    }

    /** Sets the content without storing it; used when AppListManager rebuilds its lists. */
    void replace(List<LaunchableItem> newItems) {
        if (order != null) {
            Collections.sort(newItems, order);
        }
        items = Collections.unmodifiableList(newItems);
    }

    @Override public String toString() {
        return "AppListener{zone=" + zone + ", size=" + items.size() + "}";
    }
}
