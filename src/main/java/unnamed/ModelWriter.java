package unnamed;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import dralalio.launcher.savesystem.sql.ItemKey;

/**
 * Stores the content of item groups (such as the favourites): per group, the keys of its items in
 * their order. All calls block on the database.
 */
public class ModelWriter {

    private final SQLiteOpenHelper store;

    ModelWriter(SQLiteOpenHelper store) {
        this.store = store;
    }

    /**
     * Adds the items to the group after its stored ones, in list order; an item already in the
     * group keeps its place.
     */
    public void saveItems(int groupId, List<LaunchableItem> items) {
        SQLiteDatabase db = store.getWritableDatabase();
        db.beginTransaction();
        try {
            String group = String.valueOf(groupId);
            long position = DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(position) + 1, 0) FROM "
                    + BackgroundTasks.Store.GROUP_ITEMS + " WHERE groupId = ?", new String[]{group});
            for (LaunchableItem item : items) {
                ItemKey key = item.getInfo();
                ContentValues values = new ContentValues();
                values.put("groupId", groupId);
                values.put("itemId", key.getId());
                values.put("itemType", key.getType());
                values.put("position", position);
                if (db.insertWithOnConflict(BackgroundTasks.Store.GROUP_ITEMS, null, values,
                        SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                    position++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
