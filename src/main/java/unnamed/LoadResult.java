package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Records read or rewritten on a background thread, each with the loaded app it belongs to.
 * apply() runs on the main thread: the items take the new values and the app model is told.
 */
public class LoadResult {

    private final List<Entry> entries;

    public LoadResult(int capacity) {
        entries = new ArrayList<>(capacity);
    }

    public void add(Entry entry) {
        entries.add(entry);
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public void apply() {
        if (entries.isEmpty()) {
            return;
        }
        List<LaunchableItem> changed = new ArrayList<>(entries.size());
        for (Entry entry : entries) {
            entry.item.apply(entry.record);
            changed.add(entry.item);
        }
        entries.get(0).item.appComponents.appList.updateItems(changed);
    }

    public static class Entry {
        final AppItem item;
        final AppRecord record;

        public Entry(AppItem item, AppRecord record) {
            this.item = item;
            this.record = record;
        }
    }
}
