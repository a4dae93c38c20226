/*
 * Base for sources of home items: each subclass supplies a list, reacts to list changes and turns
 * an item into an entry or null.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;

import java.util.List;

public abstract class ItemProvider
{
    protected final AppComponents core;
    protected final HomeScreen manager;

    public ItemProvider(AppComponents core)
    {
        this.core = core;
        // The home screen is read once here, so the navigator must already hold it when a provider
        // is built.
        this.manager = core.navigator.getHomeScreen();
    }

    public abstract List<LaunchableItem> getItems();

    public abstract void onItemsChanged(List<LaunchableItem> items);

    public abstract ModelTypedItem createEntry(LaunchableItem item);
}
