/*
 * Shows the apps in appList.appItems sorted by name, below a top padding item, and rebuilds them
 * through refreshIfNeeded on resume or height change. Pausing moves navigation to section 10.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.scrollbar.SectionIndex;
import dralalio.launcher.util.HeightUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WidgetsScreen extends ReloadableSection implements ConfigListener {
	
	public WidgetsScreen(AppComponents launcher) {
		super(launcher, 2, new Integer[]{11, 9});
		
		launcher.screenMetrics.addListener(this, false);
	}
	
	@Override
	public void onResume() {
		refreshIfNeeded();
	}
	
	@Override
	public void loadItems() {
		List<LaunchableItem> appList = launcher.appList.appItems.getItems();
		List<AppItem> list = new ArrayList(appList.size());
		for (LaunchableItem item : appList) {
			// Every entry in appItems must be an AppItem; any other type throws ClassCastException
			// here.
			list.add((AppItem) item);
		}
		
		// A copy is sorted so the shared appItems list keeps its own order.
		Collections.sort(list, AppItemOrder.NAME);
		
		SectionIndex sectionIndex = new SectionIndex(launcher, appList.size());
		sectionIndex.addItem(new PaddingItem(launcher, launcher.screenMetrics.getTopPadding()));
		for (LaunchableItem item : list) {
			sectionIndex.addItem(ItemFactory.create(launcher, item));
		}
		
		items = sectionIndex.getHsiList();
		scrollbarItems = sectionIndex.getSectionsOrEmpty();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		navigator.showSection(10);
	}
	
	@Override
	public void onHeightChanged(HeightUtil h) {
		refreshIfNeeded();
	}
	
	@Override
	public void onHide() {
		super.onHide();
		launcher.screenMetrics.removeListener(this);
	}
	
	@Override
	protected int getToolbarMode() {
		return 3;
	}
	
	@Override
	protected int getFabMode() {
		return 4;
	}
}
