package unnamed;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.scrollbar.ScrollManager;

public class PlaceholderItem extends HomeItem implements TypedItem {
    private int type;
    public PlaceholderItem(AppComponents launcher, int type, long itemId) {
        // Defaults the view type to 7.
        this(launcher, type, 7, itemId);
        this.type = type;
    }

    public PlaceholderItem(AppComponents launcher, int type,
                           int viewType, long itemId) {
        super(launcher, viewType, itemId);
        this.type = type;
    }

    @Override public boolean equals(Object o) {
        // Ignores type and id, so any two placeholders are equal.
        return o instanceof PlaceholderItem;
    }

    @Override public int getInfoType() {
        return type;
    }

    @Override public ScrollManager.Section getScrollbarState() {
        return ScrollManager.Section.FAVORITES;
    }

    @Override public int getSubType() {
        return 0;
    }
}
