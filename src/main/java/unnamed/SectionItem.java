/*
 * Header row showing a scrollbar section's title. Its identity for list diffing is its equality:
 * the same id and an equal section.
 */
package unnamed;

import android.view.View;

import java.util.Objects;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.scrollbar.ScrollManager;

public class SectionItem extends HomeItem {
    private ScrollManager.Section section;

    public SectionItem(AppComponents launcher, ScrollManager.Section section) {
        // View type 8 with a generated id.
        super(launcher, 8);
        this.section = section;
    }

    @Override public ScrollManager.Section getScrollbarState() {
        return section;
    }
    @Override public void bind(DropResolver.Holder holder) {
        super.bind(holder);
        holder.titleView.setText(section.title);
        // Forced visible because a reused holder may have had its title hidden.
        holder.titleView.setVisibility(View.VISIBLE);
    }
    @Override public boolean isSameItem(HomeItem o) {
        // Needs both equal ids and equal sections, so two separately built headers with generated
        // ids are never the same item.
        return equals(o);
    }
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SectionItem)) return false;
        if (!super.equals(o)) return false;
        SectionItem that = (SectionItem) o;
        return Objects.equals(section, that.section);
    }

    /**
     * Hashes only the section; equal items share a section, so hashes stay consistent.
     */
    @Override public int hashCode() {
        return Objects.hash(section);
    }
}
