/*
 * Stores and reads AppRecord rows through a SQLiteOpenHelper, opening the readable or writable
 * database on each call. Reads turn each cursor row into a new AppRecord by column name (read,
 * readAll). Writes go through write, which updates the row with the same package, class and user
 * serial and inserts only when none matched, so save and saveAll insert or replace. Lists come
 * back ordered by item_order, then _id.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps table: one AppRecord per launcher activity and user, keyed by package, class and user
 * serial. All calls block on the database.
 */
public class ItemDatabase {

    /**
     * Used by find, delete and write; its three placeholders take the package name, the class name
     * and the user serial as a string, in that order.
     */
    private static final String KEY = "packageName = ? AND className = ? AND userSerial = ?";

    private final SQLiteOpenHelper store;

    ItemDatabase(SQLiteOpenHelper store) {
        this.store = store;
    }

    /**
     * Returns null when no record is stored for the key.
     */
    public AppRecord find(String packageName, String className, long userSerial) {
        // The limit of "1" reads a single row; if several rows shared the key, which one is
        // returned is not fixed, since there is no order.
        try (Cursor cursor = store.getReadableDatabase().query(BackgroundTasks.Store.APPS, null, KEY,
                new String[]{packageName, className, String.valueOf(userSerial)},
                null, null, null, "1")) {
            return cursor.moveToFirst() ? read(cursor) : null;
        }
    }

    /**
     * All records, in list order.
     */
    public List<AppRecord> getAll() {
        // Rows with the same item_order keep a steady order by _id.
        try (Cursor cursor = store.getReadableDatabase().query(BackgroundTasks.Store.APPS, null,
                null, null, null, null, "item_order, _id")) {
            return readAll(cursor);
        }
    }

    /**
     * Returns an empty list when the package has no rows for that user serial.
     */
    public List<AppRecord> getForPackage(String packageName, long userSerial) {
        try (Cursor cursor = store.getReadableDatabase().query(BackgroundTasks.Store.APPS, null,
                "packageName = ? AND userSerial = ?",
                new String[]{packageName, String.valueOf(userSerial)},
                null, null, "item_order, _id")) {
            return readAll(cursor);
        }
    }

    /**
     * Inserts the record, or replaces the stored one with the same key.
     */
    public void save(AppRecord item) {
        write(store.getWritableDatabase(), item);
    }

    /**
     * All writes share one transaction, so they are kept together or not at all. If any write
     * throws, setTransactionSuccessful is skipped and endTransaction rolls back the rows already
     * written in the loop.
     */
    public void saveAll(List<AppRecord> items) {
        SQLiteDatabase db = store.getWritableDatabase();
        db.beginTransaction();
        try {
            for (AppRecord item : items) {
                write(db, item);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns how many rows were removed, 0 when no row matched.
     */
    public int delete(String packageName, String className, long userSerial) {
        return store.getWritableDatabase().delete(BackgroundTasks.Store.APPS, KEY,
                new String[]{packageName, className, String.valueOf(userSerial)});
    }

    public int deletePackage(String packageName, long userSerial) {
        return store.getWritableDatabase().delete(BackgroundTasks.Store.APPS,
                "packageName = ? AND userSerial = ?",
                new String[]{packageName, String.valueOf(userSerial)});
    }

    /**
     * A null where clause removes every row in the table.
     */
    public void deleteAll() {
        store.getWritableDatabase().delete(BackgroundTasks.Store.APPS, null, null);
    }

    private static void write(SQLiteDatabase db, AppRecord item) {
        ContentValues values = new ContentValues();
        values.put("packageName", item.packageName);
        values.put("className", item.className);
        values.put("userSerial", item.userSerial);
        // label and sortLabel are CharSequences stored as plain strings through toString, so any
        // styling spans are lost; null is stored as null.
        values.put("label", item.label == null ? null : item.label.toString());
        values.put("sortLabel", item.sortLabel == null ? null : item.sortLabel.toString());
        values.put("flags", item.flags);
        values.put("icon", item.icon);
        values.put("item_order", item.order);
        values.put("category", item.category);
        values.put("item_group", item.group);
        values.put("versionCode", item.versionCode);
        values.put("launchCount", item.launchCount);
        values.put("connection", item.connection);
        values.put("createdTime", item.createdTime);
        values.put("updatedTime", item.updatedTime);
        values.put("firstInstallTime", item.firstInstallTime);
        // The update runs first. When it changes 0 rows the key is new, and the row is inserted;
        // insertOrThrow throws on a failed insert instead of returning -1.
        int updated = db.update(BackgroundTasks.Store.APPS, values, KEY,
                new String[]{item.packageName, item.className, String.valueOf(item.userSerial)});
        if (updated == 0) {
            db.insertOrThrow(BackgroundTasks.Store.APPS, null, values);
        }
    }

    private static List<AppRecord> readAll(Cursor cursor) {
        // getCount only sizes the list; moveToNext starts before the first row and visits each row
        // once.
        List<AppRecord> items = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            items.add(read(cursor));
        }
        return items;
    }

    /**
     * Reads the row the cursor is on. getColumnIndexOrThrow throws if a column is missing from the
     * query, and a null label column is read back as null.
     */
    private static AppRecord read(Cursor c) {
        AppRecord item = new AppRecord();
        item.packageName = c.getString(c.getColumnIndexOrThrow("packageName"));
        item.className = c.getString(c.getColumnIndexOrThrow("className"));
        item.userSerial = c.getLong(c.getColumnIndexOrThrow("userSerial"));
        item.label = c.getString(c.getColumnIndexOrThrow("label"));
        item.sortLabel = c.getString(c.getColumnIndexOrThrow("sortLabel"));
        item.flags = c.getInt(c.getColumnIndexOrThrow("flags"));
        item.icon = c.getBlob(c.getColumnIndexOrThrow("icon"));
        item.order = c.getInt(c.getColumnIndexOrThrow("item_order"));
        item.category = c.getInt(c.getColumnIndexOrThrow("category"));
        item.group = c.getInt(c.getColumnIndexOrThrow("item_group"));
        item.versionCode = c.getInt(c.getColumnIndexOrThrow("versionCode"));
        item.launchCount = c.getInt(c.getColumnIndexOrThrow("launchCount"));
        item.connection = c.getString(c.getColumnIndexOrThrow("connection"));
        item.createdTime = c.getLong(c.getColumnIndexOrThrow("createdTime"));
        item.updatedTime = c.getLong(c.getColumnIndexOrThrow("updatedTime"));
        item.firstInstallTime = c.getLong(c.getColumnIndexOrThrow("firstInstallTime"));
        return item;
    }
}
