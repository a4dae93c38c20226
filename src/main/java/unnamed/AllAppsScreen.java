/*
 * Builds a list of every app from launcher.appList, each shown as a toggle that is ticked when the
 * app is in appList.appItems. The list is rebuilt on resume or a height change through
 * refreshIfNeeded. On pause, the toggles the user changed are handed back to appItems and
 * navigation moves on to section 2.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.scrollbar.SectionIndex;
import dralalio.launcher.util.HeightUtil;

import java.util.List;

/**
 * Lists every app as a toggle, ticked when it is hidden.
 */
public class AllAppsScreen extends ReloadableSection implements ConfigListener {
	/**
	 * Registers for screen-metric changes so onHeightChanged can rebuild the list; onHide removes
	 * the registration.
	 */
	public AllAppsScreen(AppComponents launcher) {
		super(launcher, 10, new Integer[]{11, 9});
		launcher.screenMetrics.addListener(this, false);
	}
	
	@Override
	public void onResume() {
		refreshIfNeeded();
	}
	
	@Override
	public void loadItems() {
		List<LaunchableItem> appList = launcher.appList.getEveryItem();
		
		// The capacity is the app count; the padding item added next makes one entry more than
		// that.
		SectionIndex sectionIndex = new SectionIndex(launcher, appList.size());
		sectionIndex.addItem(new PaddingItem(launcher, launcher.screenMetrics.getTopPadding()));
		for (LaunchableItem item : appList) {
			// The tick state is read from appItems once, when the list is built, so a toggle does
			// not follow later changes until the next load.
			sectionIndex.addItem(new ToggleItem(launcher, item, launcher.appList.appItems.contains(item)));
		}
		
		items = sectionIndex.getHsiList();
		scrollbarItems = sectionIndex.getSectionsOrEmpty();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Pending toggles are committed before takePending reads them, so the list handed to
		// appItems includes the latest taps.
		navigator.commitPending();
		List<LaunchableItem> changes = navigator.takePending();
		launcher.appList.appItems.setPendingItems(changes);
		navigator.showSection(2);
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
		return 6;
	}
	
	@Override
	protected int getFabMode() {
		return 3;
	}
}
