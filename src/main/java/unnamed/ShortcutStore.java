/*
 * Reads and writes ShortcutEntity rows in the LEGACY_SHORTCUTS table through an SQLiteOpenHelper,
 * mapping each field to a column of the same name. deleteTypes and insertAll run their statements
 * in one transaction, so a failure partway through leaves the table as it was. The single insert
 * commits on its own. insertAll and the public insert share the private insert, which writes the
 * new row id back onto the entity. get reads one row back into a new entity.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The legacy shortcuts table: created shortcuts and the picker's previews. All calls block on
 * the database.
 */
public class ShortcutStore {

    /**
     * Each call asks this helper for its database instead of holding a database open itself.
     */
    private final SQLiteOpenHelper store;

    ShortcutStore(SQLiteOpenHelper store) {
        this.store = store;
    }

    /**
     * Deletes every entity of the given types.
     */
    public void deleteTypes(int... types) {
        SQLiteDatabase db = store.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int type : types) {
                // Each type is removed with one statement. A type with no rows deletes nothing,
                // and an empty types array commits an empty transaction.
                db.delete(BackgroundTasks.Store.LEGACY_SHORTCUTS, "type = ?", new String[]{String.valueOf(type)});
            }
            // endTransaction rolls back unless this was reached, so an exception from any delete
            // keeps every row.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts every entity in one transaction and sets each one's id. If any insert throws, none
     * of the rows are kept.
     */
    public void insertAll(List<ShortcutEntity> entities) {
        SQLiteDatabase db = store.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ShortcutEntity entity : entities) {
                insert(db, entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts the entity and sets its id to the new row's.
     */
    public void insert(ShortcutEntity entity) {
        // This runs outside any explicit transaction, so the row is committed as soon as the call
        // returns.
        insert(store.getWritableDatabase(), entity);
    }

    /**
     * Returns null when no entity has the id.
     */
    public ShortcutEntity get(long id) {
        // Try-with-resources closes the cursor on both the null return and the entity return.
        try (Cursor c = store.getReadableDatabase().query(BackgroundTasks.Store.LEGACY_SHORTCUTS, null,
                "_id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            // Only the first matching row is read.
            if (!c.moveToFirst())
                return null;
            ShortcutEntity entity = new ShortcutEntity();
            // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a column,
            // rather than reading index -1.
            entity.id = c.getLong(c.getColumnIndexOrThrow("_id"));
            entity.type = c.getInt(c.getColumnIndexOrThrow("type"));
            entity.packageName = c.getString(c.getColumnIndexOrThrow("packageName"));
            entity.className = c.getString(c.getColumnIndexOrThrow("className"));
            entity.userSerial = c.getLong(c.getColumnIndexOrThrow("userSerial"));
            entity.label = c.getString(c.getColumnIndexOrThrow("label"));
            entity.icon = c.getBlob(c.getColumnIndexOrThrow("icon"));
            entity.intentUri = c.getString(c.getColumnIndexOrThrow("intentUri"));
            return entity;
        }
    }

    private static void insert(SQLiteDatabase db, ShortcutEntity entity) {
        ContentValues values = new ContentValues();
        values.put("type", entity.type);
        values.put("packageName", entity.packageName);
        values.put("className", entity.className);
        values.put("userSerial", entity.userSerial);
        values.put("label", entity.label);
        values.put("icon", entity.icon);
        values.put("intentUri", entity.intentUri);
        // No id is put into the values, so the database assigns the row id. insertOrThrow throws
        // SQLException instead of returning -1, so entity.id is only set after a successful
        // insert.
        entity.id = db.insertOrThrow(BackgroundTasks.Store.LEGACY_SHORTCUTS, null, values);
    }
}
