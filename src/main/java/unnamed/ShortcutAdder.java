package unnamed;

import java.util.ArrayList;
import java.util.List;

import dralalio.launcher.core.AppComponents;

/**
 * Adds a shortcut the user just created (legacy picker) to the favourites group, as a launchable
 * shortcut item that starts the shortcut's intent.
 */
public class ShortcutAdder {

    public ShortcutAdder(AppComponents launcher, ShortcutEntity entity) {
        // A shortcut needs an intent to start and a package to be keyed under.
        if (entity == null || entity.intentUri == null || entity.packageName == null)
            return;
        ShortcutRow row = new ShortcutRow();
        row.rowId = entity.id;
        row.id = "legacy_" + entity.id;
        row.packageName = entity.packageName;
        row.className = entity.className;
        row.userId = entity.userSerial;
        row.label = entity.label;
        row.iconBytes = entity.icon;
        row.intentUris = entity.intentUri;
        row.flags = 8;
        List<LaunchableItem> items = new ArrayList<>(1);
        items.add(new ShortcutItem(launcher, row));
        new AddItemsTask().execute(new AddItemsTask.AddItemsParams(launcher, AppListManager.ZONE_FAVORITES, items));
    }
}
