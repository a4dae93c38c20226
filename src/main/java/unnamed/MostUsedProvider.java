/*
 * Supplies most used apps for home, taken from the usage list minus the highScores list.
 * rebuildList recomputes that list at construction, on list changes and on modes 6 and 4.
 * createEntry then drops hidden apps and, past the free slots, apps whose usage count is not above
 * a threshold.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;

import java.util.ArrayList;
import java.util.List;

public class MostUsedProvider extends ItemProvider
{
    private AppListener hiddenIndex;
    private List<LaunchableItem> mostUsed = new ArrayList<>();
    private int usageThreshold;

    public MostUsedProvider(AppComponents components)
    {
        super(components);
        hiddenIndex = components.appList.hidden;
        // The threshold is 7% of the stored count, e.g. 200 gives 14; with no stored value it is
        // 7% of Integer.MAX_VALUE.
        usageThreshold = (int) (components.prefs.getInt("dralalio.launcher.key.HIGH_USAGE_COUNT_v2", Integer.MAX_VALUE) * .07f);
        rebuildList();
    }

    public void onModeChanged(int mode)
    {
        if(mode == 6 || mode == 4) {
            rebuildList();
        }
    }

    private void rebuildList()
    {
        mostUsed.clear();
        mostUsed.addAll(core.appList.usage.getItems());
        // Removing high scores keeps an app from showing in both lists.
        mostUsed.removeAll(core.appList.highScores.getItems());
    }

    public void setUsageThreshold(int usageThreshold)
    {
        this.usageThreshold = (int) (usageThreshold * .07f);
        // The raw count is saved and 7% of it kept in the field, matching how the constructor
        // reads it.
        core.prefs.edit().putInt("dralalio.launcher.key.HIGH_USAGE_COUNT_v2", usageThreshold).apply();
    }

    @Override
    public ModelTypedItem createEntry(LaunchableItem item)
    {
        int idx = mostUsed.indexOf(item);
        if(idx < 0) return null;

        if(hiddenIndex.contains(item)) return null;
        // Free slots are 8 minus the high score count, never below 0; e.g. 3 high scores leave 5,
        // so indexes 0 to 4 pass without the threshold check.
        if(idx >= Math.max(0, 8 - core.appList.highScores.getItems().size()))
        {
            // past the remaining slots, only apps used more than the threshold qualify
            if(!(item instanceof AppItem) || ((AppItem) item).getUsageCount() <= usageThreshold) {
                return null;
            }
        }
        return new ModelTypedItem(core, 0, 11, idx, item);
    }

    @Override
    public List<LaunchableItem> getItems() { return mostUsed; }

    @Override
    public void onItemsChanged(List<LaunchableItem> items)
    {
        rebuildList();
    }
}
