/*
 * Keeps one SQLiteOpenHelper over launcher_store.db and gives out one shared instance of each
 * table accessor, built on first request around that helper. Each getter is synchronized on this
 * object, so background tasks asking at the same moment get the same accessor, not two. All
 * accessors share the one Store, so shutdown closes the helper under every one of them.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the app's one SQLite store and hands out the accessors for its tables. Every accessor call
 * blocks on the database, so callers run it from background tasks.
 */
public class BackgroundTasks {

    private final Store store;
    /**
     * Each accessor field stays null until its getter first runs, then is reused for the object's
     * life; shutdown does not reset these fields.
     */
    private ItemDatabase itemDatabase;
    private ShortcutDao shortcutDao;
    private ModelWriter modelWriter;
    private ShortcutStore shortcutStore;
    private WidgetStore widgetStore;

    public BackgroundTasks(Context context) {
        // The application context is passed on, so the helper holds that context and not whatever
        // Activity or Service was given.
        store = new Store(context.getApplicationContext());
    }

    /**
     * Creation happens under the object lock; without synchronized, two threads both seeing null
     * could each build an ItemDatabase.
     */
    public synchronized ItemDatabase getItemDatabase() {
        if (itemDatabase == null)
            itemDatabase = new ItemDatabase(store);
        return itemDatabase;
    }

    public synchronized ShortcutDao getShortcutDao() {
        if (shortcutDao == null)
            shortcutDao = new ShortcutDao(store);
        return shortcutDao;
    }

    public synchronized ModelWriter getModelWriter() {
        if (modelWriter == null)
            modelWriter = new ModelWriter(store);
        return modelWriter;
    }

    public synchronized ShortcutStore shortcutStore() {
        if (shortcutStore == null)
            shortcutStore = new ShortcutStore(store);
        return shortcutStore;
    }

    public synchronized WidgetStore widgetStore() {
        if (widgetStore == null)
            widgetStore = new WidgetStore(store);
        return widgetStore;
    }

    /**
     * Closes the store; a later accessor call reopens it.
     */
    public void shutdown() {
        store.close();
    }

    /**
     * Schema of the store: apps, platform/XML shortcuts, group contents and the legacy shortcut
     * and widget entities.
     */
    static class Store extends SQLiteOpenHelper {
        static final String APPS = "apps";
        static final String SHORTCUTS = "shortcuts";
        static final String GROUP_ITEMS = "group_items";
        static final String LEGACY_SHORTCUTS = "legacy_shortcuts";
        static final String LEGACY_WIDGETS = "legacy_widgets";
        static final String LAUNCH_COUNTS = "launch_counts";

        Store(Context context) {
            // SQLiteOpenHelper compares this version 1 with the one stored in the file to choose
            // between onCreate, onUpgrade or nothing.
            super(context, "launcher_store.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created. The UNIQUE constraint allows one
            // apps row per package, class and user serial, the same triple AppReloader keys stored
            // records by; item_order and item_group sidestep the SQL words ORDER and GROUP.
            db.execSQL("CREATE TABLE " + APPS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "packageName TEXT NOT NULL, className TEXT NOT NULL, userSerial INTEGER NOT NULL, "
                    + "label TEXT, sortLabel TEXT, flags INTEGER NOT NULL DEFAULT 0, icon BLOB, "
                    + "item_order INTEGER NOT NULL DEFAULT 0, category INTEGER NOT NULL DEFAULT -1, "
                    + "item_group INTEGER NOT NULL DEFAULT 0, versionCode INTEGER NOT NULL DEFAULT -1, "
                    + "launchCount INTEGER NOT NULL DEFAULT 0, connection TEXT, "
                    + "createdTime INTEGER NOT NULL DEFAULT 0, updatedTime INTEGER NOT NULL DEFAULT 0, "
                    + "firstInstallTime INTEGER NOT NULL DEFAULT 0, "
                    + "UNIQUE (packageName, className, userSerial))");
            db.execSQL("CREATE TABLE " + SHORTCUTS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "shortcutId TEXT NOT NULL, packageName TEXT NOT NULL, className TEXT, "
                    + "userSerial INTEGER NOT NULL, label TEXT, icon BLOB, rank INTEGER NOT NULL DEFAULT 0, "
                    + "intentUris TEXT, lastChangedTime INTEGER NOT NULL DEFAULT 0, "
                    + "flags INTEGER NOT NULL DEFAULT 0, disabledMessage TEXT)");
            // Serves lookups of an activity's shortcuts by package, class and user; it is not
            // unique, since one activity can have many shortcuts.
            db.execSQL("CREATE INDEX shortcuts_activity ON " + SHORTCUTS
                    + " (packageName, className, userSerial)");
            // The composite primary key keeps one count per activity and user; a second insert for
            // the same triple fails as a constraint error.
            db.execSQL("CREATE TABLE " + LAUNCH_COUNTS + " ("
                    + "packageName TEXT NOT NULL, className TEXT NOT NULL, userSerial INTEGER NOT NULL, "
                    + "count INTEGER NOT NULL, PRIMARY KEY (packageName, className, userSerial))");
            // An item of a given type can appear at most once in a group; position orders the
            // group but is not in the key, so two items may share a position.
            db.execSQL("CREATE TABLE " + GROUP_ITEMS + " ("
                    + "groupId INTEGER NOT NULL, position INTEGER NOT NULL, "
                    + "itemId INTEGER NOT NULL, itemType INTEGER NOT NULL, "
                    + "PRIMARY KEY (groupId, itemId, itemType))");
            db.execSQL("CREATE TABLE " + LEGACY_SHORTCUTS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL, "
                    + "packageName TEXT, className TEXT, userSerial INTEGER NOT NULL DEFAULT 0, "
                    + "label TEXT, icon BLOB, intentUri TEXT)");
            // Keyed by the platform's appWidgetId instead of an autoincrement id.
            db.execSQL("CREATE TABLE " + LEGACY_WIDGETS + " ("
                    + "appWidgetId INTEGER PRIMARY KEY, packageName TEXT, className TEXT, "
                    + "userSerial INTEGER NOT NULL DEFAULT 0, label TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists so far.
        }
    }
}
