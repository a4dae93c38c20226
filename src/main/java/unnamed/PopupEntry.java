package unnamed;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.savesystem.sql.ItemKey;

/**
 * An extra entry of an app's long-press popup, shown after its shortcuts.
 */
public abstract class PopupEntry extends LaunchableItem {

    public PopupEntry(AppComponents launcher, ItemKey info) {
        super(launcher, info);
    }
}
