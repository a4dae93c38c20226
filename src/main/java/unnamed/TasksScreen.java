/*
 * Shows a fixed screen of type 13: top padding followed by five info items with kinds 1, 2, 3, 4
 * and 7. It ignores app-list changes.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;

import java.util.ArrayList;
import java.util.List;

public class TasksScreen extends BaseScreen {
	
	protected TasksScreen(AppComponents launcher) {
		super(launcher, 13, new Integer[0]);
	}
	
	@Override
	protected int getToolbarMode() {
		return 0;
	}
	
	/**
	 * Each resume builds a new list, so the padding follows the current top padding.
	 */
	@Override
	public void onResume() {
		items = new ArrayList<>();
		items.add(new PaddingItem(launcher, launcher.screenMetrics.getTopPadding()));
		items.add(new InfoItem(launcher, null, 1));
		items.add(new InfoItem(launcher, null, 2));
		items.add(new InfoItem(launcher, null, 3));
		items.add(new InfoItem(launcher, null, 4));
		items.add(new InfoItem(launcher, null, 7));
	}
	
	@Override
	public void onItemsAdded(List<LaunchableItem> addedItems) {
	
	}
	
	@Override
	public void onItemsRemoved(List<LaunchableItem> changedItems) {
	
	}
}
