package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.savesystem.sql.ItemKey;
import dralalio.launcher.scrollbar.ScrollManager;
import dralalio.launcher.util.IdGenerator;
import dralalio.launcher.util.NotificationKey;

import java.util.List;

/**
 * Something the user can start from a row: an app or a shortcut. It carries the label, icon and
 * the package/user key its notifications are grouped under; rows read these fields directly.
 */
public abstract class LaunchableItem {

    public final AppComponents appComponents;
    public final Context context;

    public CharSequence label;
    // transliterated label that search matches against
    public String searchLabel = "";
    public Drawable icon;
    public Long itemId;

    private ItemKey itemKey;
    private NotificationKey key;
    private int rank;
    private ScrollManager.Section section = ScrollManager.Section.EMPTY;
    private final Stats stats = new Stats();

    public LaunchableItem(AppComponents appComponents, ItemKey itemKey) {
        this.appComponents = appComponents;
        this.context = appComponents.context;
        this.itemKey = itemKey;
        this.itemId = itemKey.getId();
    }

    /** Launch statistics of this process: count and time of the last launch. */
    public static class Stats {
        public int count;
        public long lastLaunched;
    }

    /**
     * Sets what rows show; the search label and scrollbar section follow the label.
     */
    public void setDetails(NotificationKey key, CharSequence label, Drawable icon, int rank) {
        this.key = key;
        this.label = label;
        this.icon = icon;
        this.rank = rank;
        this.searchLabel = AppItemFactory.transliterate(label).toString();
        this.section = new ScrollManager.Section(searchLabel.charAt(0));
    }

    /** Stored identity: id and item type. */
    public ItemKey getInfo() {
        return itemKey;
    }

    /** Package and user, the key notifications of this item are grouped under. */
    public NotificationKey getKey() {
        return key;
    }

    public int getRank() {
        return rank;
    }

    public ScrollManager.Section getSection() {
        return section;
    }

    /** 0 for apps; kind 2 items implement ItemWithSubKind. */
    public int getKind() {
        return 0;
    }

    public Stats getStats() {
        return stats;
    }

    public void launch(View view, HomeItem item) {
        onClick(view, item);
    }

    public abstract void onClick(View view, HomeItem item);

    /**
     * Counts the launch and reports it with where it was started from.
     */
    public void onItemLaunched(HomeItem item) {
        stats.count++;
        stats.lastLaunched = System.currentTimeMillis();
        appComponents.analytics.logOpenAction(this, item);
    }

    /**
     * Gives every item that has no id yet a fresh one, keeping its item type.
     */
    public static void assignIds(List<? extends LaunchableItem> items) {
        for (LaunchableItem item : items) {
            if (item.itemId == null || item.itemId <= 0) {
                long id = IdGenerator.nextId();
                item.itemKey = new ItemKey(id, item.itemKey.getType());
                item.itemId = id;
            }
        }
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "{" + label + ", " + itemKey + "}";
    }
}
