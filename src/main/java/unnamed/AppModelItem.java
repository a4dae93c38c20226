/*
 * Builds a home list row for an app model; if the scrollbar is being dragged when the row is
 * built, it starts visible only when its model's section is the current one.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.scrollbar.ScrollManager;

public class AppModelItem extends ModelItem {
    public AppModelItem(AppComponents launcher, int viewType, LaunchableItem model) {
        super(launcher, viewType, model);

        if (launcher.scrollbar.isDragging()) {
            ScrollManager.Section state = launcher.scrollbar.getCurrentSection();
            if (state != null) {
                setVisibleFor(state);
            }
        }
    }
}
