/*
 * Searches icons across all categories passed in from the icon picker. search hands the
 * categories, the current results and the last accepted query to an IconSearchTask. onSearchResult
 * stores the returned items and copies them into the displayed list through onResume. Choosing an
 * icon starts an IconApplyTask and closes every screen.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;

import dralalio.launcher.core.AppComponents;

import java.util.ArrayList;
import java.util.List;

public class IconSearchSection extends BaseScreen implements IconSource
{
    private String query = null, previousQuery = null;
    /**
     * Last accepted results; the shown items are a copy of this list.
     */
    private List<IconItem> results = new ArrayList<>();
    private final Folder folder;
    private final AppItem item;
    private final List<CategoryGroup> categories;
    /**
     * Holds up to 100 drawables keyed by id, separate from the picker's cache.
     */
    private LruCache<Integer, Drawable> iconCache = new LruCache<>(100);

    public IconSearchSection(AppComponents components, Folder folder, AppItem item, List<CategoryGroup> categories)
    {
        super(components, 12, new Integer[0]);
        items = new ArrayList<>();
        this.folder = folder;
        this.item = item;
        this.categories = categories;
    }

    @Override
    public Drawable getIcon(int id)
    {
        return iconCache.get(id);
    }

    @Override
    public void putIcon(int id, Drawable icon)
    {
        iconCache.put(id, icon);
    }

    @Override
    public Folder getFolder()
    {
        return folder;
    }

    @Override
    public void onResume()
    {
        // A copy, so later changes to results do not alter the shown list.
        items = new ArrayList<>(results);
    }

    public void search(String query)
    {
        this.query = query;
        // Passes the results and previous query along with the query. The task's output arrives
        // through onSearchResult.
        new IconSearchTask().execute(new IconSearchTask.SearchParams(launcher, this, categories, results, previousQuery, query));
    }

    public boolean isQueryEmpty()
    {
        return TextUtils.isEmpty(query);
    }

    public void onSearchResult(IconSearchTask.SearchResult result)
    {
        // don't accept results if we're not in this section anymore
        if(!navigator.getCurrentScreen().equals(this)) return;
        // Stored so the next search can pass the query that produced the current results.
        this.previousQuery = result.query;
        this.results = result.items;
        onResume();
        navigator.notifyItemsChanged();
    }

    @Override
    public void onShow()
    {
        super.onShow();
        launcher.viewModel.setEnabled(true);
        launcher.viewModel.setGridLayout(true);
        // Logged on every show, not once per search.
        launcher.analytics.logEvent("custom_icon_search");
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
        launcher.viewModel.setGridLayout(false);
        // Undoes both view model settings made in onShow.
        launcher.viewModel.setEnabled(false);
        // Clears query and previousQuery, so a later visit starts with an empty query.
        query = null;
        previousQuery = null;
    }

    @Override
    public void applyCustomIcon(Drawable drawable)
    {
        new IconApplyTask().execute(new IconApplyTask.Params(launcher, item, drawable));
        navigator.closeAll();
    }

    @Override
    public void onItemsAdded(List<LaunchableItem> items){}

    @Override
    public void onItemsRemoved(List<LaunchableItem> items){}

    @Override
    protected int getToolbarMode()
    {
        // Mode 8 makes FabStateController clear the title and hide the action.
        return 8;
    }
}
