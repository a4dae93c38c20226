/*
 * Empty row of a fixed pixel height, used as a spacer in the apps section. bind resizes the
 * container only when its height differs, then applies visibility. Two padding rows count as the
 * same content only when they share both id and height.
 */
package unnamed;

import java.util.Objects;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.scrollbar.ScrollManager;
import dralalio.launcher.util.LauncherUtils;

public class PaddingItem extends HomeItem implements TypedItem {
    private int height;

    /**
     * Lets subclasses such as ClockItem choose the view type and a fixed id.
     */
    public PaddingItem(AppComponents launcher, int viewType, int paddingHeightPx, long itemId) {
        super(launcher, viewType, itemId);
        this.height = paddingHeightPx;
    }

    /**
     * View type 1 with a generated id.
     */
    public PaddingItem(AppComponents launcher, int paddingHeightPx) {
        super(launcher, 1);
        this.height = paddingHeightPx;
    }

    @Override public ScrollManager.Section getScrollbarState() {
        return ScrollManager.Section.APPS;
    }

    @Override public int getInfoType() {
        return 0;
    }

    @Override public int getSubType() {
        return 0;
    }

    @Override public void bind(DropResolver.Holder holder) {
        // The height is set before super.bind, and only when it differs, which avoids a layout
        // request on each rebind.
        if (holder.container.getHeight() != height) {
            LauncherUtils.setHeight(holder.container, height);
        }
        super.bind(holder);
    }

    @Override public boolean isSameContent(HomeItem o) {
        // Uses equals, so the content check needs the same id and height but ignores the
        // visibility flag that HomeItem.isSameContent compares.
        return equals(o);
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PaddingItem)) return false;
        // Runs the id check from HomeItem, so two spacers of equal height with different ids are
        // not equal.
        if (!super.equals(o)) return false;
        PaddingItem that = (PaddingItem) o;
        return height == that.height;
    }

    @Override public int hashCode() {
        return Objects.hash(height);
    }

    @Override public String toString() {
        return "PaddingHSI";
    }
}
