/*
 * Acts as a placeholder screen of type -1 with no items. Its empty drop-target array keeps it out
 * of appList registration, and it ignores item changes.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;

import java.util.Collections;
import java.util.List;

public class EmptyScreen extends BaseScreen {
	
	protected EmptyScreen(AppComponents launcher) {
		super(launcher, -1, new Integer[0]);
	}
	
	@Override
	protected int getToolbarMode() {
		return 0;
	}
	
	@Override
	public void onItemsAdded(List<LaunchableItem> addedItems) {
	
	}
	
	@Override
	public void onItemsRemoved(List<LaunchableItem> changedItems) {
	
	}
	
	@Override
	public void onResume() {
		items = Collections.emptyList();
	}
}
