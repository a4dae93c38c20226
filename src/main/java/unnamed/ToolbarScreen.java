/*
 * Lists all apps in one scrollbar section, with a padding item at the top and three menu entries
 * at the bottom. The toolbar on/off state is read from and saved to the "key_toolbar" preference
 * and picks both the toolbar and FAB modes. Pausing or pressing back moves navigation to section
 * 5. A height change swaps the first entry for new padding instead of reloading the list.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.scrollbar.ScrollManager.Section;
import dralalio.launcher.scrollbar.SectionIndex;
import dralalio.launcher.util.HeightUtil;
import dralalio.launcher.util.KustomVarSender;

import java.util.ArrayList;
import java.util.List;

public class ToolbarScreen extends ReloadableSection implements ConfigListener {
	
	private boolean toolbarEnabled;
	/**
	 * The field initializer runs after the superclass constructor has set launcher, so launcher is
	 * already usable here.
	 */
	private HomeItem toolbarItem = new PaddingItem(launcher, 0);
	
	public ToolbarScreen(AppComponents launcher) {
		super(launcher, 1, new Integer[]{11});
		this.items = new ArrayList<>();
		
		launcher.screenMetrics.addListener(this, false);
		toolbarEnabled = launcher.prefs.getBoolean("key_toolbar", false);
	}
	
	/**
	 * Flips the state, saves it and updates both modes right away, so the change shows without
	 * reopening the screen.
	 */
	public void toggleToolbar() {
		toolbarEnabled = !toolbarEnabled;
		launcher.prefs.edit().putBoolean(("key_toolbar"), toolbarEnabled).apply();
		launcher.fabState.setMode(getToolbarMode());
		launcher.fabState.setFabModeQuietly(getFabMode());
	}
	
	@Override
	public void onShow() {
		super.onShow();
		
		KustomVarSender.sendScreenVariable(launcher.context, 1);
	}
	
	/**
	 * Unlike the other list screens, this reloads on every resume without going through
	 * refreshIfNeeded.
	 */
	@Override
	public void onResume() {
		loadItems();
	}
	
	@Override
	public void loadItems() {
		List<LaunchableItem> appList = launcher.appList.allItems.getItems();
		
		SectionIndex sectionIndex = new SectionIndex(launcher, appList.size());
		// All entries follow one section header, section 2.
		sectionIndex.addSectionHeader(new Section(2));
		sectionIndex.addItem(toolbarItem);
		for (LaunchableItem item : appList) {
			sectionIndex.addItem(ItemFactory.create(launcher, item, true));
		}
		sectionIndex.addItem(new MenuItem2(launcher, 1));
		sectionIndex.addItem(new MenuItem2(launcher, 2));
		sectionIndex.addItem(new MenuItem2(launcher, 3));
		
		items = sectionIndex.getHsiList();
		scrollbarItems = sectionIndex.getSections();
	}
	
	@Override
	protected int getToolbarMode() {
		return toolbarEnabled ? 1 : 0;
	}
	
	@Override
	protected int getFabMode() {
		return toolbarEnabled ? 1 : 5;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		launcher.navigator.showSection(5);
	}
	
	@Override
	public boolean onBackPressed() {
		launcher.navigator.showSection(5);
		return true;
	}
	
	@Override
	public void onHeightChanged(HeightUtil h) {
		// The padding is stored in toolbarItem so the next loadItems reuses the new height; the
		// list is patched only when it already has entries.
		toolbarItem = new PaddingItem(launcher, h.getTopPadding());
		if (!items.isEmpty()) {
			items.set(0, toolbarItem);
			if (navigator.isCurrent(this)) {
				navigator.scrollTo(0);
			}
		}
	}
	
	@Override
	public boolean isScrollable() {
		return true;
	}
}
