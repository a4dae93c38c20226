/*
 * Shows the folder's items below a top padding entry and rebuilds them through refreshIfNeeded on
 * resume or height change. Items can be reordered in place with moveItem, and pausing returns
 * navigation to section 0.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.HeightUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FolderScreen extends ReloadableSection implements ConfigListener {
	
	public FolderScreen(AppComponents launcher) {
		super(launcher, 6, new Integer[]{4});
		launcher.screenMetrics.addListener(this, false);
	}
	
	@Override
	public void onResume() {
		refreshIfNeeded();
	}
	
	@Override
	public void loadItems() {
		List<LaunchableItem> model = launcher.appList.folderItems.getItems();
		
		// The padding sits at index 0, so model item i appears at list index i + 1.
		items = new ArrayList<>(model.size());
		items.add(new PaddingItem(launcher, launcher.screenMetrics.getTopPadding()));
		for (LaunchableItem item : model) {
			items.add(new PlainModelItem(launcher, item));
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		launcher.navigator.showSection(0);
	}
	
	@Override
	public void onHeightChanged(HeightUtil h) {
		refreshIfNeeded();
	}
	
	@Override
	public void onHide() {
		super.onHide();
		
		this.launcher.screenMetrics.removeListener(this);
	}
	
	/**
	 * Swaps the two list entries and reports the move; both indices must be within items, or
	 * Collections.swap throws IndexOutOfBoundsException. Returns true after any swap that does not
	 * throw.
	 */
	public boolean moveItem(int id, int newId) {
		Collections.swap(items, id, newId);
		
		navigator.notifyItemMoved(id, newId);
		return true;
	}
	
	@Override
	protected int getToolbarMode() {
		return 4;
	}
	
	@Override
	protected int getFabMode() {
		return 2;
	}
}
