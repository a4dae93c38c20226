/*
 * Model row whose info type and subtype are whatever the caller passes, so lists can tag any
 * launchable model with their own TypedItem values.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;

public class ModelTypedItem extends ModelItem implements TypedItem {
    private int typeValue;
    private int subTypeValue;

    public ModelTypedItem(AppComponents launcher, int viewType,
                          int type, int subType, LaunchableItem model) {
        super(launcher, viewType, model);
        this.typeValue = type;
        this.subTypeValue = subType;
    }

    @Override public int getInfoType() {
        return typeValue;
    }

    @Override public int getSubType() {
        return subTypeValue;
    }
}
