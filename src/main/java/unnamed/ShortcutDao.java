/*
 * Reads and writes two tables through one SQLiteOpenHelper: the stored app shortcuts, keyed by
 * package, activity class and user serial, and the launch count per activity and user. Bulk writes
 * run inside a transaction, so a failure leaves the earlier contents in place, while single
 * deletes run directly. Rows map to ShortcutRow objects going in and coming out, and
 * ChangedNscQueryItem carries the lighter key-only listing.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dralalio.launcher.util.ComponentUserKey;

/**
 * The shortcuts table: the app shortcuts of every launcher activity and user. All calls block on
 * the database.
 */
public class ShortcutDao {

    private final SQLiteOpenHelper store;

    ShortcutDao(SQLiteOpenHelper store) {
        this.store = store;
    }

    /**
     * The launch counts per activity as saveLaunchCounts stored them. Columns by position: package,
     * class, user serial, count. The caller closes the cursor.
     */
    public Cursor queryLaunchCounts() {
        // The projection fixes the column order, so callers may read by index 0 to 3.
        return store.getReadableDatabase().query(BackgroundTasks.Store.LAUNCH_COUNTS,
                new String[]{"packageName", "className", "userSerial", "count"}, null, null, null, null, null);
    }

    /**
     * Replaces the stored launch counts with the given ones.
     */
    public void saveLaunchCounts(Map<ComponentUserKey, Integer> counts, PackageTracker packageTracker) {
        SQLiteDatabase db = store.getWritableDatabase();
        db.beginTransaction();
        try {
            // Clearing and refilling share one transaction, so readers see either the old counts
            // or the full new set; an empty map leaves the table empty.
            db.delete(BackgroundTasks.Store.LAUNCH_COUNTS, null, null);
            for (Map.Entry<ComponentUserKey, Integer> entry : counts.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("packageName", entry.getKey().getPackageName());
                values.put("className", entry.getKey().getClassName());
                // Stored as a serial, not a UserHandle; getSerial gives -1 for a user that is not
                // a profile, and that -1 is stored as is.
                values.put("userSerial", packageTracker.getSerial(entry.getKey().getUserHandle()));
                values.put("count", entry.getValue());
                db.insert(BackgroundTasks.Store.LAUNCH_COUNTS, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteAll() {
        // Removes every shortcut row of every package and user at once, outside any transaction.
        store.getWritableDatabase().delete(BackgroundTasks.Store.SHORTCUTS, null, null);
    }

    /**
     * Deletes the shortcuts of one package for one user.
     */
    public int deletePackage(String packageName, long userSerial) {
        // Returns the number of rows deleted, which is 0 when the package had none for that user.
        return store.getWritableDatabase().delete(BackgroundTasks.Store.SHORTCUTS,
                "packageName = ? AND userSerial = ?",
                new String[]{packageName, String.valueOf(userSerial)});
    }

    /**
     * Inserts the rows in one transaction and sets each row's rowId.
     */
    public void insertAll(List<ShortcutRow> rows) {
        // An empty list still opens and commits an empty transaction.
        SQLiteDatabase db = store.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ShortcutRow row : rows) {
                ContentValues values = new ContentValues();
                values.put("shortcutId", row.id);
                values.put("packageName", row.packageName);
                values.put("className", row.className);
                values.put("userSerial", row.userId);
                values.put("label", row.label);
                values.put("icon", row.iconBytes);
                values.put("rank", row.rank);
                values.put("intentUris", row.intentUris);
                values.put("lastChangedTime", row.lastChangedTime);
                values.put("flags", row.flags);
                values.put("disabledMessage", row.disabledMessage);
                // insertOrThrow throws on a failed insert, and the transaction then rolls back
                // every row, although rows before it already hold their assigned rowId.
                row.rowId = db.insertOrThrow(BackgroundTasks.Store.SHORTCUTS, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The shortcuts of one activity and user by rank, at most limit of them.
     */
    public List<ShortcutRow> getShortcuts(String packageName, String className, long userSerial, int limit) {
        // Ordered by rank, with _id breaking ties, so shortcuts of equal rank come back in a
        // stable order; limit is passed as the text of the LIMIT clause.
        try (Cursor c = store.getReadableDatabase().query(BackgroundTasks.Store.SHORTCUTS, null,
                "packageName = ? AND className = ? AND userSerial = ?",
                new String[]{packageName, className, String.valueOf(userSerial)},
                null, null, "rank, _id", String.valueOf(limit))) {
            // The cursor count sizes the list up front, and try-with-resources closes the cursor
            // even when a column is missing and getColumnIndexOrThrow throws.
            List<ShortcutRow> rows = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                ShortcutRow row = new ShortcutRow();
                row.rowId = c.getLong(c.getColumnIndexOrThrow("_id"));
                row.id = c.getString(c.getColumnIndexOrThrow("shortcutId"));
                row.packageName = c.getString(c.getColumnIndexOrThrow("packageName"));
                row.className = c.getString(c.getColumnIndexOrThrow("className"));
                row.userId = c.getLong(c.getColumnIndexOrThrow("userSerial"));
                row.label = c.getString(c.getColumnIndexOrThrow("label"));
                row.iconBytes = c.getBlob(c.getColumnIndexOrThrow("icon"));
                row.rank = c.getInt(c.getColumnIndexOrThrow("rank"));
                row.intentUris = c.getString(c.getColumnIndexOrThrow("intentUris"));
                row.lastChangedTime = c.getLong(c.getColumnIndexOrThrow("lastChangedTime"));
                row.flags = c.getInt(c.getColumnIndexOrThrow("flags"));
                row.disabledMessage = c.getString(c.getColumnIndexOrThrow("disabledMessage"));
                rows.add(row);
            }
            return rows;
        }
    }

    /**
     * The key fields of every stored shortcut, for change checks.
     */
    public List<ChangedNscQueryItem> getAll() {
        // Only the five key columns are read, and the values below are fetched by their index in
        // this projection.
        try (Cursor c = store.getReadableDatabase().query(BackgroundTasks.Store.SHORTCUTS,
                new String[]{"shortcutId", "packageName", "lastChangedTime", "userSerial", "className"},
                null, null, null, null, null)) {
            List<ChangedNscQueryItem> items = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                ChangedNscQueryItem item = new ChangedNscQueryItem();
                item.shortcutId = c.getString(0);
                item.packageName = c.getString(1);
                // lastChangedTime is exposed as lastModified on the query item.
                item.lastModified = c.getLong(2);
                item.userSerial = c.getLong(3);
                item.className = c.getString(4);
                // Every item gets the same itemType 5.
                item.itemType = 5;
                items.add(item);
            }
            return items;
        }
    }
}
