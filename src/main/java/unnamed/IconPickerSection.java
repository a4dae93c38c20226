/*
 * Shows icons for choosing a custom app icon from a folder's categories. onShow reuses categories
 * cached per folder in launcher.appShortcuts, or starts a CategoryLoadTask with this section.
 * setCategories caches a load result. Both paths end in showCategories, which lists the first
 * category's icons. openSearch passes all categories to an IconSearchSection, and applyCustomIcon
 * starts an IconApplyTask and closes every screen.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

import dralalio.launcher.core.AppComponents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class IconPickerSection extends BaseScreen implements IconSource
{
    private boolean showingIcons;
    private List<CategoryGroup> categories = Collections.emptyList();
    /**
     * Holds up to 100 drawables keyed by icon id, dropping the least recently used past that.
     */
    private LruCache<Integer, Drawable> iconCache = new LruCache<Integer, Drawable>(100);
    private final Folder folder;
    private final AppItem item;

    public IconPickerSection(AppComponents components, Folder folder, AppItem item)
    {
        super(components, 11, new Integer[0]);
        this.folder = folder;
        this.item = item;
    }

    @Override
    public Drawable getIcon(int id)
    {
        // Returns null when the id was never cached or has been evicted.
        return iconCache.get(id);
    }

    @Override
    public void putIcon(int id, Drawable icon)
    {
        iconCache.put(id, icon);
    }

    public void openSearch()
    {
        // Does nothing until categories are loaded, since the search section is built from them.
        if(!categories.isEmpty()) {
            launcher.navigator.open(new IconSearchSection(launcher, folder, item, categories), false);
        }
    }

    @Override
    public void applyCustomIcon(Drawable drawable)
    {
        new IconApplyTask().execute(new IconApplyTask.Params(launcher, item, drawable));
        // Closes all screens right after starting the task, without waiting for it to finish.
        navigator.closeAll();
    }

    @Override
    public void onShow()
    {
        super.onShow();
        launcher.viewModel.setGridLayout(true);
        // A non-null cache entry skips the load task entirely.
        List<CategoryGroup> cached = launcher.appShortcuts.get(folder);
        if(cached == null) {
            new CategoryLoadTask().execute(new CategoryLoadTask.Params(this));
        } else {
            showCategories(cached);
        }
    }

    @Override
    public void setInactive()
    {
        super.setInactive();
        launcher.viewModel.setGridLayout(false);
    }

    @Override
    public void onItemsAdded(List<LaunchableItem> items){}

    @Override
    public void onItemsRemoved(List<LaunchableItem> items){}

    public void setCategories(List<CategoryGroup> result)
    {
        // cache the loaded categories for this folder
        launcher.appShortcuts.put(folder, result);
        showCategories(result);
    }

    private void showCategories(List<CategoryGroup> result)
    {
        // Bails out with an error and ends the flow (closeAll) when the section is no longer
        // current, already shows items, or no category was found.
        if(!navigator.getCurrentScreen().equals(this) || !items.isEmpty() || (result.isEmpty()))
        {
            ErrorReporter.showError(launcher.context);
            navigator.closeAll();
            return;
        }

        categories = result;

        // show the icons of the first category
        items = new ArrayList<>(result.size());
        // Only the first category is shown here. The rest are reached through openSearch.
        for(Folder.Entry entry : result.get(0).getItems()) {
            items.add(new IconItem(launcher, this, entry));
        }

        navigator.setItems(items);
        showingIcons = true;
        // The toolbar mode follows getToolbarMode(), 7 once icons are showing.
        launcher.fabState.setMode(getToolbarMode());
    }

    @Override
    public Folder getFolder()
    {
        return folder;
    }

    @Override
    public void onResume()
    {
        // Emptied on every resume, so the next showCategories passes its check that no items are
        // shown yet.
        this.items = Collections.emptyList();
    }

    @Override
    protected int getToolbarMode()
    {
        // 0 until categories are shown.
        return showingIcons ? 7 : 0;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(!(o instanceof IconPickerSection)) return false;
        // Equality needs the superclass check and the same folder; hashCode uses only the folder,
        // so equal sections still share a hash.
        if(!super.equals(o)) return false;
        IconPickerSection that = (IconPickerSection) o;
        return Objects.equals(folder, that.folder);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(folder);
    }
}
