package unnamed;

import dralalio.launcher.core.AppComponents;

/**
 * Row of a kind 2 item of sub kind 3, a widget; shown by its label and icon like a plain row.
 */
public class WidgetModelItem extends ModelItem {
    public WidgetModelItem(AppComponents launcher, LaunchableItem model) {
        super(launcher, 17, model);
    }
}
