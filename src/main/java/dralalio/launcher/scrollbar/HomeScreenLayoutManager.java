/*
 * Vertical list layout that scrolls normally and passes any distance the list could not consume at
 * its first or last item to the shared scroll controller, as an overscroll amount plus a direction
 * flag.
 */
package dralalio.launcher.scrollbar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.core.AppComponents;

import unnamed.ScrollController;

public class HomeScreenLayoutManager extends LinearLayoutManager {
    private final AppComponents components;
    private ScrollController scrollController;

    public HomeScreenLayoutManager(AppComponents components) {
        super(components.context, LinearLayoutManager.VERTICAL, false);
        this.components = components;
        scrollController = components.scrollController;
    }

    @Override
    public int scrollVerticallyBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(delta, recycler, state);
        // Example: delta 50 with 20 scrolled leaves 30 toward the end; delta -40 with -10 scrolled
        // leaves -30, reported as 30 with the flag true.
        int ignoredDelta = delta - scrolled;
        if (ignoredDelta != 0) {
            // The scroll has reached the first or last item.
            // Hand the unused distance to the scroll controller.
            scrollController.onOverscroll(Math.abs(ignoredDelta), ignoredDelta < 0);
        }
        return scrolled;
    }
}
