/*
 * Runs app search as a screen. search hands the pinned and suggested wrappers, the current matches
 * and the last accepted query to an AppSearchTask. onSearchResult stores the returned matches and
 * rebuilds the item list through onResume. Page changes and app additions or removals go through
 * reload, which rewraps both source lists and reruns the current query. Leaving the screen
 * disables the view model, logs any non-empty query and forgets both queries.
 */
package unnamed;

import android.text.TextUtils;

import dralalio.launcher.core.AppComponents;

import java.util.ArrayList;
import java.util.List;

/**
 * Search page with two columns. Items are one padding row, then matched apps, then a placeholder
 * and matched suggested apps when any of those matched.
 */
public class AppSearchSection extends BaseScreen
{
    private List<HomeItem> pinnedItems, suggestedItems, matchedApps, matchedSuggested;
    private String query = null, previousQuery = null;
    private PaddingItem topPaddingItem;
    private PlaceholderItem moreAppsItem;

    /**
     * Wraps each launchable in an AppModelItem with 0 as its second argument, keeping the input
     * order; an empty input gives an empty list.
     */
    private List<HomeItem> wrapItems(List<LaunchableItem> items)
    {
        List<HomeItem> wrapped = new ArrayList<>(items.size());
        for(LaunchableItem i : items) wrapped.add(new AppModelItem(launcher, 0, i));
        return wrapped;
    }

    public AppSearchSection(AppComponents components)
    {
        super(components, 5, new Integer[]{11});
        items = new ArrayList<>();

        topPaddingItem = new PaddingItem(components, components.screenMetrics.getTopPadding());
        moreAppsItem = new PlaceholderItem(components, 5, 19, 131078L);
        // The first wrappers come from components; reload later rebuilds them from
        // launcher.appList.
        pinnedItems = wrapItems(components.appList.pinned.getItems());
        suggestedItems = wrapItems(components.appList.suggested.getItems());

        // query-dependent items
        matchedApps = new ArrayList<>();
        matchedSuggested = new ArrayList<>();
    }

    private void reload()
    {
        // Clearing previousQuery and both match lists first means the rerun search is not handed
        // matches or a query built from the old source lists.
        previousQuery = null;
        matchedApps.clear();
        matchedSuggested.clear();
        pinnedItems = wrapItems(launcher.appList.pinned.getItems());
        suggestedItems = wrapItems(launcher.appList.suggested.getItems());
        // Reruns with the current query, which is null after setInactive.
        search(query);
    }

    @Override
    public void onResume()
    {
        // The extra two slots hold topPaddingItem and moreAppsItem.
        items = new ArrayList<HomeItem>(matchedApps.size() + matchedSuggested.size() + 2);
        items.add(topPaddingItem);
        items.addAll(matchedApps);
        // The placeholder is added only when suggested apps matched, so it never trails an empty
        // group.
        if(!matchedSuggested.isEmpty()) {
            items.add(moreAppsItem);
            items.addAll(matchedSuggested);
        }
    }

    public void search(String query)
    {
        this.query = query;

        AppSearchTask.FilterParams params = new AppSearchTask.FilterParams(this, pinnedItems,
                suggestedItems, matchedApps, matchedSuggested, previousQuery, query);
        // onSearchResult takes this task's FilterResult, so results arrive there rather than being
        // returned here.
        new AppSearchTask().execute(params);

    }

    public boolean isQueryEmpty()
    {
        return TextUtils.isEmpty(query);
    }

    public void onSearchResult(AppSearchTask.FilterResult result)
    {
        // don't accept results if we're not in this section anymore
        if(!navigator.getCurrentScreen().equals(this)) return;

        // The query that produced these matches is kept so the next search can pass it as
        // previousQuery.
        previousQuery = result.query;
        matchedApps = result.pinnedMatches;
        matchedSuggested = result.suggestedMatches;
        // onResume rebuilds items from the new matches before the navigator is told they changed.
        onResume();
        navigator.notifyItemsChanged();
    }

    @Override
    public void onShow()
    {
        super.onShow();
        // Search input stays enabled only while this section is shown; setInactive turns it off
        // again.
        launcher.viewModel.setEnabled(true);
    }

    @Override
    protected int getFabMode()
    {
        return super.getFabMode();
    }

    @Override
    public void setInactive()
    {
        super.setInactive();
        launcher.viewModel.setEnabled(false);
        if(!TextUtils.isEmpty(query)) {
            // Only a non-empty query is logged, once, as the screen goes inactive.
            launcher.analytics.logSearch(query);
        }
        query = null;
        previousQuery = null;
    }

    @Override
    public void onPageChanged(int id)
    {
        super.onPageChanged(id);
        reload();
    }

    @Override
    public void onItemsAdded(List<LaunchableItem> items)
    {
        reload();
    }

    @Override
    public void onItemsRemoved(List<LaunchableItem> items)
    {
        reload();
    }

    @Override
    protected int getToolbarMode()
    {
        // Mode 2 makes FabStateController clear the title and show the action.
        return 2;
    }
}
