/*
 * Model row with fixed view type 17 and ModelItem's behaviour unchanged.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;

public class PlainModelItem extends ModelItem {

    public PlainModelItem(AppComponents launcher, LaunchableItem model) {
        super(launcher, 17, model);
    }

}
