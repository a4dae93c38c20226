/*
 * Base for screens that rebuild their items through loadItems. Non-scrollable sections load before
 * being shown. Page changes and app additions or removals go through refreshIfNeeded. It reloads
 * and updates the scrollbar sections, and when this section is current it also notifies the
 * navigator and syncs the toolbar and FAB modes.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;

import java.util.List;

public abstract class ReloadableSection extends BaseScreen
{
    protected ReloadableSection(AppComponents components, int screen_mode, Integer[] columnFeatures)
    {
        super(components, screen_mode, columnFeatures);
    }

    public abstract void loadItems();

    @Override
    public void onShow()
    {
        if(!isScrollable()) {
            // Scrollable sections skip this and reload through refreshIfNeeded instead.
            loadItems();
        }

        super.onShow();
    }

    public void refreshIfNeeded()
    {
        boolean isCurrent = navigator.isCurrent(this);
        // Reloads when scrollable, or when inactive while current; an active, non-scrollable
        // current section is left alone.
        if(isScrollable() || (!active && isCurrent)) {
            loadItems();
            launcher.scrollbar.setSections(getDisplayedScreen(), true);
            // A section that is not current still gets its scrollbar sections updated, but no
            // change notice or mode change.
            if(!isCurrent) return;
            navigator.notifyItemsChanged();

            FabStateController fabCtrl = launcher.fabState;
            fabCtrl.setMode(getToolbarMode());
            fabCtrl.setFabModeQuietly(getFabMode());
        }
    }

    @Override
    public void onPageChanged(int id)
    {
        refreshIfNeeded();
    }

    @Override
    public void onItemsAdded(List<LaunchableItem> items)
    {
        refreshIfNeeded();
    }

    @Override
    public void onItemsRemoved(List<LaunchableItem> items)
    {
        refreshIfNeeded();
    }
}
