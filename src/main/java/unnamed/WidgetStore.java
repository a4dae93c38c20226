package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The legacy widgets table, keyed by app widget id. All calls block on the database.
 */
public class WidgetStore {

    private final SQLiteOpenHelper store;

    WidgetStore(SQLiteOpenHelper store) {
        this.store = store;
    }

    /**
     * Inserts the widget, or replaces the one stored under the same id.
     */
    public void insert(WidgetEntity entity) {
        ContentValues values = new ContentValues();
        values.put("appWidgetId", entity.id);
        values.put("packageName", entity.packageName);
        values.put("className", entity.className);
        values.put("userSerial", entity.userSerial);
        values.put("label", entity.label);
        store.getWritableDatabase().insertWithOnConflict(BackgroundTasks.Store.LEGACY_WIDGETS, null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns null when no widget has the id.
     */
    public WidgetEntity get(int id) {
        try (Cursor c = store.getReadableDatabase().query(BackgroundTasks.Store.LEGACY_WIDGETS, null,
                "appWidgetId = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            if (!c.moveToFirst())
                return null;
            WidgetEntity entity = new WidgetEntity();
            entity.id = c.getInt(c.getColumnIndexOrThrow("appWidgetId"));
            entity.packageName = c.getString(c.getColumnIndexOrThrow("packageName"));
            entity.className = c.getString(c.getColumnIndexOrThrow("className"));
            entity.userSerial = c.getLong(c.getColumnIndexOrThrow("userSerial"));
            entity.label = c.getString(c.getColumnIndexOrThrow("label"));
            return entity;
        }
    }
}
