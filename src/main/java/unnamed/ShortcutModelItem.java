package unnamed;

import dralalio.launcher.core.AppComponents;

/**
 * Row of a kind 2 item of sub kind 0, a shortcut; bound like an app row.
 */
public class ShortcutModelItem extends ModelItem {
    public ShortcutModelItem(AppComponents launcher, LaunchableItem model) {
        super(launcher, 0, model);
    }
}
