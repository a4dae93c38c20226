/*
 * Maps a launchable model to its row class by kind and, for kind 2, by sub-kind, optionally
 * passing the built row through the notification tracker's wrapper. Unsupported combinations throw
 * a SwitchCaseException carrying the kind.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.SwitchCaseException;

public class ItemFactory {


    /**
     * When withNotifications is true, the built item is passed through
     * notificationTracker.wrapItem and the result returned; otherwise the plain item is returned.
     */
    public static ModelItem create(AppComponents launcher, LaunchableItem appInfo, boolean withNotifications) {
        ModelItem info = create(launcher, appInfo);
        return withNotifications ? launcher.notificationTracker.wrapItem(info) : info;
    }

    public static ModelItem create(AppComponents launcher, LaunchableItem appInfo) {
        // Kind 0 gives an app row with view type 0; kind 2 needs an ItemWithSubKind and gives a
        // shortcut row for sub-kind 0 or a widget row for sub-kind 3; kind 2 with any other
        // sub-kind breaks out and throws with kind 2.
        switch (appInfo.getKind()) {
            case 2:
                int subKind = ((ItemWithSubKind)appInfo).getSubKind();
                switch (subKind) {
                    case 0:
                        return new ShortcutModelItem(launcher, appInfo);
                    case 3:
                        return new WidgetModelItem(launcher, appInfo);
                }
                break;
            case 0:
                return new AppModelItem(launcher, 0, appInfo);
        }
        throw new SwitchCaseException(appInfo.getKind());
    }
}
