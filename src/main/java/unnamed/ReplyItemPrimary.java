package unnamed;

import dralalio.launcher.core.AppComponents;

/**
 * Wraps a launchable item in a ModelItem, passing the fixed value 0.
 */
public class ReplyItemPrimary extends ModelItem {
    public ReplyItemPrimary(AppComponents c, LaunchableItem i) {
        super(c, 0, i);
    }
}
