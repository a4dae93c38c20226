/*
 * Exposes the highScores app list as home items: getItems returns that list, and createEntry
 * builds an entry holding the item's index in it, or returns null when the item is absent, logging
 * each request at debug level.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;

import java.util.List;
import timber.log.Timber;

public class HsiProvider extends ItemProvider
{
    private AppListener highScores;

    public HsiProvider(AppComponents components)
    {
        super(components);
        highScores = components.appList.highScores;
    }

    @Override
    public ModelTypedItem createEntry(LaunchableItem item)
    {
        int idx = highScores.indexOf(item);
        Timber.d("requestHSI: %s index: %s", item, idx);
        if(idx < 0) return null;
        return new ModelTypedItem(core, 0, 8, idx, item);
    }

    @Override
    public List<LaunchableItem> getItems()
    {
        return highScores.getItems();
    }

    @Override
    public void onItemsChanged(List<LaunchableItem> items){ }
}
