/*
 * Keeps one AppItem per component-and-user key and derives six lists from them, each placed at its
 * zone id in a lookup array. Loads go through setApps, which merges through updateItems and then
 * drops vanished apps through removeItems. User edits arrive through onListEdited, which rewrites
 * record groups or hidden flags, queues their storage on a serial background executor and
 * rebuilds. Every change rebuilds all lists from the map; updateItems and onListEdited first
 * snapshot the lists so that notifyZones sends screens only the per-zone differences. Edits are
 * not stored until init supplies the components.
 */
package unnamed;

import android.os.AsyncTask;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.ComponentUserKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app model: every app item once, and the lists the screens show, each under a zone id
 * (1 connected audio apps, 4 favourites, 6 most used, 9 hidden, 11 all apps, 24 search
 * suggestions). Screens register to hear of changes. Main thread only.
 */
public class AppListManager {

    /**
     * Zone ids double as indices into zones, so ZONE_SUGGESTED, the largest, sets the array size.
     */
    public static final int ZONE_CONNECTED = 1;
    public static final int ZONE_FAVORITES = 4;
    public static final int ZONE_USAGE = 6;
    public static final int ZONE_HIDDEN = 9;
    public static final int ZONE_ALL = 11;
    public static final int ZONE_SUGGESTED = 24;

    // category code of music apps (AppItemFactory.queryCategory)
    private static final int CATEGORY_MUSIC = 10;

    /**
     * Ties on searchLabel fall back to itemId, so two apps with the same sort label still have a
     * fixed order.
     */
    private static final Comparator<LaunchableItem> BY_LABEL = new Comparator<LaunchableItem>() {
        @Override
        public int compare(LaunchableItem a, LaunchableItem b) {
            int diff = a.searchLabel.compareTo(b.searchLabel);
            return diff != 0 ? diff : a.itemId.compareTo(b.itemId);
        }
    };

    private static final Comparator<LaunchableItem> BY_USAGE = new Comparator<LaunchableItem>() {
        @Override
        public int compare(LaunchableItem a, LaunchableItem b) {
            // Higher usage count comes first: with a at 12 and b at 5, diff is 5 - 12 = -7, so a
            // sorts ahead.
            int diff = ((AppItem) b).getUsageCount() - ((AppItem) a).getUsageCount();
            return diff != 0 ? diff : BY_LABEL.compare(a, b);
        }
    };

    private static final Comparator<LaunchableItem> BY_GROUP = new Comparator<LaunchableItem>() {
        @Override
        public int compare(LaunchableItem a, LaunchableItem b) {
            // Ascending group, so favourites follow the positions onListEdited assigned as 3 +
            // index; groups 3, 4 and 5 are the first, second and third favourite.
            return ((AppItem) a).record.group - ((AppItem) b).record.group;
        }
    };

    // whitelisted apps (AppItemFactory group 2) first
    private static final Comparator<LaunchableItem> BY_GROUP_DESC = new Comparator<LaunchableItem>() {
        @Override
        public int compare(LaunchableItem a, LaunchableItem b) {
            int diff = ((AppItem) b).record.group - ((AppItem) a).record.group;
            return diff != 0 ? diff : BY_LABEL.compare(a, b);
        }
    };

    /**
     * Each list gets its zone id and comparator; the zone id is what screens match in listensTo
     * and what indexes zones.
     */
    public final AppListener allItems = new AppListener(this, ZONE_ALL, BY_LABEL);
    public final AppListener highScores = new AppListener(this, ZONE_FAVORITES, BY_GROUP);
    public final AppListener usage = new AppListener(this, ZONE_USAGE, BY_USAGE);
    public final AppListener hidden = new AppListener(this, ZONE_HIDDEN, BY_LABEL);
    public final AppListener connected = new AppListener(this, ZONE_CONNECTED, BY_LABEL);
    public final AppListener suggested = new AppListener(this, ZONE_SUGGESTED, BY_GROUP_DESC);

    // the favourites and the hidden apps are read under several names
    public final AppListener homeItems = highScores;
    /**
     * These aliases are the same object as highScores, so an edit made through any of them takes
     * the favourites branch of onListEdited.
     */
    public final AppListener folderItems = highScores;
    public final AppListener pinned = highScores;
    public final AppListener pinnedItems = highScores;
    public final AppListener appItems = hidden;

    /**
     * Indexed by zone id; slots without a list hold a shared placeholder, so a lookup by id never
     * yields null.
     */
    private final AppListener[] zones = new AppListener[ZONE_SUGGESTED + 1];
    /**
     * Fixed order of the six real lists; snapshot, and so notifyZones, walk them in this order.
     */
    private final List<AppListener> listeners =
            Arrays.asList(allItems, highScores, usage, hidden, connected, suggested);
    /**
     * Insertion-ordered map from component and user to the single item of that app; rebuild walks
     * it in insertion order.
     */
    private final Map<ComponentUserKey, AppItem> apps = new LinkedHashMap<>();
    private final List<ScreenBase> screens = new ArrayList<>();
    private AppComponents launcher;

    public AppListManager() {
        // A placeholder with zone -1 and no comparator fills every slot before the real lists
        // overwrite their own ids.
        AppListener none = new AppListener(this, -1, null);
        Arrays.fill(zones, none);
        for (AppListener list : listeners) {
            zones[list.getZone()] = list;
        }
    }

    public void init(AppComponents launcher) {
        this.launcher = launcher;
    }

    public AppListener[] getZones() {
        return zones;
    }

    public Iterable<AppListener> getListeners() {
        return listeners;
    }

    public void addScreen(ScreenBase screen) {
        // A screen added twice is kept once, so it hears of each change once.
        if (!screens.contains(screen)) {
            screens.add(screen);
        }
    }

    public void removeScreen(ScreenBase screen) {
        screens.remove(screen);
    }

    /** The item of this app, or null when it is not loaded. */
    public AppItem find(ComponentUserKey key) {
        return apps.get(key);
    }

    /** Every app, hidden ones too, by label (the hide picker). */
    public List<LaunchableItem> getEveryItem() {
        // A fresh copy, so sorting it or changing it leaves the map untouched.
        List<LaunchableItem> every = new ArrayList<LaunchableItem>(apps.values());
        Collections.sort(every, BY_LABEL);
        return every;
    }

    public List<AppItem> getApps() {
        return new ArrayList<>(apps.values());
    }

    /**
     * Replaces the whole model with a fresh load: known apps keep their item (and id), apps
     * missing from the load are removed.
     */
    public void setApps(List<AppItem> loaded) {
        // Old apps are checked against the keys of the new load; any key not in it is collected
        // for removal.
        List<LaunchableItem> removed = new ArrayList<>();
        Map<ComponentUserKey, AppItem> keep = new LinkedHashMap<>();
        for (AppItem item : loaded) {
            keep.put(item.getComponentKey(), item);
        }
        for (AppItem old : apps.values()) {
            if (!keep.containsKey(old.getComponentKey())) {
                removed.add(old);
            }
        }
        // Updating first lets known apps take their new record in place and keep their item id;
        // removal comes second and runs its own rebuild and onItemsRemoved.
        updateItems(new ArrayList<LaunchableItem>(loaded));
        removeItems(removed);
    }

    /** Rebuilds every list from the current items. */
    public void refresh() {
        rebuild();
    }

    /**
     * Adds new apps and updates known ones in place from the given items, then tells the screens.
     */
    public void updateItems(List<? extends LaunchableItem> changed) {
        List<LaunchableItem> merged = new ArrayList<>(changed.size());
        for (LaunchableItem item : changed) {
            // Only AppItems belong to the model; other launchable items are skipped.
            if (!(item instanceof AppItem)) {
                continue;
            }
            AppItem app = (AppItem) item;
            AppItem known = apps.get(app.getComponentKey());
            if (known == null) {
                apps.put(app.getComponentKey(), app);
                merged.add(app);
            } else {
                // The loaded item is dropped in favour of the known one, which takes over its
                // record, so the item id and any references screens hold stay valid.
                if (known != app) {
                    known.apply(app.record);
                }
                merged.add(known);
            }
        }
        // Nothing added or updated: no rebuild and no notifications.
        if (merged.isEmpty()) {
            return;
        }
        // Lists are captured before the rebuild so notifyZones can compare old against new.
        Map<AppListener, List<LaunchableItem>> before = snapshot();
        rebuild();
        // Iterating a copy lets a screen add or remove screens from inside its callback without
        // breaking the loop.
        for (ScreenBase screen : new ArrayList<>(screens)) {
            screen.onItemsAdded(merged);
        }
        notifyZones(before);
    }

    public void removeItems(List<? extends LaunchableItem> removed) {
        List<LaunchableItem> gone = new ArrayList<>(removed.size());
        for (LaunchableItem item : removed) {
            if (item instanceof AppItem) {
                // Removed by key, so the stored item is the one reported to screens, even when the
                // caller passed a different instance for the same app.
                AppItem known = apps.remove(((AppItem) item).getComponentKey());
                if (known != null) {
                    gone.add(known);
                }
            }
        }
        if (gone.isEmpty()) {
            return;
        }
        // Unlike updateItems, no snapshot is taken, so screens get onItemsRemoved but no per-zone
        // onItemsReplaced.
        rebuild();
        for (ScreenBase screen : new ArrayList<>(screens)) {
            screen.onItemsRemoved(gone);
        }
    }

    /**
     * The user changed the favourites or the hidden apps: the records are updated and stored, the
     * lists rebuilt and the screens told.
     */
    void onListEdited(AppListener list, List<LaunchableItem> newItems) {
        final List<AppRecord> changed = new ArrayList<>();
        if (list == highScores) {
            for (AppItem app : apps.values()) {
                // A position p makes group 3 + p; the third favourite, at index 2, gets group 5.
                int index = newItems.indexOf(app);
                int group = app.record.group;
                if (index >= 0) {
                    group = 3 + index;
                } else if (group >= 3) {
                    // An app dropped from the favourites gets back the group AppItemFactory
                    // computes for it instead of keeping its old position.
                    group = AppItemFactory.computeGroup(app.record, app.getComponentKey());
                }
                // Only records whose group actually changed are stored.
                if (group != app.record.group) {
                    app.record.group = group;
                    changed.add(app.record);
                }
            }
        } else if (list == hidden) {
            for (AppItem app : apps.values()) {
                // Sets or clears the hidden bit alone and keeps the label and icon bits; flags
                // 0x20 become 0x30 when the app is hidden.
                int flags = newItems.contains(app) ? app.flags | AppItem.FLAG_HIDDEN : app.flags & ~AppItem.FLAG_HIDDEN;
                if (flags != app.flags) {
                    app.flags = flags;
                    // Item and record flags are kept equal: rebuild reads isHidden from the item,
                    // while the record is what gets stored.
                    app.record.flags = flags;
                    changed.add(app.record);
                }
            }
        } else {
            // Other lists are only replaced: nothing is stored here, and no rebuild or notifyZones
            // runs.
            list.replace(newItems);
            return;
        }
        // The write is queued before the rebuild; the records are already changed in memory, so
        // the lists show the edit before the database write completes.
        save(changed);
        Map<AppListener, List<LaunchableItem>> before = snapshot();
        rebuild();
        notifyZones(before);
    }

    private void save(final List<AppRecord> records) {
        // Nothing to write, or init has not yet supplied the components; the change stays in
        // memory only.
        if (records.isEmpty() || launcher == null) {
            return;
        }
        final BackgroundTasks tasks = launcher.backgroundTasks;
        // The serial executor runs these writes one at a time off the main thread, in the order
        // they were queued.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ItemDatabase db = tasks.getItemDatabase();
                for (AppRecord record : records) {
                    // Each record is saved on its own, so one failing write is reported and the
                    // rest still go through.
                    try {
                        db.save(record);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }
        });
    }

    private void rebuild() {
        List<LaunchableItem> all = new ArrayList<>();
        List<LaunchableItem> favorites = new ArrayList<>();
        List<LaunchableItem> used = new ArrayList<>();
        List<LaunchableItem> hiddenApps = new ArrayList<>();
        List<LaunchableItem> audio = new ArrayList<>();
        List<LaunchableItem> others = new ArrayList<>();
        for (AppItem app : apps.values()) {
            // Hidden apps go to the hidden list alone and are left out of every other list, all
            // apps included.
            if (app.isHidden()) {
                hiddenApps.add(app);
                continue;
            }
            all.add(app);
            if (app.isPinned()) {
                favorites.add(app);
            } else {
                others.add(app);
            }
            // Apps with no launches stay out of the most-used list.
            if (app.getUsageCount() > 0) {
                used.add(app);
            }
            // Apps whose stored category is music fill the connected audio zone.
            if (app.record.category == CATEGORY_MUSIC) {
                audio.add(app);
            }
        }
        allItems.replace(all);
        highScores.replace(favorites);
        usage.replace(used);
        hidden.replace(hiddenApps);
        connected.replace(audio);
        suggested.replace(others);
    }

    private Map<AppListener, List<LaunchableItem>> snapshot() {
        // LinkedHashMap keeps the listeners' order, so zones are reported in that order.
        Map<AppListener, List<LaunchableItem>> before = new LinkedHashMap<>();
        for (AppListener list : listeners) {
            before.put(list, list.getItems());
        }
        return before;
    }

    /**
     * Each list whose content changed is reported, with what left it and what joined it, to the
     * screens that show it.
     */
    private void notifyZones(Map<AppListener, List<LaunchableItem>> before) {
        for (Map.Entry<AppListener, List<LaunchableItem>> entry : before.entrySet()) {
            AppListener list = entry.getKey();
            List<LaunchableItem> old = entry.getValue();
            List<LaunchableItem> now = list.getItems();
            // An unchanged list sends nothing.
            if (old.equals(now)) {
                continue;
            }
            // Differences by equals: old [A, B, C] and now [B, C, D] give left [A] and joined [D];
            // a pure reorder gives two empty lists, which are still sent.
            List<LaunchableItem> left = new ArrayList<>(old);
            left.removeAll(now);
            List<LaunchableItem> joined = new ArrayList<>(now);
            joined.removeAll(old);
            for (ScreenBase screen : new ArrayList<>(screens)) {
                // Only screens that listen to this zone id are told.
                if (screen.listensTo(list.getZone())) {
                    screen.onItemsReplaced(list.getZone(), left, joined);
                }
            }
        }
    }
}
