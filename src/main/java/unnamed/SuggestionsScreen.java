/*
 * Builds a pick list of apps as toggles. The most used apps, up to eight, come first in their own
 * scrollbar section, followed by every app. Toggle states come from the navigator's pending
 * selection while this screen is active, and from folderItems otherwise. On pause, the number
 * selected decides whether navigation moves on to screen 9 or 10 or boot finishes.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.scrollbar.ScrollManager.Section;
import dralalio.launcher.scrollbar.SectionIndex;
import dralalio.launcher.util.HeightUtil;
import dralalio.launcher.util.IdGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SuggestionsScreen extends ReloadableSection implements ConfigListener {
	
	/**
	 * One id per top-app slot, eight in all, so the copies in the suggestions section get their
	 * own ids apart from the same apps in the full list.
	 */
	private List<Long> recentIds;
	
	public SuggestionsScreen(AppComponents launcher) {
		super(launcher, 9, new Integer[]{4, 11});
		launcher.screenMetrics.addListener(this, false);
		recentIds = IdGenerator.nextIds(8);
	}
	
	private List<LaunchableItem> getTopApps() {
		// Sorts a copy so the shared allItems list keeps its order.
		List<LaunchableItem> mostUsed = new ArrayList<>(launcher.appList.allItems.getItems());
		Collections.sort(mostUsed, (item, item1) -> SuggestionsScreen.compareItems(item, item1));
		
		// Returns at most eight apps; subList is a view of the sorted copy.
		if (mostUsed.size() <= 8) {
			return mostUsed;
		}
		
		return mostUsed.subList(0, 8);
	}
	
	/**
	 * Items that are not AppItems sort before apps; among apps, a higher launch count comes first,
	 * then higher recency, then ascending itemId. Example: counts 5 and 3 give 3 - 5 = -2, so the
	 * app launched five times leads.
	 */
	private static int compareItems(LaunchableItem item, LaunchableItem item1) {
		if (!(item instanceof AppItem)) {
			return item1 instanceof AppItem ? -1 : 0;
		}
		if (!(item1 instanceof AppItem)) {
			return 1;
		}
		AppItem app0 = (AppItem) item;
		AppItem app1 = (AppItem) item1;
		int diff = app1.getLaunchCount() - app0.getLaunchCount();
		if (diff != 0) {
			return diff;
		}
		diff = app1.getRecency() - app0.getRecency();
		if (diff != 0) {
			return diff;
		}
		diff = item.itemId.compareTo(item1.itemId);
		if (diff != 0) {
			return diff;
		}
		return item1.getStats().count - app0.getStats().count;
	}
	
	@Override
	public void onResume() {
		refreshIfNeeded();
	}
	
	@Override
	public void loadItems() {
		List<LaunchableItem> pinned;
		
		// While active, the ticks follow the navigator's pending toggles, so a reload keeps what
		// the user has picked.
		if (navigator.getActiveScreen().equals(this)) {
			pinned = launcher.navigator.takePending();
		} else {
			pinned = launcher.appList.folderItems.getItems();
		}
		
		List<LaunchableItem> appList = launcher.appList.allItems.getItems();
		List<LaunchableItem> topApps = this.getTopApps();
		
		// The two extra slots are for the padding and favourites hint added before any app.
		SectionIndex sectionIndex = new SectionIndex(launcher, appList.size() + topApps.size() + 2);
		sectionIndex.addItem(new PaddingItem(launcher, launcher.screenMetrics.getTopPadding()));
		sectionIndex.addItem(new FavoritesHintItem(launcher));
		Section suggestions = launcher.scrollbar.suggestionsSection;
		// index also selects the matching id in recentIds, which holds exactly one per top-app
		// slot (at most eight).
		for (int index = 0; index < topApps.size(); index++) {
			LaunchableItem item = topApps.get(index);
			sectionIndex.addItem(new ToggleItem(launcher, item, pinned.contains(item), recentIds.get(index), suggestions));
		}
		for (LaunchableItem item : appList) {
			sectionIndex.addItem(new ToggleItem(launcher, item, pinned.contains(item)));
		}
		
		items = sectionIndex.getHsiList();
		scrollbarItems = sectionIndex.getSectionsOrEmpty();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// A selection count of 0 moves to screen 9, and one above 8 moves to screen 10. Counts 1 to 8
		// finish boot instead. A missing boot controller is reported rather than thrown.
		int selectionCount = navigator.getSelectionCount();
		if (selectionCount == 0) {
			launcher.viewModel.eventBus.setIntValue(9);
		} else if (selectionCount > 8) {
			launcher.viewModel.eventBus.setIntValue(10);
		} else {
			BootController bootController = launcher.startup.getLoader();
			if (bootController != null) {
				bootController.finishBoot();
			} else {
				ErrorReporter.report(new RuntimeException("firstStartManager == null"));
			}
		}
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
		return 5;
	}
	
	@Override
	protected int getFabMode() {
		return 2;
	}
}
